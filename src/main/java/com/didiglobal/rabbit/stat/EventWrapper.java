/*
 * Receives OkHttp event callbacks for a call and records, in a RequestContext attached to the
 * call's request as a tag, the uptime at which each stage happened. callStart must run first: it
 * creates the context and places the new request's tag map into the call's own request object by
 * reflection. Each later callback except canceled goes through getContextAndSetTime. That method
 * looks the context up, starts a new HttpCall record when an event arrives at or before the stage
 * already reached, and stamps the node time. Some callbacks then store extra details such as the
 * handshake, errors, body sizes or response code.
 */
package com.didiglobal.rabbit.stat;

import android.os.SystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class EventWrapper {
    /**
     * Reflective handle on the Request field named tags; it stays null if that field is absent,
     * which makes every callStart throw.
     */
    private static Field tagField = null;

    static {
        try {
            Field field = Request.class.getDeclaredField("tags");
            field.setAccessible(true);
            tagField = field;
        } catch (NoSuchFieldException e) {
            // A missing field is only logged here; the failure surfaces at the first callStart.
            e.printStackTrace();
        }

    }


    public void callStart(Call call, EventListener listener) {
        if (tagField == null) {
            throw new RuntimeException("FirstInterceptor tagField reflect failed!");
        }
        try {
            RequestContext requestContext = new RequestContext();
            // uptimeMillis is the clock used for every node time, so all stages recorded later are
            // comparable with this start.
            requestContext.callStart(SystemClock.uptimeMillis());
            requestContext.setEventListener(listener);
            // Request objects are rebuilt rather than changed, so a copy carrying the
            // RequestContext tag is built and its tag map is then written into the very request
            // object the call returns from request().
            Request newRequest = call.request().newBuilder().tag(RequestContext.class, requestContext).build();
            tagField.set(call.request(), tagField.get(newRequest));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Wrapped in an unchecked exception carrying the cause, matching the null-field case
            // above.
            throw new RuntimeException("FirstInterceptor tagField set failed!", e);
        }
    }

    public void proxySelectStart(Call call, HttpUrl httpUrl) {
        getContextAndSetTime(call, HttpCall.proxySelectStart);
    }

    public void proxySelectEnd(Call call, HttpUrl httpUrl, List<Proxy> list) {
        getContextAndSetTime(call, HttpCall.proxySelectEnd);
    }

    public void dnsStart(Call call, String domainName) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.dnsStart);
        // Records the host name being resolved in the context.
        requestContext.hostRecord(domainName);
    }

    public void dnsEnd(Call call, String domainName, List<InetAddress> list) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.dnsEnd);
        // Only the first resolved address is inspected; if its host name equals its textual
        // address, as for an address created from an IP literal without a name, the lookup is
        // flagged as HTTP DNS. An empty list leaves the flag untouched.
        if (list.size() > 0) {
            InetAddress inetAddress = list.get(0);
            if (inetAddress.getHostAddress() != null) {
                String hostName = inetAddress.getHostName();
                String address = inetAddress.getHostAddress();
                requestContext.httpCall.setUseHttpDns(hostName.equals(address));
            }
        }
    }

    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        getContextAndSetTime(call, HttpCall.connectStart);
    }

    public void secureConnectStart(Call call) {
        getContextAndSetTime(call, HttpCall.secureConnectStart);
    }

    public void secureConnectEnd(Call call, Handshake handshake) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.secureConnectEnd);
        if (handshake != null) {
            requestContext.httpCall.secureConnectEnd(handshake);
        }
    }

    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        getContextAndSetTime(call, HttpCall.connectEnd);
    }

    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException e) {
        // The exception is stored as the attempt's error and the target address, proxy and
        // protocol are kept, so a failed attempt still reports where it tried to connect.
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.connectFailed);
        requestContext.httpCall.callError(e);
        requestContext.httpCall.connectFailed(inetSocketAddress, proxy, protocol);
    }

    public void connectionAcquired(Call call, Connection connection) {
        getContextAndSetTime(call, HttpCall.connectionAcquired);
    }

    /**
     * Static, so it needs no EventWrapper instance; it stamps node netInterceptorOver and, when a
     * connection is given, lets the current HttpCall derive reuse and HTTP DNS status from it and
     * the host.
     */
    public static void netInterceptorOver(Call call, Connection connection, String host) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.netInterceptorOver);
        if (connection != null) {
            requestContext.httpCall.setConnection(connection, requestContext, host);
        }
    }

    public void requestHeadersStart(Call call) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.requestHeadersStart);
        // The trace id is read from the didi-header-rid header of the request the context holds,
        // if it holds one.
        if (requestContext.request != null) {
            requestContext.httpCall().setTraceId(requestContext.request.header("didi-header-rid"));
        }
    }

    public void requestHeadersEnd(Call call, Request request) {
        getContextAndSetTime(call, HttpCall.requestHeadersEnd);
    }

    public void requestBodyStart(Call call) {
        getContextAndSetTime(call, HttpCall.requestBodyStart);
    }

    public void requestBodyEnd(Call call, long size) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.requestBodyEnd);
        requestContext.httpCall.requestBodyEnd(call, size);
    }

    public void requestFailed(Call call, IOException e) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.requestFailed);
        requestContext.httpCall.callError(e);
    }

    public void responseHeadersStart(Call call) {
        getContextAndSetTime(call, HttpCall.responseHeadersStart);
    }

    public void responseHeadersEnd(Call call, Response response) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.responseHeadersEnd);
        requestContext.httpCall().responseHeaderEnd(response);
    }

    public void responseBodyStart(Call call) {
        getContextAndSetTime(call, HttpCall.responseBodyStart);
    }

    public void responseBodyEnd(Call call, long size) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.responseBodyEnd);
        requestContext.httpCall.responseBodyEnd(call, size);
    }

    public void responseFailed(Call call, IOException e) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.responseFailed);
        requestContext.httpCall.callError(e);
    }

    public void callEnd(Call call) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.callEnd);
        // callEnd and callFailed both stamp node callEnd, so the timeline's last slot is filled on
        // success and on failure alike.
        requestContext.callEnd(call);
    }

    public void callFailed(Call call, IOException e) {
        RequestContext requestContext = getContextAndSetTime(call, HttpCall.callEnd);
        requestContext.callFailed(call, e);
    }

    public void canceled(Call call) {
        // Cancellation neither stamps a node nor creates a context; it is forwarded only when a
        // context already exists.
        RequestContext requestContext = RequestContext.context(call);
        if (requestContext != null) {
            requestContext.canceled(call);
        }
    }

    /**
     * Never returns null: when the call has no context a fresh RequestContext is returned so
     * callers can dereference it, though nothing recorded on that object is attached to the call.
     */
    static RequestContext getContextAndSetTime(Call call, int node) {
        RequestContext rc = RequestContext.context(call);
        if (rc != null) {
            // A node at or below the current one means OkHttp is repeating stages, such as for a
            // retry or follow-up, e.g. dnsStart (3) arriving when the current node is
            // responseHeadersEnd (16). The finished attempt is then archived in historyCall, and a
            // copy holding its times for nodes 0 to node-1 becomes the current attempt, linked as
            // the old one's preHttpCall.
            if (rc.httpCall.isNewRequest(node)) {
                rc.historyCall.add(rc.httpCall);
                rc.httpCall.setPreHttpCall(rc.httpCall.copy(node));
                rc.httpCall = rc.httpCall.getPreHttpCall();
            }
            // Stamps the time and moves currentNode to this node.
            rc.httpCall.setNodeTime(node, SystemClock.uptimeMillis());
        } else {
            rc = new RequestContext();
        }
        return rc;
    }

}
