/*
 * Flattens one finished call's RequestContext and its current HttpCall attempt into a key-value
 * map and hands it to the configured omega sender. toOmg is the entry point and swallows every
 * Throwable, so reporting problems never reach its caller. Connection details are added only when
 * the transport did not succeed, and addresses of earlier attempts are listed from the context's
 * history.
 */
package com.didiglobal.rabbit.stat;

import android.text.TextUtils;

import com.didiglobal.rabbit.Rabbit;

import java.net.InetAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Protocol;
import okhttp3.Request;

import org.json.JSONArray;

class OmgNpUtil {

    static void toOmg(Call call, Request request) {
        try {
            send(call, request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void send(Call call, Request request) {
        RequestContext ctx = RequestContext.context(call);
        // Nothing is sent without a context on the call or without a request.
        if (ctx == null || request == null) {
            return;
        }
        HttpCall httpCall = ctx.httpCall;
        TransCall transCall = ctx.transCall();
        boolean transSuccess = ctx.transSuccess();
        Map<String, Object> omegaMap = new HashMap<>();
        // The URL is put before the guarded block so it survives any later failure; an exception
        // inside the block stops filling fields but the partial map is still sent.
        omegaMap.put("url", request.url().url().toString());
        try {
            omegaMap.put("stateCode", ctx.getResponseCode());
            omegaMap.put("up", ctx.up());
            omegaMap.put("down", ctx.down());
            omegaMap.put("traceid", ctx.getTraceId());
            omegaMap.put("method", ctx.getMethod());
            omegaMap.put("reuseCon", httpCall.connectInfo().connReused ? 1 : 0);
            // On success the state is reported as callEnd (19); otherwise it is the last stage the
            // current attempt reached, e.g. 5 if it stopped after connectStart.
            omegaMap.put("conState", transSuccess ? HttpCall.callEnd : httpCall.currentNode());
            if (!transSuccess) {
                Protocol protocol = httpCall.connectInfo().protocol;
                if (protocol != null) {
                    // ordinal() is the enum position of the protocol, not its name.
                    omegaMap.put("proto", protocol.ordinal());
                }
                InetAddress inetAddress = httpCall.connectInfo().localAddress;
                if (inetAddress != null) {
                    omegaMap.put("localIp", "" + inetAddress.getHostAddress());
                }
                Proxy proxy = httpCall.connectInfo().proxy;
                if (proxy != null && proxy.type() != Proxy.Type.DIRECT) {
                    omegaMap.put("pxy", "" + proxy);
                }
                InetAddress remoteAddress = httpCall.connectInfo().remoteAddress;
                if (remoteAddress != null) {
                    omegaMap.put("ip", "" + remoteAddress.getHostAddress());
                }
                omegaMap.put("httpdns", httpCall.isUseHttpDns() ? 1 : 0);
            }

            omegaMap.put("conTimeStamp", ctx.getTimeDescJson());
            omegaMap.put("redirectNum", ctx.followUpCount());
            omegaMap.put("retryHDns", ctx.isDnsDowngraded());
            omegaMap.put("retry", ctx.getRetryCount());
            omegaMap.put("llstate", transCall.getTransState() == null ? "null" : transCall.getTransState().value());
            omegaMap.put("transDGCode", transCall.getTransDGCode() != null ? transCall.getTransDGCode().value() : "null");
            omegaMap.put("transAckMs", transCall.transAckCost());

            omegaMap.put("time", ctx.getTotalTime());
            omegaMap.put("waitTime", ctx.getWaitTime());
            // An error is reported only when the call was not canceled, the transport did not
            // succeed and the attempt stored an exception; otherwise errorCode is 0.
            if (!ctx.isCanceled() && !ctx.transSuccess() && httpCall.error() != null) {
                omegaMap.put("errorCode", -1);
                omegaMap.put("e", httpCall.error());
            } else {
                omegaMap.put("errorCode", 0);
            }

            String icpCost = ctx.tree.getIcpCost();
            if (!TextUtils.isEmpty(icpCost)) {
                omegaMap.put("icpCost", icpCost);
            }
            // failIPs lists remote addresses of archived attempts in order, skipping ones with no
            // recorded address, as a JSON array string.
            if (ctx.historyCall.size() > 0) {
                JSONArray arr = new JSONArray();
                for (HttpCall earlierCall : ctx.historyCall) {
                    InetAddress remoteAddress = earlierCall.connectInfo().remoteAddress;
                    if (remoteAddress != null) {
                        arr.put(remoteAddress.getHostAddress());
                    }
                }
                omegaMap.put("failIPs", "" + arr);
            }

        } catch (Exception ignore) {
        }
        Rabbit.instance.getConfig().omegaSender().omgNp(omegaMap);
    }

    /**
     * Clamps negative offsets to 0, e.g. -1001 becomes 0; zero and positive values pass through
     * unchanged.
     */
    static long fixBands(long time) {
        if (time < 0) {
            return 0;
        }
        return time;
    }

}
