/*
 * Holds the timing and outcome of one attempt of an HTTP call: a map from stage number to uptime,
 * the stage last reached, and connection, TLS, size, response code, trace id and error details
 * filled in by the event callbacks. Stage numbers follow the order of a normal exchange, which
 * lets isNewRequest detect a repeated stage and copy start a successor attempt that inherits
 * earlier stage times. Getters return empty info objects when nothing was recorded, and
 * getTimeDescJson renders the timeline relative to a start time.
 */
package com.didiglobal.rabbit.stat;

import android.text.TextUtils;

import com.didiglobal.rabbit.stat.model.ConnectInfo;
import com.didiglobal.rabbit.stat.model.RequestInfo;
import com.didiglobal.rabbit.stat.model.ResponseInfo;
import com.didiglobal.rabbit.stat.model.SecureInfo;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * 一次http请求所有数据
 */
public class HttpCall {
    /**
     * Source-only marker for int parameters that take one of the stage constants below; it adds no
     * checking at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestNode {
    }

    /**
     * Stages 0 to 19 run in the order of a successful exchange and 20 to 22 mark failures;
     * isNewRequest and copy depend on this numeric order, and getTimeDescJson reports only 1 to
     * 19.
     */
    static final int callStart = 0;
    static final int proxySelectStart = 1;
    static final int proxySelectEnd = 2;
    static final int dnsStart = 3;
    static final int dnsEnd = 4;
    static final int connectStart = 5;
    static final int secureConnectStart = 6;
    static final int secureConnectEnd = 7;
    static final int connectEnd = 8;
    static final int connectionAcquired = 9;
    static final int netInterceptorOver = 10;
    static final int requestHeadersStart = 11;
    static final int requestHeadersEnd = 12;
    static final int requestBodyStart = 13;
    static final int requestBodyEnd = 14;
    static final int responseHeadersStart = 15;
    static final int responseHeadersEnd = 16;
    static final int responseBodyStart = 17;
    static final int responseBodyEnd = 18;
    static final int callEnd = 19;
    static final int connectFailed = 20;
    static final int requestFailed = 21;
    static final int responseFailed = 22;

    private String traceId;
    /**
     * The RequestContext this attempt belongs to; copies made by copy share it.
     */
    RequestContext context;
    private int responseCode;

    private ConnectInfo connectInfo;
    private RequestInfo requestInfo;
    private ResponseInfo responseInfo;
    private IOException error;
    private SecureInfo secureInfo;
    /**
     * Set on an archived attempt to point to the attempt that replaced it.
     */
    private HttpCall preHttpCall = null;
    private boolean useHttpDns = false;

    /**
     * Stage number to uptime in milliseconds; -1 marks a stage copied from an earlier attempt that
     * never recorded it.
     */
    private final Map<Integer, Long> nodeTime = new HashMap<>();

    /**
     * Last stage stamped through setNodeTime, starting at 0; callStart does not change it.
     */
    private int currentNode = 0;

    HttpCall(RequestContext ctx) {
        this.context = ctx;
    }

    void callStart(long time) {
        nodeTime.put(callStart, time);
    }

    void setPreHttpCall(HttpCall call) {
        this.preHttpCall = call;
    }

    void setNodeTime(@RequestNode int node, long time) {
        this.nodeTime.put(node, time);
        this.currentNode = node;
    }

    void setUseHttpDns(boolean value) {
        this.useHttpDns = value;
    }

    void secureConnectEnd(Handshake handshake) {
        this.secureInfo = new SecureInfo(handshake);
    }

    void connectFailed(InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        this.connectInfo = new ConnectInfo(proxy, protocol, inetSocketAddress.getAddress());
    }

    /**
     * Decides reuse by comparing this attempt's connectStart time with the most recent archived
     * attempt, then builds ConnectInfo from the connection and checks for HTTP DNS.
     */
    void setConnection(Connection connection, RequestContext requestContext, String host) {
        Long callConnectTime = nodeTime.get(connectStart);
        boolean connReused = true;
        // An attempt with no connectStart of its own counts as reusing a connection.
        if (callConnectTime == null || callConnectTime == -1L) {
            // no connect started for this call
            connReused = true;
        } else {
            // reused only when the previous attempt shares the same connect start
            connReused = false;
            // An equal connectStart means the time was inherited through copy rather than stamped
            // anew, e.g. an attempt restarted at netInterceptorOver (10) carries over the previous
            // connectStart of 1000, so both read 1000 and the connection counts as reused.
            if (requestContext.historyCall.size() > 0) {
                HttpCall preCall = requestContext.historyCall.get(requestContext.historyCall.size() - 1);
                Long preConnectTime = preCall.getNodeTime().get(connectStart);
                if (preConnectTime != null && preConnectTime != -1L
                        && preConnectTime.longValue() == callConnectTime.longValue()) {
                    connReused = true;
                }
            }
        }
        this.connectInfo = new ConnectInfo(connection, connReused);
        try {
            // If not already flagged, a remote address whose name is just its IP text and differs
            // from the request host is taken as HTTP DNS; empty host, name or IP skips the check,
            // and any exception from it is ignored so the connection info is kept.
            if (!useHttpDns) {
                InetAddress inetAddress = this.connectInfo.remoteAddress;
                if (inetAddress != null) {
                    String domain = inetAddress.getHostName();
                    String ip = inetAddress.getHostAddress();
                    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(ip) && !host.equals(domain) && domain
                            .equals(ip)) {
                        useHttpDns = true;
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    void callEnd() {

    }

    void requestBodyEnd(Call call, long byteCount) {
        this.requestInfo = new RequestInfo(byteCount);
    }

    void responseBodyEnd(Call call, long byteCount) {
        this.responseInfo = new ResponseInfo(byteCount);
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void responseHeaderEnd(Response response) {
        responseCode = response.code();
    }

    void callError(IOException ioException) {
        this.error = ioException;
    }

    public IOException error() {
        return error;
    }

    public ConnectInfo connectInfo() {
        // Never null: an empty ConnectInfo is returned when nothing was recorded, whose fields may
        // then be null.
        return connectInfo == null ? new ConnectInfo(null, null, null) : connectInfo;
    }

    public RequestInfo requestInfo() {
        // -1 is the byte count when no request body end was seen.
        return requestInfo == null ? new RequestInfo(-1L) : requestInfo;
    }

    public ResponseInfo responseInfo() {
        return responseInfo == null ? new ResponseInfo() : responseInfo;
    }

    public String getTraceId() {
        return traceId;
    }

    public SecureInfo getSecureInfo() {
        return secureInfo;
    }

    /**
     * True when node is not past the last stamped stage, including the same stage arriving twice;
     * with currentNode 0 any stage from 1 upward counts as progress.
     */
    boolean isNewRequest(@RequestNode int node) {
        return currentNode >= node;
    }

    public int currentNode() {
        return currentNode;
    }

    public boolean isUseHttpDns() {
        return useHttpDns;
    }

    /**
     * Copies only times for stages 0 to node-1, storing -1 for gaps, e.g. copy(3) keeps callStart,
     * proxySelectStart and proxySelectEnd; the copy starts with currentNode 0 and no connection,
     * error or size data.
     */
    HttpCall copy(@RequestNode int node) {
        HttpCall call = new HttpCall(this.context);
        for (int i = 0; i < node; i++) {
            Long startTime = nodeTime.get(i);
            if (startTime == null) {
                startTime = -1L;
            }
            call.nodeTime.put(i, startTime);
        }
        return call;
    }

    /**
     * Produces 20 entries: startTime itself, then for stages 1 to 19 the offset from startTime, or
     * -1 when absent. Offsets pass through fixBands, so with startTime 1000 a copied -1 gives
     * -1001 and is written as 0, while dnsStart at 1012 gives 12.
     */
    public String getTimeDescJson(long startTime) {
        JSONArray arr = new JSONArray();
        arr.put(startTime);
        for (int i = 1; i <= callEnd; i++) {
            Long t = nodeTime.get(i);
            if (t != null) {
                arr.put(OmgNpUtil.fixBands(t - startTime));
            } else {
                arr.put(-1L);
            }
        }
        return arr.toString();
    }

    public Map<Integer, Long> getNodeTime() {
        return nodeTime;
    }

    public HttpCall getPreHttpCall() {
        return preHttpCall;
    }
}
