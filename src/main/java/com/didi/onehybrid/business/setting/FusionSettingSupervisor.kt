/*
 * Combines the engine-wide default settings with optional region resource, business,
 * offline-bundle and bridge settings into one object that the engine queries. Business values are
 * merged: the whitelist is ORed, user agents are joined, headers are overlaid and queries are
 * added by both settings. For resource and offline choices, a region setting replaces the default
 * when one is present. Bridge hooks run on every bridge setting in order. Interceptors and the
 * cache MIME set are built on first request and then kept, and the hook URL keys are read from an
 * experiment toggle in init.
 */
package com.didi.onehybrid.business.setting

import android.content.Context
import com.didi.onehybrid.BridgeSetting
import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.business.function.cache.WebResourceInterceptor
import com.didi.onehybrid.jsbridge.InvokeMessage
import com.didi.onehybrid.util.log.FusionLog
import com.didi.onehybrid.util.toggle.ToggleUtils
import org.json.JSONObject

/*
 * function switch & business setting supervisor
 * a supervisor class make function & setting as a whole
 * for manager engine
 */
class FusionSettingSupervisor(private val resourceSetting: RegionResourceSetting?,
                              private val fusionBusinessSetting: RegionBusinessSetting?,
                              private val offlineBundleSetting: RegionOfflineBundleSetting?,
                              private val bridgeSetting: RegionBridgeSetting?)
{
    companion object {
        /**
         * These are the base cacheable types: scripts, images, CSS and octet-stream.
         * filterCacheMimeType adds to this set and removes from it using the default and region
         * resource settings.
         */
        private val defaultMimeType =  mutableSetOf(
                "application/javascript",
                "application/ecmascript",
                "application/x-ecmascript",
                "application/x-javascript",
                "text/ecmascript",
                "text/javascript",
                "text/javascript1.0",
                "text/javascript1.1",
                "text/javascript1.2",
                "text/javascript1.3",
                "text/javascript1.4",
                "text/javascript1.5",
                "text/jscript",
                "text/livescript",
                "text/x-ecmascript",
                "text/x-javascript",
            "image/gif",
            "image/jpeg",
            "image/png",
            "image/svg+xml",
            "image/bmp",
            "image/webp",
            "image/tiff",
            "image/vnd.microsoft.icon",
            "image/x-icon",
            "text/css",
        "application/octet-stream"
        )
    }
    private val TAG = "FusionSettingSupervisor"

    /**
     * These are substrings from the toggle that isWhiteOfflineUrl matches by containment.
     */
    private val mHookUrlList = mutableListOf<String>()

    // bridge invokes
    private val bridgeInvokes = mutableListOf<BridgeSetting>()

    private val mInterceptor = mutableListOf<WebResourceInterceptor>()
    /**
     * An empty set means it has not been built yet, so filterCacheMimeType computes it on first
     * use.
     */
    private var cacheMimeType : Set<String> = emptySet()
    // init sub settings
    init {
        // inner default settings
        bridgeInvokes.add(FusionEngine.getSettingEngine().bridgeSetting())
        bridgeSetting?.let { bridgeInvokes.add(it) }

        // The toggle holds comma-separated keys, so "a.js,b.js" yields two entries. An empty value
        // adds none.
        val apolloOfflineHookWhiteUrl = ToggleUtils.getApolloExperimentParam("fusion_url_protocol_hook", "whitelist_android", "") as String
        if (apolloOfflineHookWhiteUrl.isNotEmpty()) {
            mHookUrlList.addAll(apolloOfflineHookWhiteUrl.split(",").toList())
        }

    }

    fun isWhiteUrl(context: Context, url: String): Boolean {
        // Both checks run, and a URL whitelisted by either one passes.
        val defaultBusinessWhite = FusionEngine.getSettingEngine().fusionBusinessSetting().isWhiteUrl(context, url)
        val customBusinessWhite = fusionBusinessSetting?.isWhiteUrl(context, url) ?: false
        return defaultBusinessWhite || customBusinessWhite
    }

    fun getBusinessUA(): String {
        var defaultBusinessUA = FusionEngine.getSettingEngine().fusionBusinessSetting().getBusinessUA()

        var customBusinessUA = fusionBusinessSetting?.getBusinessUA()

        // The region UA is appended after the default with a space, so "base/1.0" and "region/2"
        // give "base/1.0 region/2".
        if (customBusinessUA != null) {
            return "$defaultBusinessUA $customBusinessUA" ?: defaultBusinessUA
        }
        return defaultBusinessUA
    }

    fun getHeaders(): Map<String, String> {
        // Custom headers are put into the map returned by the default setting, and a custom value
        // replaces a default value with the same key.
        var defaultHeaders = FusionEngine.getSettingEngine().fusionBusinessSetting().getCommonHeaders()

        val customHeaders = fusionBusinessSetting?.getCommonHeaders()
        customHeaders?.let {
            defaultHeaders.putAll(it) }

        return defaultHeaders
    }

    fun addQuery(url: String): String {
        // The region setting receives the URL already extended by the default setting, so both
        // sets of query parameters apply in that order.
        var defaultAddQuery = FusionEngine.getSettingEngine().fusionBusinessSetting().addCommonQuery(url)
        val customAddQuery = fusionBusinessSetting?.addCommonQuery(defaultAddQuery)
        return customAddQuery ?: defaultAddQuery
    }

    fun postPerformanceInfo(url: String, performance : JSONObject) {
        // Only a region setting receives performance info. Without one, this does nothing.
        fusionBusinessSetting?.dealPerformanceInfo(url, performance)
    }

    var closeInterceptRemind = false
    /**
     * The offline flag is held here and is only changed through setOfflineOpen.
     */
    private var mOfflineOpen = false

    fun isOfflineOpen(): Boolean = mOfflineOpen

    fun setOfflineOpen(open: Boolean) {
        mOfflineOpen = open
    }

    // offline file
    fun hitWhiteUrl(url: String): Boolean {
        // When present, the region offline setting fully replaces the default for this decision.
        if (offlineBundleSetting == null) {
            return FusionEngine.getSettingEngine().offlineBundleSetting().isOfflineOpen(url)
        }
        // offlineBundleSetting of passenger core
        return offlineBundleSetting.isOfflineOpen(url)
    }

    private var mOfflineInterceptor: WebResourceInterceptor? = null
    fun getOfflineInterceptor(): WebResourceInterceptor? {
        // The interceptor is cached once it is non-null. If both the region and default
        // interceptors are null, it is resolved again on each call.
        if (mOfflineInterceptor == null) {
            var interceptor : WebResourceInterceptor? = null
            if (offlineBundleSetting != null) {
                interceptor = offlineBundleSetting.offlineInterceptor()
            }
            if (offlineBundleSetting == null || interceptor == null) {
                // use default OfflineInterceptor since custom iterceptor is null
                interceptor = FusionEngine.getSettingEngine().offlineBundleSetting().offlineInterceptor()
            }
            mOfflineInterceptor = interceptor
        }
        FusionLog.log(TAG, "OfflineInterceptor is $mOfflineInterceptor")
        return mOfflineInterceptor
    }

    fun phone() : String {
            // phone, cityId, appKey and hybridUrl always come from the default engine setting. The
            // region offline setting's final overrides return empty strings and -1.
            return FusionEngine.getSettingEngine().offlineBundleSetting().phone()
    }

    fun cityId() = FusionEngine.getSettingEngine().offlineBundleSetting().cityId()

    fun appKey() = FusionEngine.getSettingEngine().offlineBundleSetting().appKey()

    fun hybridUrl() : String {
        return FusionEngine.getSettingEngine().offlineBundleSetting().hybridUrl()
    }

    // whether the url matches one of the js urls to hook
    fun isWhiteOfflineUrl(url: String?): Boolean {
        for (hookKey in mHookUrlList) {
            if (url?.contains(hookKey) == true) {
                return true
            }
        }
        return false
    }

    /**
     * should intercept resource by FusionEngine
     */
    fun shouldInterceptRequest(webView : IWebView?, url : String?): Boolean {
        // The default result is always computed but is only returned when there is no region
        // resource setting.
        val defaultIntercept = FusionEngine.getSettingEngine().resourceSetting().shouldIntercept(webView, url)
        return if (resourceSetting == null) {
             defaultIntercept
        } else {
            // resource setting of passenger core
            resourceSetting.shouldIntercept(webView, url)
        }
    }

    /**
     * whether images should be blocked
     */
    fun needBlockImage(): Boolean {
        if (resourceSetting == null) {
            return FusionEngine.getSettingEngine().resourceSetting().needBlockImage()
        } else {
            return resourceSetting.needBlockImage()
        }
    }

    fun getResourceInterceptor(): List<WebResourceInterceptor> {
        // The list is built once, with the default interceptor first. The contains checks keep the
        // same instance from being added twice. If both interceptors are null, the list stays
        // empty and is rebuilt on each call.
        if (mInterceptor.isEmpty()) {
            var defaultInterceptor = FusionEngine.getSettingEngine().resourceSetting().addResourceInterceptor()
            if (defaultInterceptor != null && !mInterceptor.contains(defaultInterceptor)) {
                mInterceptor.add(defaultInterceptor)
            }
            if (resourceSetting != null) {
                var interceptor = resourceSetting.addResourceInterceptor()
                if (interceptor != null && !mInterceptor.contains(interceptor)) {
                    mInterceptor.add(interceptor)
                }
            }
        }
        return mInterceptor
    }

    fun getCacheMimeType(): Set<String> {
        // The call only triggers building the set, and its match result is discarded.
        filterCacheMimeType("mimeType: String")
        return cacheMimeType
    }

    fun filterCacheMimeType(mimeType : String): Boolean {
        // Removals from both settings are applied after all additions, so a removal wins. If the
        // region setting removes "image/webp", it is not cached even though it is in the defaults.
        // An empty result is recomputed on every call.
        if (cacheMimeType.isEmpty()) {
            // remove other cache
            val removeMimeType = mutableSetOf<String>()
            removeMimeType.addAll(FusionEngine.getSettingEngine().resourceSetting().removeCacheMimeType())

            if (resourceSetting != null) {
                val removeCacheMimeType = resourceSetting.removeCacheMimeType()
                if (removeCacheMimeType != null) {
                    removeMimeType.addAll(removeCacheMimeType)
                }
            }
            // default
            val addMimeType = defaultMimeType.toMutableSet()
            addMimeType.addAll(FusionEngine.getSettingEngine().resourceSetting().addCacheMimeType())

            if (resourceSetting != null) {
                val addCacheMimeType = resourceSetting.addCacheMimeType()
                if (addCacheMimeType != null) {
                    addMimeType.addAll(addCacheMimeType)
                }
            }

            cacheMimeType = addMimeType.subtract(removeMimeType)
        }
        // This is an exact string match, so a value carrying parameters, such as "text/css;
        // charset=utf-8", does not match.
        return cacheMimeType.contains(mimeType)
    }



    fun beforeInvokeJSMethod(invokeMessage: InvokeMessage) {
        // Each bridge setting's hook runs in list order, the default first, and the same order
        // holds after invocation.
        bridgeInvokes.forEach {
            it.beforeInvokeJSMethod(invokeMessage)
        }
    }
    fun afterInvokeJSMethod(invokeMessage: InvokeMessage) {
        bridgeInvokes.forEach {
            it.afterInvokeJSMethod(invokeMessage)
        }
    }
}
