/*
 * Holds one response's fields as plain settable values for the interceptor chain. getData()
 * prefers the byte array given to setOriginBytes and wraps it in a fresh ByteArrayInputStream on
 * each call; without that array it falls back to the single stream given to setData. resourceFrom
 * records which source produced the response. getOriginEntity() returns null, as no platform
 * response stands behind this object.
 */
package com.didi.onehybrid.business.function.cache.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * A cached or freshly loaded resource. When its bytes are held, getData() gives a new stream over
 * them on every call, so one resource can answer several requests.
 */
public class CacheWebResource implements ICacheWebResource {

    private String mimeType;
    private String encoding;
    private int statusCode;
    private String reasonPhrase;
    private Map<String, String> responseHeaders;
    /**
     * Read only when originBytes is null; each call returns this same stream object, so once one
     * reader consumes it a later caller finds it already read.
     */
    private InputStream data;
    /**
     * When set, every getData() call reads from the start of this array, and getOriginBytes()
     * returns the array itself rather than a copy.
     */
    private byte[] originBytes;
    /**
     * Stays 0 until setResourceFrom() is called, and 0 is none of the source codes listed on
     * ICacheWebResource.
     */
    private int resourceFrom;

    @Override
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    @Override
    public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public void setResponseHeaders(Map<String, String> headers) {
        this.responseHeaders = headers;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public void setData(InputStream data) {
        this.data = data;
    }

    @Override
    public InputStream getData() {
        if (originBytes != null) {
            // A new stream on each call, so two requests served by this resource both start
            // reading at offset 0.
            return new ByteArrayInputStream(originBytes);
        }
        return data;
    }

    /**
     * Once set, these bytes take precedence over any stream given to setData().
     */
    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    @Override
    public byte[] getOriginBytes() {
        return originBytes;
    }

    @Override
    public void setResourceFrom(int resourceFrom) {
        this.resourceFrom = resourceFrom;
    }

    @Override
    public int getResourceFrom() {
        return resourceFrom;
    }

    @Override
    public Object getOriginEntity() {
        return null;
    }
}
