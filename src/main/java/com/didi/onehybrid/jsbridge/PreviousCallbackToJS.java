package com.didi.onehybrid.jsbridge;

import com.didi.onehybrid.devmode.FusionRuntimeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers a "previous" call: the page named a global function as its callback, which is called
 * as fn(callId, [data]).
 */
public class PreviousCallbackToJS implements CallbackFunction {

    private final WebViewJavascriptBridge bridge;
    private final String callId;
    private final String callbackFunction;
    private final String traceId;
    private final FusionRuntimeInfo fusionRuntimeInfo;

    public PreviousCallbackToJS(WebViewJavascriptBridge bridge, String callId, String callbackFunction,
                                String traceId, FusionRuntimeInfo fusionRuntimeInfo) {
        this.bridge = bridge;
        this.callId = callId;
        this.callbackFunction = callbackFunction;
        this.traceId = traceId;
        this.fusionRuntimeInfo = fusionRuntimeInfo;
    }

    @Override
    public void onCallBack(Object... data) {
        JSONArray array = new JSONArray();
        if (data != null) {
            for (Object arg : data) {
                if (arg != null) {
                    array.put(arg);
                }
            }
        }
        // The function is looked up by name on window, so a name that is not a function does
        // nothing instead of throwing in the page.
        String fn = JSONObject.quote(callbackFunction);
        bridge.executeCallJS(String.format("javascript:(function(){var f=window[%s];if(typeof f==='function'){f(%s, %s);}})();",
                fn, JSONObject.quote(String.valueOf(callId)), array));
        if (traceId != null && fusionRuntimeInfo != null) {
            fusionRuntimeInfo.recordBridgeCallback(traceId, "CallId:" + callId + "; Data:" + array);
        }
    }
}
