/*
 * Holds one host's hybrid configuration: the offline bundle, bridge, resource and business
 * settings, an optional logger, an HTTP caller and the resource-interception switch. Callers fill
 * a Builder through its chained add* methods, or through the companion build block, and then call
 * build(). The constructor reads each Builder field once, so later changes to a Builder's fields
 * do not reach an engine that is already built. The extras map is the one exception, because only
 * its reference is taken.
 */
package com.didi.onehybrid

import com.didi.onehybrid.resource.HttpRequestCaller
import com.didi.onehybrid.util.log.FusionLogger

class FusionSettingEngine(builder: Builder) {
    /**
     * Null unless Builder.addFusionLogger was called. Callers of sFusionLogger() must handle null.
     */
    private val sFusionLogger: FusionLogger? = builder.sFusionLogger
    /**
     * Read through the functions of the same name, e.g. offlineBundleSetting(), from Kotlin and
     * Java alike.
     */
    private val offlineBundleSetting: OfflineBundleSetting = builder.offlineBundleSetting
    private val bridgeSetting: BridgeSetting = builder.bridgeSetting
    private val resourceSetting: ResourceSetting = builder.resourceSetting
    private val fusionBusinessSetting: FusionBusinessSetting = builder.fusionBusinessSetting
    private val httpRequestCaller: HttpRequestCaller = builder.httpRequestCaller
    private val openNewResourceIntercept: Boolean = builder.openNewResourceIntercept
    /**
     * This is the Builder's own map object, not a copy. Entries added through that Builder after
     * build() also appear here, and every engine built from the same Builder shares it.
     */
    internal val extraAttrsMap = builder.extraAttrsMap

    fun offlineBundleSetting() = offlineBundleSetting

    fun bridgeSetting() = bridgeSetting

    fun resourceSetting() = resourceSetting

    fun fusionBusinessSetting() = fusionBusinessSetting

    fun sFusionLogger() = sFusionLogger

    fun httpRequestCaller() = httpRequestCaller

    /**
     * Reads the flag set by Builder.openNewResourceIntercept. It is false when that method was
     * never called.
     */
    fun openResourceIntercept(): Boolean {
        return openNewResourceIntercept
    }

    /**
     * Always false, because the setter is private, nothing in this class assigns it, and
     * Builder.addNeedPreInitWebView ignores its argument.
     */
    @Deprecated(message = "已废弃", replaceWith = ReplaceWith("该功能由webview缓存池实现"))
    @get:JvmName("needPreInitWebView")
    var needPreInitWebView = false
        private set

    /**
     * Leaves out extraAttrsMap and needPreInitWebView. It calls each setting's toString, so an
     * OfflineBundleSetting whose accessors throw makes this throw too.
     */
    override fun toString(): String {
        return """FusionSettingEngine(
*************** offlineBundleSetting=$offlineBundleSetting,
*************** bridgeSetting=$bridgeSetting, 
*************** resourceSetting=$resourceSetting,
*************** sFusionLogger=$sFusionLogger, 
*************** fusionBusinessSetting=$fusionBusinessSetting,
*************** httpRequestCaller=$httpRequestCaller, 
*************** openNewResourceIntercept=$openNewResourceIntercept
"""
    }

    /**
     * Every add* method and openNewResourceIntercept returns this same instance for chaining, and
     * a repeated call replaces the earlier value. Each setting that is never set keeps its
     * DEFAULT.
     */
    class Builder {

        internal var openNewResourceIntercept: Boolean = false

        internal var sFusionLogger: FusionLogger? = null

        internal var resourceSetting: ResourceSetting = ResourceSetting.DEFAULT

        internal var offlineBundleSetting: OfflineBundleSetting = OfflineBundleSetting.DEFAULT

        internal var bridgeSetting: BridgeSetting = BridgeSetting.DEFAULT

        internal var fusionBusinessSetting: FusionBusinessSetting = FusionBusinessSetting.DEFAULT

        /**
         * Evaluated once for each new Builder, so each Builder holds the result of its own
         * DEFAULT() call.
         */
        internal var httpRequestCaller: HttpRequestCaller = HttpRequestCaller.DEFAULT()

        internal var extraAttrsMap: MutableMap<String, Any> = HashMap<String, Any>()

        fun addResourceSetting(resourceSetting: ResourceSetting): Builder {
            this.resourceSetting = resourceSetting
            return this
        }

        fun addOfflineBundleSetting(offlineBundleSetting: OfflineBundleSetting): Builder {
            this.offlineBundleSetting = offlineBundleSetting
            return this
        }

        fun addBridgeSetting(bridgeSetting: BridgeSetting): Builder {
            this.bridgeSetting = bridgeSetting
            return this
        }

        fun addBusinessSetting(fusionBusinessSetting: FusionBusinessSetting): Builder {
            this.fusionBusinessSetting = fusionBusinessSetting
            return this
        }

        @Deprecated(message = "已废弃", replaceWith = ReplaceWith("该功能由webview缓存池实现"))
        fun addNeedPreInitWebView(needPreInitWebView: Boolean): Builder {
            return this
        }

        fun addFusionLogger(fusionLogger: FusionLogger): Builder {
            this.sFusionLogger = fusionLogger
            return this
        }

        fun addHttpRequestCaller(httpRequestCaller: HttpRequestCaller): Builder {
            this.httpRequestCaller = httpRequestCaller
            return this
        }

        fun openNewResourceIntercept(open: Boolean): Builder {
            this.openNewResourceIntercept = open
            return this
        }

        @Deprecated(message = "已废弃 仅为兼容旧版本", replaceWith = ReplaceWith("IWebIndicator"))
        fun addExtraAttr(key: String, value: Any): Builder {
            // A duplicate key replaces the earlier value.
            extraAttrsMap[key] = value
            return this
        }

        /**
         * May be called more than once. Each engine gets the Builder's values at that moment, but
         * all of them share the one extras map.
         */
        fun build() = FusionSettingEngine(this)
    }

    companion object {
        /**
         * Example: build { addBridgeSetting(b) } creates a fresh Builder, runs the block with it
         * as receiver, then builds. Any field the block does not set keeps its Builder default.
         */
        inline fun build(block: (Builder.() -> Unit)): FusionSettingEngine {
            val builder = Builder()
            block(builder)
            return builder.build()
        }

        /**
         * Built once from an untouched Builder. It has a null logger, every DEFAULT setting,
         * interception off and an empty extras map.
         */
        @JvmField
        val DEFAULT = Builder().build()
    }
}
