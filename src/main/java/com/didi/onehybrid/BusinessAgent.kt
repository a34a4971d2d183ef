package com.didi.onehybrid

import android.content.Context
import com.didi.onehybrid.business.core.WebDelegate
import com.didi.onehybrid.model.ThirdPageReminderData

/**
 * The business side as the older API described it (FusionInitConfig); FusionBusinessSetting
 * replaces it. The defaults answer like FusionBusinessSetting's.
 */
abstract class BusinessAgent(context: Context?) {

    open fun getUserPhone(): String? = null

    abstract fun isWhiteUrl(context: Context?, url: String): Boolean

    open fun refreshAppLocale(context: Context) {}

    open fun getBusinessUA(): String? = ""

    open fun getCommonHeaders(): MutableMap<String, String>? = mutableMapOf()

    open fun addCommonQuery(url: String): String? = url

    open fun getWhiteHost(): MutableList<String>? = mutableListOf()

    open fun hostInterceptUrl(): String? = ""

    open fun shouldInterceptThirdUrl(): Boolean = false

    open fun getThirdPageReminderData(context: Context): ThirdPageReminderData? = ThirdPageReminderData.getInstance()

    open fun getHostInterceptListener(): WebDelegate.ThirdHostInterceptListener? = null

    /**
     * Whether resources of this url go through the framework's own cache.
     */
    open fun shouldIntercept(context: Context?, url: String?): Boolean = false

    open fun isOfflineOpen(): Boolean = false

    open fun getCacheConfig(): CacheConfig? = null

    open fun beforeInvokeJSMethod(moduleName: String?, functionName: String?, args: String?, extra: Any?) {}

    /**
     * Resource-cache options of the older API.
     */
    open class CacheConfig(val isIgnoreHtml: Boolean = true, private val blockImage: Boolean = false) {
        fun needBlockImage(): Boolean = blockImage
    }
}
