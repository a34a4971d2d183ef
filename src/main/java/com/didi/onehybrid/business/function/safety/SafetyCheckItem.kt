/*
 * Guards WebView navigation and monitors URL query parameters. Both shouldOverrideUrlLoading
 * overloads run the same steps. Unless closeInterceptRemind is set, they decide whether a target
 * URL is intercepted and pass that to the page's WebDelegate reminder view. They then return false
 * whenever the current page's host is not on the bridge white list, and otherwise defer to the
 * superclass. isPageLoading is set in onPageStarted and cleared in onPageFinished, so the redirect
 * check applies only while a page loads. Each page start also scans the URL's query on a
 * background thread against key and value lists read once from a remote toggle, and reports a hit
 * as an OmegaSDK event.
 */
package com.didi.onehybrid.business.function.safety

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.business.ATTRS_SENSITIVE_PARAM_MONITOR_FROM_VALUE
import com.didi.onehybrid.business.core.WebDelegate
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.business.setting.FusionSettingSupervisor
import com.didi.onehybrid.util.InterceptUtil
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog
import com.didi.onehybrid.util.toggle.ToggleUtils
import com.didichuxing.omega.sdk.init.OmegaSDK
import java.util.concurrent.Executors
import java.util.regex.Pattern

class SafetyCheckItem(private val settingSupervisor: FusionSettingSupervisor) : FunctionItem() {

    companion object {
        private const val TAG = "SafetyCheckItem"

        /**
         * These arrays live in the companion, so every instance shares them. They are loaded the
         * first time either one is empty. Since split always yields at least one element, they are
         * not reloaded after that.
         */
        private var paramKey: Array<String> = arrayOf()
        private var paramValue: Array<String> = arrayOf()
    }

    /**
     * Starts true, so a navigation before the first onPageStarted is still treated as happening
     * during a load.
     */
    private var isPageLoading = true

    override fun shouldOverrideUrlLoading(view: IWebView?, request: IWebResourceRequest): Boolean{
        FusionLog.log(TAG, "shouldOverrideUrlLoading(request) enter ... ")
        var intercept: Boolean
        var url: String? = request.url?.toString()
        try {
            FusionLog.log(TAG, "had close intercept remind: ${settingSupervisor.closeInterceptRemind}")
            // This setting turns off only the reminder step; the white-list host check below still
            // runs.
            if (!settingSupervisor.closeInterceptRemind) {
                val webDelegate = view?.getExtraData("webDelegate") as? WebDelegate
                // The redirect branch needs four things: the view is an Android WebView, the hit
                // test shows no recognised tap, the page is still loading, and history shows the
                // page came from a white-listed URL. Then the target is intercepted exactly when
                // it is not on the white list. Otherwise WebDelegate compares the current URL with
                // the target.
                intercept = if (view is WebView && view.isRedirect() && isPageLoading && view.isFromWhiteUrl()) {
                    (!InterceptUtil.isUrlInWhiteList(url))
                            .apply { FusionLog.log("isRedirect, intercept: $this") }
                } else {
                    WebDelegate.shouldIntercept(view?.getUrl(), url)
                }

                if (!TextUtils.isEmpty(url) && webDelegate != null) {
                    // The reminder gets true only when Util.isHttpUrl accepts the target and it
                    // was intercepted; otherwise it gets false.
                    webDelegate.addThirdPageReminderView(view, Util.isHttpUrl(url) && intercept, url)
                }
            }

            // The host checked below is that of the page being left, not the target; the original
            // URL is the fallback when the current one is empty.
            var originUrl = view?.getUrl()
            if (originUrl.isNullOrEmpty()) {
                originUrl = view?.getOriginalUrl()
            }
            if (originUrl.isNullOrEmpty()) {
                FusionLog.log(TAG, "shouldOverrideUrlLoading originUrl is null... ")
                // Returning false lets the WebView load the target itself and skips the
                // superclass.
                return false
            }
            val uri = Uri.parse(originUrl)
            var host = uri.host
            view?.let {
                // A host that is present but not on the bridge white list ends with false. An
                // empty host, or a null view, continues to the superclass.
                if (!host.isNullOrEmpty() && !settingSupervisor.isWhiteUrl(it.getView().context, host)) {
                    FusionLog.log(TAG, "shouldOverrideUrlLoading host $host is not in bridge WhiteUrl... ")
                    return false
                }
            }
        } catch (e: Throwable) {
            // Errors are only logged, and the decision then falls to the superclass.
            FusionLog.log(TAG, "error ${e.message}")
            e.printStackTrace()
        }

        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * Same steps as the request overload, taking the target as a string, so the two must be
     * changed together.
     */
    override fun shouldOverrideUrlLoading(view: IWebView?, url: String?): Boolean {
        FusionLog.log(TAG, "shouldOverrideUrlLoading(url) enter ... ")
        var intercept: Boolean
        try {
            FusionLog.log(TAG, "had close intercept remind: ${settingSupervisor.closeInterceptRemind}")
            if (!settingSupervisor.closeInterceptRemind) {
                val webDelegate = view?.getExtraData("webDelegate") as? WebDelegate
                intercept = if (view is WebView && view.isRedirect() && isPageLoading && view.isFromWhiteUrl()) {
                    (!InterceptUtil.isUrlInWhiteList(url))
                            .apply { FusionLog.log("isRedirect, intercept: $this") }
                } else {
                    WebDelegate.shouldIntercept(view?.getUrl(), url)
                }

                if (!TextUtils.isEmpty(url) && webDelegate != null) {
                    webDelegate.addThirdPageReminderView(view, Util.isHttpUrl(url) && intercept, url)
                }
            }

            var originUrl = view?.getUrl()
            if (originUrl.isNullOrEmpty()) {
                originUrl = view?.getOriginalUrl()
            }
            if (originUrl.isNullOrEmpty()) {
                FusionLog.log(TAG, "shouldOverrideUrlLoading originUrl is null... ")
                return false
            }
            val uri = Uri.parse(originUrl)
            var host = uri.host
            view?.let {
                if (!host.isNullOrEmpty() && !settingSupervisor.isWhiteUrl(it.getView().context, host)) {
                    FusionLog.log(TAG, "shouldOverrideUrlLoading host $host is not in bridge WhiteUrl... ")
                    return false
                }
            }
        } catch (e: Throwable) {
            FusionLog.log(TAG, "error ${e.message}")
            e.printStackTrace()
        }

        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(view: IWebView?, url: String?, favicon: Bitmap?) {
        FusionLog.log(TAG, "onPageStarted enter ... ")
        // Set before the superclass runs, so redirect checks during the new load see the page as
        // loading.
        isPageLoading = true
        try {
            // A scan failure is logged and does not stop the page start.
            checkSensitiveParam(url)
        } catch (e: Throwable) {
            FusionLog.log(TAG, "checkSensitiveParam error :****************${e.message}")
            e.printStackTrace()
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: IWebView?, url: String?) {
        super.onPageFinished(view, url)
        // Cleared after the superclass, which ends the redirect branch in shouldOverrideUrlLoading
        // for this page.
        isPageLoading = false
    }

    private fun checkSensitiveParam(url: String?) {
        if (url.isNullOrEmpty()) return
        // The toggle strings are semicolon-separated lists.
        if (paramKey.isEmpty() || paramValue.isEmpty()) {
            val key = ToggleUtils.getApolloExperimentStringValue("fusion_url_sensitive_param", "param_key", "")
            paramKey = key.split(";").toTypedArray()


            val value = ToggleUtils.getApolloExperimentStringValue("fusion_url_sensitive_param", "param_value", "")
            paramValue = value.split(";").toTypedArray()
        }
        FusionLog.log("get monitor param key :${paramKey.size} value :${paramValue.size}")
        // A new single-thread executor is created for each page start, so the scan runs off the
        // calling thread; it is shut down once given the scan, so its thread ends after it.
        val executor = Executors.newSingleThreadExecutor()
        // Builds delimited strings of the query's keys and values. For example, "p?x=1&y" gives
        // keys "&x&y&" and values "&1&", since y has no value.
        executor.execute {
            try {
                val keysb = StringBuilder("&")
                val valuesb = StringBuilder("&")
                val i = url.indexOf("?")
                // With no "?" or nothing after it, both strings stay "&" and nothing can match.
                if (i >= 0 && url.length > i + 1) {
                    val param = url.substring(i + 1).split("&").toTypedArray()
                    for (item in param) {
                        val kvs = item.split("=").toTypedArray()
                        keysb.append(kvs[0]).append("&")
                        if (kvs.size > 1) {
                            valuesb.append(kvs[1]).append("&")
                        }
                    }
                }

                val keys = keysb.toString()
                val values = valuesb.toString()
                if (0 != paramKey.size) {
                    for (key in paramKey) {
                        // A key hit reports once and ends the scan, skipping the value check. For
                        // example, key "token" hits in "&a&token&".
                        if (!TextUtils.isEmpty(keys) && key.isNotEmpty() && (keys.contains("&$key") || keys.contains("$key&"))) {
                            FusionLog.log("Sensitive Param hit: key=$key ,")
                            trackEvent(url)
                            return@execute
                        }
                    }
                }
                if (0 == paramValue.size) {
                    return@execute
                }
                for (value in paramValue) {
                    // 参数值用正则匹配
                    val p = Pattern.compile("&$value&")
                    val m = p.matcher(values)
                    if (m.find()) {
                        FusionLog.log("Sensitive Param hit: Value=$value ,")
                        trackEvent(url)
                    }
                }
            } catch (throwable: Throwable) {
                FusionLog.log("checkSensitiveParam error ${throwable.message}")
            }
        }
        // shutdown lets the already submitted scan finish, then the executor's thread ends.
        executor.shutdown()

    }

    /**
     * A navigation is called a redirect when the hit test has no result or an unknown type,
     * meaning no recognised element was touched.
     */
    private fun WebView.isRedirect(): Boolean {
        val result = this.getHitTestResult()
        if (result == null) {
            FusionLog.log("isRedirect2, hitTestResult is null, isRedirect: true")
            return true
        }
        if (result.type == WebView.HitTestResult.UNKNOWN_TYPE) {
            FusionLog.log("isRedirect2, hitTestResult unknown_type, isRedirect: true")
            return true
        }
        FusionLog.log("isRedirect2, isRedirect: false")
        return false
    }

    /**
     * An empty history gives true. Otherwise each history entry equal to the original URL resets
     * the result, and the last such entry wins. At index 0 the result is whether the original URL
     * equals the current one; at later indexes it is whether the previous entry is on the white
     * list. An exception keeps whatever result was set so far.
     */
    private fun IWebView.isFromWhiteUrl(): Boolean {
        var result = false
        try {
            val originUrl = this.getOriginalUrl()
            val webBackForwardList = this.copyBackForwardLists()
            if (webBackForwardList != null && webBackForwardList.getSize() == 0) {
                result = true
                FusionLog.log("isFromWhiteUrl, webBackForwardList size is 0")
            }
            if (webBackForwardList != null) {
                val size = webBackForwardList.getSize()
                for (i in 0 until size) {
                    val item = webBackForwardList.getItemAtIndex(i)
                    if (item?.getUrl() != originUrl) continue
                    FusionLog.log("isFromWhiteUrl, index: $i")
                    result = if (i == 0) {
                        this.getOriginalUrl() == this.getUrl()
                    } else {
                        val itemAtFront = webBackForwardList.getItemAtIndex(i - 1)
                        var itemAtFrontUrl = if (itemAtFront != null) itemAtFront.getUrl() else null
                        InterceptUtil.isUrlInWhiteList(itemAtFrontUrl)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        FusionLog.log("isFromWhiteUrl, $result")
        return result
    }

    private fun trackEvent(url: String) {
        // The URL is decoded before splitting, and a URL without "?" sends no event.
        val decodeUrl = Util.URLDecode(url)
        val i = decodeUrl.indexOf("?")
        if (i != -1) {
            val param = HashMap<String, Any>()
            param["path"] = decodeUrl.substring(0, i)
            param["param"] = decodeUrl.substring(i + 1)
            param["from"] = ATTRS_SENSITIVE_PARAM_MONITOR_FROM_VALUE
            // The event carries the path before "?", the raw query after it and a fixed source
            // marker.
            OmegaSDK.trackEvent("tech_sensitive_param_monitor", param)
            FusionLog.log("trace event ${param["path"]}")
        }
    }

}
