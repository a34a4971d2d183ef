package com.didi.onehybrid.jsbridge;

import org.json.JSONObject;

/**
 * The prompt() protocols of earlier page bridges.
 *
 * "previous": the message carries a "callId", and a callback argument is the name of a global
 * function, called back as fn(callId, [data]) (see PreviousCallbackToJS).
 * "ancient": any other message; a callback argument is a number, called back through
 * Fusion.callbackJS(number, [data]) (see AncientCallbackToJS), and the prompt returns the
 * method's result as text.
 */
public class OldJavascriptBridgeAdapter {

    private final IBridgeInvoker mBridgeInvoker;

    public OldJavascriptBridgeAdapter(IBridgeInvoker bridgeInvoker) {
        this.mBridgeInvoker = bridgeInvoker;
    }

    public boolean matchPreviousBridgeProtocol(JSONObject message) {
        return message != null && message.has("callId");
    }

    public void handleInvokeOfPreviousJS(JSONObject message) {
        mBridgeInvoker.invokeNativeMethod(message.toString(), "previous");
    }

    /**
     * The method's result as text, or "" when it returns nothing.
     */
    public String handleInvokeFromAncientJS(String message) {
        Object result = mBridgeInvoker.invokeNativeMethod(message, "ancient");
        return result == null ? "" : String.valueOf(result);
    }
}
