/*
 * Intercepts WebView URL loads and, when the page being shown is whitelisted, hands certain URLs
 * to the system as ACTION_VIEW intents instead of loading them. These are http links ending in an
 * apk extension, and URLs starting with a configured scheme prefix. shouldOverrideUrlLoading
 * checks the whitelist through the engine's business setting and then asks schemeToIntent. Any URL
 * it does not claim goes to the base FunctionItem behavior. The scheme prefixes are read once per
 * instance from an experiment toggle.
 */
package com.didi.onehybrid.business.function.scheme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog
import com.didi.onehybrid.util.toggle.ToggleUtils

class SchemeItem : FunctionItem() {
    private val TAG = "SchemeItem"

    /**
     * An empty toggle value splits into a single empty string, which schemeToIntent skips with its
     * isBlank check.
     */
    private var mSchemeIntent = ToggleUtils.getApolloExperimentStringValue("passenger_fusion_scheme_intent", "scheme", "").split(",".toRegex()).toTypedArray()

    override fun shouldOverrideUrlLoading(webView: IWebView?, url: String?): Boolean {
        FusionLog.log(TAG, "shouldOverrideUrlLoading(url) enter ... , url is : $url")

        var hitWhiteUrl = false
        // The whitelist is checked against the URL the WebView currently shows, not the URL being
        // loaded. If any piece is null, hitWhiteUrl stays false and nothing is intercepted.
        if (webView != null && webView.view != null && webView.view?.context != null && webView.url != null) {
            hitWhiteUrl = FusionEngine.getSettingEngine().fusionBusinessSetting().isWhiteUrl(webView.view?.context!!, webView.url!!)

        }

        if (hitWhiteUrl && schemeToIntent(webView?.activity, url)) {
            FusionLog.log(TAG, "shouldOverrideUrlLoading schemeToIntent ...")
            return true
        }
        return super.shouldOverrideUrlLoading(webView, url)
    }

    /**
     * 所有scheme启动APP
     */
    private fun schemeToIntent(context: Context?, url: String?): Boolean {
        if (Util.isHttpUrl(url)) {
            val type = url?.substring(url.lastIndexOf(".") + 1)
            if (type == "apk") {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(url)
                    context?.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The apk URL counts as handled even if startActivity threw, so the WebView does
                // not load it.
                return true
            }
            // Other http URLs are never matched against the scheme prefixes.
            return false
        }

        try {
            for (scheme in mSchemeIntent) {
                FusionLog.log(TAG, "scheme *********** :$scheme")
                if (!scheme.isBlank() && url?.startsWith(scheme) == true) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start
                        // an activity.
                        if (context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        FusionLog.log(TAG, "scheme $scheme hit go to app")
                        context?.startActivity(intent)
                    } catch (e: Exception) {
                        // Failing to start the intent shows a toast saying the app is not
                        // installed.
                        if (context != null) {
                            Toast.makeText(context, "应用未安装", Toast.LENGTH_LONG).show()
                        }
                    }
                    // The first matching prefix wins, and the URL is claimed even when the launch
                    // failed.
                    return true
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return false
    }
}
