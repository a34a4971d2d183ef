/*
 * Holds one page's timing values and request url as plain public fields that the framework fills
 * in. Accessor methods return the same values, and toString prints them for logs.
 */
package com.didi.onehybrid.model;

/**
 * Page timings in milliseconds (stamps are wall-clock times). The framework writes the public
 * fields; the values it reads back also have a same-named method.
 */
public class RenderInfo {
    /**
     * Every long field reads as 0 until it is written.
     */
    public long lookupTime;
    public long dnsTime;
    public long tcpTime;
    public long requestTime;
    public long responseTime;
    public long domLoadTime;
    public long jsTime;
    public long resLoadTime;
    public long firstScreenTime;
    public long loadFinishTime;
    public long webviewCreateTime;
    public long assemblerInitTime;
    public long initializerStartTimeStamp;
    public long pageOnCreateTime;
    public long loadUrlTimeStamp;
    /**
     * FusionRuntimeInfo.recordReqUrl sets this to the most recent url, while it keeps all of them
     * in its own list.
     */
    public String reqUrl;

    public long lookupTime() {
        return lookupTime;
    }

    public long dnsTime() {
        return dnsTime;
    }

    public long tcpTime() {
        return tcpTime;
    }

    public long requestTime() {
        return requestTime;
    }

    public long responseTime() {
        return responseTime;
    }

    public long loadFinishTime() {
        return loadFinishTime;
    }

    public long webviewCreateTime() {
        return webviewCreateTime;
    }

    public long assemblerInitTime() {
        return assemblerInitTime;
    }

    public long initializerStartTimeStamp() {
        return initializerStartTimeStamp;
    }

    public long pageOnCreateTime() {
        return pageOnCreateTime;
    }

    public long loadUrlTimeStamp() {
        return loadUrlTimeStamp;
    }

    public String reqUrl() {
        return reqUrl;
    }

    @Override
    public String toString() {
        // Prints domLoad, js, resLoad and firstScreen, which have no accessor, and leaves out
        // pageOnCreateTime and loadUrlTimeStamp.
        return "RenderInfo{reqUrl=" + reqUrl + ", lookup=" + lookupTime + ", dns=" + dnsTime
                + ", tcp=" + tcpTime + ", request=" + requestTime + ", response=" + responseTime
                + ", domLoad=" + domLoadTime + ", js=" + jsTime + ", resLoad=" + resLoadTime
                + ", firstScreen=" + firstScreenTime + ", loadFinish=" + loadFinishTime
                + ", webviewCreate=" + webviewCreateTime + ", assemblerInit=" + assemblerInitTime
                + ", initializerStart=" + initializerStartTimeStamp + "}";
    }
}
