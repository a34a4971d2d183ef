/*
 * Helpers for the hybrid web layer. They detach a view and rebind its wrapper context, append a
 * user-agent token only once, forward analytics events with a log line, and hash URLs into cache
 * keys.
 */
package com.didi.onehybrid.util

import android.content.MutableContextWrapper
import android.view.View
import android.view.ViewGroup

import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.util.log.FusionLog
import com.didichuxing.omega.sdk.init.OmegaSDK

import java.net.URLDecoder

/**
 * Returns true when the view ends up detached, either because it had no parent or after removal.
 * Returns false if the context is null or anything throws; the failure is logged, not rethrown.
 */
fun View.removeFormParent(): Boolean {
    try {
        if (parent == null) {
            return true
        }
        if (parent is ViewGroup) {
            val viewGroup = parent as ViewGroup
            viewGroup.removeView(this)
        }
        // Setting the MutableContextWrapper's base to the application context means the detached
        // view no longer points at the base context it had while attached.
        if (context != null) {
            //swith context
            if (this.getContext() is MutableContextWrapper) {
                (this.getContext() as MutableContextWrapper).baseContext = FusionEngine.getAppContext()
            }
            return true
        }
        return false
    } catch (tr: Throwable) {
        FusionLog.log("removeFormParent is fail " + tr.message)
        tr.printStackTrace()
        return false
    }
}

//set UA
fun IWebView.appendUA(ua: String) {
    val webSettings = this.getWebSettings()
    val preUserAgent = webSettings.userAgentString
    // This is a plain substring check, so appending the same token again does nothing. It also
    // skips when ua appears anywhere inside the existing agent string.
    if (preUserAgent.contains(ua)) {
        FusionLog.log("append UserAgent is already exist")
        return
    }
    val afterUserAgent = preUserAgent + " " + ua
    FusionLog.log("append UserAgent before：${preUserAgent} \n  after：${afterUserAgent}")
    webSettings.userAgentString = afterUserAgent
}

fun trackEvent(eventId:String,attrs: Map<String, Any>) {
    FusionLog.log("Omega trackEvent ：eventId " + eventId + "  attrs size ：" + attrs.size)
    OmegaSDK.trackEvent(eventId, attrs)
}

fun String.getMD5Key(): String {
    val url = this
    var md5Key = url
    try {
        val mimeType = FusionMimeTypeMap.getMimeTypeFromUrl(url) ?: ""
        // Only text/html URLs are normalized. They are percent-decoded and everything from the
        // first ? is dropped, so page.html?a=1 and page.html?a=2 share one key. Other types, and
        // HTML URLs without a query, hash the raw string unchanged.
        if (mimeType == "text/html") {
            //文档类型，去除中文和参数
            val decoderUrl = URLDecoder.decode(url, "UTF-8")
            //截取掉 ？ 后面的字符串
            val index = decoderUrl.indexOf("?")
            if (index != -1) {
                md5Key = decoderUrl.substring(0, index)
                try {
                    FusionLog.log("remove query .... ,mime =$mimeType ,url =$md5Key")
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
        }
    } catch (tr: Throwable) {
        // If the mime lookup or decoding fails, md5Key stays as the raw URL.
        tr.printStackTrace()
    }
    // Gives an empty string when MD5Util returns null.
    return MD5Util.md5(md5Key) ?: ""
}
