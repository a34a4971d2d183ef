/*
 * Lets page script report that its DOM content has loaded, then schedules a white-screen check for
 * the same view one second later on the async dispatcher.
 */
package com.didi.onehybrid.internalmodules

import android.webkit.JavascriptInterface

import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.resource.FusionAsynDispatcher
import com.didi.onehybrid.util.WhiteCheckUtil
import com.didi.onehybrid.util.log.FusionLog

import java.util.concurrent.TimeUnit

class WhiteModule(private val view: IWebView, private val fusionRuntimeInfo: FusionRuntimeInfo) {

    @JavascriptInterface
    fun onDomContentLoaded() {
        FusionLog.log("WhiteCheckUtil", "onDomContentLoaded")
        var url = ""
        // url is filled in only when this posted runnable runs on the view's thread. If that
        // happens after the delayed task reads it, the check receives an empty string.
        view.getView().post { url = view.originalUrl ?: "" }
        FusionAsynDispatcher.Instance.asynRunTask({
            //JS dom加载完成回调，延迟1000毫秒开始白屏检查
            val whiteCheck = view.getExtraData("whiteChecker") as? WhiteCheckUtil
            FusionLog.log("WhiteCheckUtil", whiteCheck.toString())
            whiteCheck?.startCheck(view, WhiteCheckUtil.CheckScene.DOM_CONTENT_LOADED, url, fusionRuntimeInfo)
        }, 1000, TimeUnit.MILLISECONDS)
    }
}
