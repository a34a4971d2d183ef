/*
 * Sends a native result back to a page that gave its callback as a number. The non-null values are
 * gathered into a JSON array and run as a script through the bridge. When both a trace id and
 * runtime info were given, the reply is also logged under that trace id.
 */
package com.didi.onehybrid.jsbridge;

import com.didi.onehybrid.devmode.FusionRuntimeInfo;

import org.json.JSONArray;

/**
 * Answers an "ancient" call: the page gave its callback as a number, and gets the data back
 * through Fusion.callbackJS(number, [data]).
 */
public class AncientCallbackToJS implements CallbackFunction {

    private final WebViewJavascriptBridge bridge;
    private final Integer index;
    private final String traceId;
    private final FusionRuntimeInfo fusionRuntimeInfo;

    public AncientCallbackToJS(WebViewJavascriptBridge bridge, Integer index, String traceId,
                               FusionRuntimeInfo fusionRuntimeInfo) {
        this.bridge = bridge;
        this.index = index;
        this.traceId = traceId;
        this.fusionRuntimeInfo = fusionRuntimeInfo;
    }

    @Override
    public void onCallBack(Object... data) {
        JSONArray array = new JSONArray();
        // Null values are dropped, so onCallBack(1, null, "x") sends [1,"x"] and the values after
        // a null move forward.
        if (data != null) {
            for (Object arg : data) {
                if (arg != null) {
                    array.put(arg);
                }
            }
        }
        bridge.executeCallJS(String.format("javascript:Fusion.callbackJS(%s, %s);", index, array));
        if (traceId != null && fusionRuntimeInfo != null) {
            fusionRuntimeInfo.recordBridgeCallback(traceId, "CallbackIndex:" + index + "; Data:" + array);
        }
    }
}
