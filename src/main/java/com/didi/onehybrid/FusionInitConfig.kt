/*
 * Holds hybrid setup values collected through a chained builder and turns them into a
 * FusionSettingEngine. convert() wraps the optional BusinessAgent in four anonymous settings
 * (bridge, offline bundle, business and resource), and each forwards to the agent. When the agent
 * is missing or returns null, a fixed fallback or the base class default is used instead. Build
 * the config through Builder first, then call convert().
 */
package com.didi.onehybrid

import android.content.Context
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.business.core.WebDelegate
import com.didi.onehybrid.business.function.cache.WebResourceInterceptor
import com.didi.onehybrid.jsbridge.InvokeMessage
import com.didi.onehybrid.model.ThirdPageReminderData
import com.didi.onehybrid.util.log.FusionLogger

@Deprecated(
    message = "请使用FusionSettingEngine替代",
    replaceWith = ReplaceWith("FusionSettingEngine"),
    level = DeprecationLevel.WARNING
)
/**
 * Values are read from the builder once at construction; later scalar setter calls on that builder
 * are not seen, but extraAttrsMap is the builder's own map instance, so later addExtraAttr calls
 * still show up here.
 */
class FusionInitConfig(private val builder: Builder) {

    val phone: String = builder.phone

    val cityId: Int = builder.cityId

    val appKey: String = builder.appKey

    val hybridUrl: String = builder.hybridUrl

    val extraAttrsMap: MutableMap<String, Any> = builder.extraAttrsMap

    val businessAgent: BusinessAgent? = builder.businessAgent

    val sFusionLogger: FusionLogger? = builder.sFusionLogger

    /**
     * Registers an optional logger, then the four settings, then builds; each setting reads
     * businessAgent lazily at call time rather than at conversion.
     */
    internal fun convert(): FusionSettingEngine {
        return FusionSettingEngine.Builder().run {
            // The logger is registered only when one was set.
            this@FusionInitConfig.sFusionLogger?.let {
                addFusionLogger(it)
            }
            addBridgeSetting(object : BridgeSetting() {
                override fun beforeInvokeJSMethod(invokeMessage: InvokeMessage) {
                    // Forwards module, function and args with null as the fourth argument; nothing
                    // happens without an agent.
                    businessAgent?.beforeInvokeJSMethod(invokeMessage.moduleName(), invokeMessage.functionName(), invokeMessage.args(), null)
                }


                override fun afterInvokeJSMethod(invokeMessage: InvokeMessage) {

                }

            })
            addOfflineBundleSetting(object : OfflineBundleSetting() {
                override fun appKey(): String = this@FusionInitConfig.appKey

                override fun phone(): String {
                    // Prefers the agent's phone: if it returns null or "", the configured phone is
                    // used instead.
                    val userPhone = businessAgent?.getUserPhone()
                    if (userPhone.isNullOrEmpty()) return this@FusionInitConfig.phone
                    return userPhone
                }

                override fun cityId(): Int {
                    return this@FusionInitConfig.cityId
                }

                override fun hybridUrl(): String {
                    return this@FusionInitConfig.hybridUrl
                }

                override fun isOfflineOpen(): Boolean {
                    // Offline mode is off when the app key or hybrid URL is empty, and also off
                    // when there is no agent.
                    if (appKey?.isEmpty() != false) {
                        return false
                    }
                    if (hybridUrl?.isEmpty() != false) {
                        return false
                    }
                    return businessAgent?.isOfflineOpen() ?: false
                }

                // The URL is not consulted; the result matches the no-argument overload.
                override fun isOfflineOpen(url: String): Boolean {
                    if (appKey?.isEmpty() != false) {
                        return false
                    }
                    if (hybridUrl?.isEmpty() != false) {
                        return false
                    }
                    return businessAgent?.isOfflineOpen() ?: false
                }
            })
            // Each override delegates to the agent and falls back to the base class value or a
            // neutral value when the agent is absent or returns null.
            addBusinessSetting(object : FusionBusinessSetting() {
                override fun getBusinessUA(): String {
                    return businessAgent?.getBusinessUA() ?: ""
                }

                override fun isWhiteUrl(context: Context, url: String): Boolean {
                    return businessAgent?.isWhiteUrl(context, url) ?: false
                }

                override fun getCommonHeaders(): MutableMap<String, String> {
                    return businessAgent?.getCommonHeaders() ?: mutableMapOf()
                }

                override fun addCommonQuery(url: String): String {
                    return businessAgent?.addCommonQuery(url) ?: url
                }

                override fun getWhiteHost(): MutableList<String> {
                    return businessAgent?.getWhiteHost() ?: super.getWhiteHost()
                }

                override fun hostInterceptUrl(): String {
                    return businessAgent?.hostInterceptUrl() ?: super.hostInterceptUrl()
                }

                override fun shouldInterceptThirdUrl(): Boolean {
                    return businessAgent?.shouldInterceptThirdUrl() ?: super.shouldInterceptThirdUrl()
                }

                override fun getThirdPageReminderData(context: Context): ThirdPageReminderData {
                    return businessAgent?.getThirdPageReminderData(context) ?: super.getThirdPageReminderData(context)
                }

                override fun getHostInterceptListener(): WebDelegate.ThirdHostInterceptListener? {
                    return businessAgent?.getHostInterceptListener() ?: super.getHostInterceptListener()
                }

                // Runs the base no-op first, then lets the agent refresh the locale.
                override fun refreshAppLocale(context: Context) {
                    super.refreshAppLocale(context)
                    businessAgent?.refreshAppLocale(context)
                }
            })
            addResourceSetting(object : ResourceSetting() {
                override fun isIgnoreHtml(): Boolean {
                    // With no agent or no cache config, HTML is ignored by default (true), unlike
                    // the other flags, which default to false.
                    return businessAgent?.getCacheConfig()?.isIgnoreHtml ?: true
                }

                override fun shouldIntercept(view: IWebView?, url: String?): Boolean {
                    // A null view gives a null activity to the agent; with no agent nothing is
                    // intercepted.
                    return businessAgent?.shouldIntercept(view?.activity, url) ?: false
                }

                override fun needBlockImage(): Boolean {
                    return businessAgent?.getCacheConfig()?.needBlockImage() ?: false
                }

                // No custom resource interceptor is supplied.
                override fun addResourceInterceptor(): WebResourceInterceptor? {
                    return null
                }
            })
            build()
        }
    }


    override fun toString(): String {
        return "FusionInitConfig(phone='$phone', cityId=$cityId, appKey='$appKey', hybridUrl='$hybridUrl', extraAttrsMap=$extraAttrsMap, businessAgent=" +
                "$businessAgent, sFusionLogger=$sFusionLogger)"
    }


    /**
     * Fields start empty (empty strings, city 0, empty map, null agent and logger); each setter
     * returns the builder for chaining.
     */
    class Builder {
        internal var phone: String = ""
        internal var cityId: Int = 0
        internal var appKey: String = ""
        internal var hybridUrl: String = ""
        internal var extraAttrsMap: MutableMap<String, Any> = HashMap()
        internal var businessAgent: BusinessAgent? = null
        internal var sFusionLogger: FusionLogger? = null

        fun addFusionLogger(fusionLogger: FusionLogger): Builder {
            this.sFusionLogger = fusionLogger
            return this
        }

        /**
         * A null argument is ignored and keeps the previous value; setAppKey and setHybridUrl
         * behave the same way.
         */
        fun setPhone(phone: String?): Builder {
            phone?.apply {
                this@Builder.phone = this
            }
            return this
        }

        fun setCityId(cityId: Int): Builder {
            this.cityId = cityId
            return this
        }

        fun setBusinessAgent(businessAgent: BusinessAgent): Builder {
            this.businessAgent = businessAgent
            return this
        }

        fun setAppKey(appKey: String?): Builder {
            appKey?.apply {
                this@Builder.appKey = this
            }
            return this
        }

        fun setHybridUrl(url: String?): Builder {
            url?.apply {
                this@Builder.hybridUrl = this
            }
            return this
        }

        /**
         * A repeated key overwrites the earlier value.
         */
        fun addExtraAttr(key: String, value: Any): Builder {
            extraAttrsMap.put(key, value)
            return this
        }

        /**
         * Passes the builder itself, whose fields the config copies at construction.
         */
        fun build(): FusionInitConfig {
            return FusionInitConfig(this)
        }
    }

}
