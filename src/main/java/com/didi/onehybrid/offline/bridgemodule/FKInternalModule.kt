package com.didi.onehybrid.offline.bridgemodule

import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.business.assemble.WebAssembler
import com.didi.onehybrid.container.FusionWebView
import com.didi.onehybrid.jsbridge.CallbackFunction
import com.didi.onehybrid.jsbridge.JsInterface
import com.didi.onehybrid.offline.OfflineBundleInit
import org.json.JSONObject

/**
 * The offline-package module pages reach as "FKInternalModule": tells a page whether offline
 * packages are running and how many of its resources came from one.
 */
class FKInternalModule(private val webView: IWebView) {

    @JsInterface("getOfflineInfo")
    fun getOfflineInfo(params: JSONObject?, callback: CallbackFunction) {
        val result = JSONObject()
        result.put("offline_init", OfflineBundleInit.offlineBundleInitState())
        val runtimeInfo = (webView.getExtraData("webAssembler") as? WebAssembler)?.fusionRuntimeInfo
            ?: (webView as? FusionWebView)?.fusionRuntimeInfo
        result.put("hit_count", runtimeInfo?.offlineHitCount?.get() ?: 0)
        callback.onCallBack(result)
    }
}
