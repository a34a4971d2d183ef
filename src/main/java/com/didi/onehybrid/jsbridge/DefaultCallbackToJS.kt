/*
 * Sends native results back to JS by evaluating a Fusion.callbackJS call through the bridge, and
 * records a trace entry when tracing is configured.
 */
package com.didi.onehybrid.jsbridge

import com.didi.onehybrid.devmode.FusionRuntimeInfo

import org.json.JSONArray
import org.json.JSONObject

/**
 * JSBridge的默认实现，向JS发送回调数据
 */
class DefaultCallbackToJS @JvmOverloads constructor(
    private var bridge: WebViewJavascriptBridge,
    private var callbackId: String?,
    private var traceId: String?,
    private var fusionRuntimeInfo: FusionRuntimeInfo? = null
) : CallbackFunction {

    /**
     * Null arguments are dropped, so positions shift: onCallBack(null, "a") sends ["a"].
     */
    override fun onCallBack(vararg data: Any?) {
        val array = JSONArray()
        for (arg in data) {
            if (arg != null) {
                array.put(arg)
            }
        }
        // A null callbackId is sent as the quoted string "null".
        val value = String.format("javascript:Fusion.callbackJS(%s, %s);", JSONObject.quote(callbackId.toString()), array.toString())
        bridge.executeCallJS(value)
        val traceId = this.traceId
        // A trace is recorded only when both traceId and fusionRuntimeInfo are non-null.
        if (traceId != null) {
            fusionRuntimeInfo?.recordBridgeCallback(traceId, "CallbackId:${callbackId}; Data:${array}")
        }
    }


}
