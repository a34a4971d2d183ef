package com.didi.onehybrid.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.didi.onehybrid.api.core.IWebView;
import com.didi.onehybrid.util.Util;
import com.didi.onehybrid.util.log.FusionLog;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.didi.onehybrid.business.ConstantsKt.TRACE_ID_LENGTH;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Reads bridge messages and injects the page-side bridge script.
 *
 * A message is either JSON text, as the page sends it through prompt():
 * {"module": "M", "method": "f", "arguments": [...], "traceId": "t", "callId": "c"}
 * or a URL, as the page sends it through a frame:
 * fusion://invokeNative?module=M&method=f&arguments=[...]&traceId=t&origin=host
 * fusion://callbackNative?callbackId=id&arguments=[...]&origin=host
 * (a callback's id is read into the function name). "arguments" is a JSON array; traceId and callId
 * are optional.
 */
public final class BridgeHelper {

    private static final String TAG = "BridgeHelper";

    private static final Map<String, String> sLocalJs = new HashMap<>();

    private static final Random sRandom = new Random();

    private BridgeHelper() {
    }

    /**
     * Null when the message is neither form, or names no module or function.
     */
    public static InvokeMessage parseInvokeMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            String module;
            String function;
            String args;
            String traceId;
            String callId = null;
            if (message.startsWith("fusion://")) {
                Uri uri = Uri.parse(message);
                if ("callbackNative".equals(uri.getHost())) {
                    module = "";
                    function = uri.getQueryParameter("callbackId");
                } else {
                    module = uri.getQueryParameter("module");
                    function = uri.getQueryParameter("method");
                }
                args = uri.getQueryParameter("arguments");
                traceId = uri.getQueryParameter("traceId");
            } else {
                JSONObject json = new JSONObject(message);
                module = json.optString("module");
                function = json.optString("method");
                JSONArray arguments = json.optJSONArray("arguments");
                args = arguments == null ? null : arguments.toString();
                traceId = json.optString("traceId", null);
                callId = json.has("callId") ? json.optString("callId") : null;
            }
            if (module == null || TextUtils.isEmpty(function)) {
                return null;
            }
            InvokeMessage invokeMessage = new InvokeMessage();
            invokeMessage.setModuleName(module);
            invokeMessage.setFunctionName(function);
            invokeMessage.setArgs(TextUtils.isEmpty(args) ? "[]" : args);
            invokeMessage.setOrgProtocol(message);
            invokeMessage.setTraceId(TextUtils.isEmpty(traceId) ? newTraceId() : traceId);
            invokeMessage.setPreviousCallId(callId);
            return invokeMessage;
        } catch (Exception e) {
            FusionLog.log(TAG, "parseInvokeMessage error " + e.getMessage() + " , message is " + message);
            return null;
        }
    }

    /**
     * Runs a script from the app's assets in the page. The file is read once and kept.
     */
    public static void webViewLoadLocalJs(IWebView webView, String assetPath) {
        if (webView == null) {
            return;
        }
        String js = sLocalJs.get(assetPath);
        if (js == null) {
            View view = webView.getView();
            Context context = view == null ? null : view.getContext();
            if (context == null) {
                return;
            }
            try (InputStream in = context.getAssets().open(assetPath)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                js = out.toString("UTF-8");
                sLocalJs.put(assetPath, js);
            } catch (Exception e) {
                FusionLog.log(TAG, "load local js " + assetPath + " failed: " + e.getMessage());
                return;
            }
        }
        Util.webViewLoadJs(webView, js);
    }

    /**
     * 11 characters, like the ids the page makes.
     */
    private static String newTraceId() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(TRACE_ID_LENGTH);
        for (int i = 0; i < TRACE_ID_LENGTH; i++) {
            sb.append(chars.charAt(sRandom.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
