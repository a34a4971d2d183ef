/*
 * Hooks page lifecycle and navigation events to inject a window.FKMetrics object into the page,
 * report page timing, react to a lost render process and set offline mode per URL. onPageStarted
 * resets injectRecord and injects the script built by builderJs. onProgressChanged re-injects it a
 * limited number of times while the scheme_dispatch extra is true. onPageFinished injects once
 * more and, 2000 ms later, asks the page to send performance data. URL overrides go through
 * offlineCheck, which caches parsed query parameters and updates the supervisor's offline flag.
 */
package com.didi.onehybrid.business.function

import android.app.Activity
import android.graphics.Bitmap
import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IRenderProcessGoneDetail
import com.didi.onehybrid.api.wrapper.IValueCallback
import com.didi.onehybrid.business.defaultimpl.DefaultAppRuntimeInfoDelegate
import com.didi.onehybrid.business.setting.FusionSettingSupervisor
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog
import com.didi.onehybrid.util.pool.FusionUrlRecorder
import com.didichuxing.omega.sdk.init.OmegaSDK
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class OthersItem(private val settingSupervisor: FusionSettingSupervisor, private val fusionRuntimeInfo: FusionRuntimeInfo) : FunctionItem() {

    private val TAG = "OthersItem"

    /**
     * Only ever decremented here and never reset, so at most five progress-driven injections
     * happen over this item's lifetime, across all pages.
     */
    private val injectJsTime = AtomicInteger(5)

    /**
     * Stays false until the first onPageFinished after a page start. The compareAndSet there lets
     * only one finish per start schedule the performance report.
     */
    private val injectRecord = AtomicBoolean(false)

    override fun onPageStarted(view: IWebView?, url: String?, favicon: Bitmap?) {
        // Images are blocked here and unblocked in onPageFinished, so network image loading waits
        // until the page finishes.
        if (settingSupervisor.needBlockImage()) {
            view?.webSettings?.blockNetworkImage = true
        }
        // Reset before injecting so the next onPageFinished can schedule its report again.
        injectRecord.set(false)
        Util.webViewLoadJs(view, builderJs(url))
        if (url != null) {
            fusionRuntimeInfo.recordReqUrl(url)
        }
        // Delegates last, so later nodes see the page start after images are blocked and the
        // metrics script has been sent.
        super.onPageStarted(view, url, favicon)
    }

    override fun onProgressChanged(view: IWebView?, newProgress: Int) {
        // Here super runs first, so later nodes get the progress before any injection.
        super.onProgressChanged(view, newProgress)
        val schemeDispatch = fusionRuntimeInfo?.mExtras?.get("scheme_dispatch")
        // Only a Boolean true enables re-injection. A string "true" or any other value fails the
        // equality check.
        if (schemeDispatch != null && schemeDispatch == true) {
            if (injectJsTime.get() > 0) {
                // Uses the render info's request URL, since progress callbacks carry no URL.
                Util.webViewLoadJs(view, builderJs(fusionRuntimeInfo?.renderInfo?.reqUrl()))
                injectJsTime.decrementAndGet()
            }
        }
    }

    /**
     * Builds a javascript: URL that assigns window.FKMetrics. A missing text extra becomes the
     * string null and a missing numeric one becomes -1; each is then escaped and quoted, so -1
     * reaches JS as '-1'. Any failure while formatting is printed and an empty string is returned.
     */
    private fun builderJs(url: String?): String {
        var js = ""
        try {
            val assemblerInitTime = fusionRuntimeInfo?.renderInfo?.assemblerInitTime()
            var behaviorId = fusionRuntimeInfo?.mExtras?.get("behavior_id");
            var launchState = fusionRuntimeInfo?.mExtras?.get("launch_state");
            var netState = fusionRuntimeInfo?.mExtras?.get("net_state");
            var brand = fusionRuntimeInfo?.mExtras?.get("brand");
            var asyncLoad = fusionRuntimeInfo?.mExtras?.get("async_load");
            var loginState = fusionRuntimeInfo?.mExtras?.get("login_state");
            var priorStartWeb = fusionRuntimeInfo?.mExtras?.get("prior_start_web");
            if (behaviorId == null) {
                behaviorId = "null";
            }
            if (launchState == null) {
                launchState = -1;
            }
            if (netState == null) {
                netState = -1;
            }
            if (brand == null) {
                brand = "null";
            }
            if (asyncLoad == null) {
                asyncLoad = -1;
            }
            if (loginState == null) {
                loginState = -1;
            }
            if (priorStartWeb == null) {
                priorStartWeb = -1;
            }
            // assemblerInitTime is inserted without quotes or escaping, and a null assemblerInitTime
            // becomes the JS literal null. Every other value is escaped and single-quoted.
            js = String.format("javascript:(function () { \n" +
                    "                             window.FKMetrics={}; \n" +
                    "                              window.FKMetrics.webviewLoadTime = %s;\n" +
                    "                               window.FKMetrics.url='%s'; \n" +
                    "                               window.FKMetrics.behavior_id='%s'; \n" +
                    "                               window.FKMetrics.launch_state='%s'; \n" +
                    "                               window.FKMetrics.net_state='%s'; \n" +
                    "                               window.FKMetrics.brand='%s'; \n" +
                    "                               window.FKMetrics.async_load='%s'; \n" +
                    "                               window.FKMetrics.login_state='%s'; \n" +
                    "                               window.FKMetrics.prior_start_web='%s'; \n" +
                    "                              })();", "" + assemblerInitTime, escapeJs(url), escapeJs(behaviorId), escapeJs(launchState), escapeJs(netState), escapeJs(brand), escapeJs(asyncLoad), escapeJs(loginState), escapeJs(priorStartWeb))

        } catch (err: Throwable) {
            err.printStackTrace()
        }
        return js
    }

    private fun escapeJs(value: Any?): String {
        val s = value.toString()
        val sb = StringBuilder(s.length)
        for (c in s) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<', '>', '%', '\u2028', '\u2029' -> sb.append(String.format("\\u%04x", c.code))
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }


    override fun onPageFinished(view: IWebView?, url: String?) {
        if (settingSupervisor.needBlockImage()) {
            view?.webSettings?.blockNetworkImage = false
        }
        // Only the first finish since the last page start passes. Repeated finishes skip both the
        // delayed report and the re-injection.
        if (injectRecord.compareAndSet(false, true)) {
            // Nothing is posted when view or its underlying view is null. Otherwise the runnable
            // runs on the view's message queue after 2000 ms.
            view?.view?.postDelayed(object : Runnable {
                override fun run() {
                    try {
                        view?.evaluateJavascript("javascript:andfusion.sendPerformance(${'\''}"+escapeJs(url)+"${'\''},JSON.stringify(window.performance.timing),JSON.stringify(window.performance.getEntriesByName('first-contentful-paint')),window.performance.timeOrigin)", object : IValueCallback<String?> {
                            override fun onReceiveValue(value: String?) {
                                // The page's result is ignored. Any callback, even one with a null
                                // value, registers the default runtime info delegate with the
                                // engine.
                                FusionEngine.addAppRuntimeInfoDelegate(DefaultAppRuntimeInfoDelegate.INSTANCE)
                            }

                            override fun getOriginEntity(): Any {
                                return "null"
                            }
                        })
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }, 2000)
            // Re-injects FKMetrics with the render info's request URL right after scheduling the
            // report.
            Util.webViewLoadJs(view, builderJs(fusionRuntimeInfo?.renderInfo?.reqUrl()))
            FusionLog.log(TAG, "FKMetrics load.....,onPageFinished")
        }
        // Image unblocking and injection happen before later nodes see the finish.
        super.onPageFinished(view, url)
    }

    /**
     * When the web view's activity is an Activity, that Activity is finished on the view's queue,
     * a crash event with return_value 1 is tracked and true is returned without calling later
     * nodes. Otherwise return_value 0 is tracked and the rest of the chain decides the result.
     */
    override fun onRenderProcessGone(view: IWebView?, detail: IRenderProcessGoneDetail): Boolean {
        var handled = false
        try {
            var map = HashMap<String, Any>()
            if (view?.activity is Activity) {
                // Posted rather than run directly. The isFinishing check avoids calling finish on
                // an Activity that is already finishing.
                view?.view?.post {
                    val activity = view?.activity

                    if (activity != null && !activity.isFinishing) {
                        activity.finish()
                    }
                }
                FusionLog.log("onRenderProcessGone", "true ----" + detail.didCrash())
                map.put("return_value", 1)
                OmegaSDK.trackEvent("tech_webview_crash", null, map)
                handled = true

            } else {
                FusionLog.log("onRenderProcessGone", "false")
                map.put("return_value", 0)
                OmegaSDK.trackEvent("tech_webview_crash", null, map)
            }

        } catch (err: Throwable) {
            err.printStackTrace()
        }
        // Also reached when an exception is thrown before handled is set, so the chain still gets the
        // event.
        if (!handled) {
            return super.onRenderProcessGone(view, detail)
        }
        return handled
    }


    /**
     * Only the String overload is overridden here. The request-based overload goes straight
     * through FunctionItem to next.
     */
    override fun shouldOverrideUrlLoading(view: IWebView?, url: String?): Boolean {
        FusionLog.log(TAG, "shouldOverrideUrlLoading(url) enter ... , url is : $url")
        // A null from offlineCheck falls through to the chain.
        return offlineCheck(url, view) ?: super.shouldOverrideUrlLoading(view, url)
    }


    /**
     * Returns true after loading the URL itself when offline mode is on, so the web view does not
     * load it a second time. Returns null for non-HTTP URLs or when offline mode is off.
     */
    private fun offlineCheck(url: String?, view: IWebView?): Boolean? {
        if (url != null && Util.isHttpUrl(url)) {
            // Clears recorded resources on each HTTP navigation, before the new URL's parameters
            // are read.
            fusionRuntimeInfo.clearResRecord()
            // Cached parameter maps are keyed by the full URL. A missing or empty cached map leads
            // to a fresh parse below.
            var map: Map<String, String>? = FusionUrlRecorder.urlMaps.get(url)
            if (map == null) {
                map = emptyMap()
            }
            try {
                if (map.isEmpty()) {
                    val pair = Util.urlSplit(url)
                    // Only a non-empty query part is parsed and cached, so URLs without one are
                    // split again on every visit.
                    if (pair.second != null && pair.second!!.length > 0) {
                        map = Util.paramSplit(pair.second)
                        FusionUrlRecorder.urlMaps.put(url, map)
                    }
                }

                //执行主动回调
                FusionEngine.getSettingEngine().fusionBusinessSetting().onLoadEvent(url, map)

                // A value of "1" forces offline mode off. Any other value, or no value, lets the
                // white-list check decide.
                val fusionStatus = map.get("fusion_close_off_mode")
                if (fusionStatus != null && ("1" == fusionStatus)) {
                    //offline close mode
                    settingSupervisor.setOfflineOpen(false)
                } else {
                    // Sets the shared flag on every HTTP navigation, so it reflects the most
                    // recently checked URL.
                    settingSupervisor.setOfflineOpen(settingSupervisor.hitWhiteUrl(url))
                }

            } catch (err: Throwable) {
                // If an exception interrupts the steps above, the flag keeps its earlier value,
                // which may come from a previous URL, and it is still read below.
                err.printStackTrace()
            }

            if (settingSupervisor.isOfflineOpen()) {
                view?.loadUrl(url)
                return true
            }
        }
        return null
    }

}
