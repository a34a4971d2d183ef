/*
 * Assembles a hybrid web page from parts. The nested Builder collects the parts, and the
 * WebAssembler constructor fills each missing one with a default and exports the page modules.
 * Only when a web view factory is given does it go further: it creates the web view, injects the
 * JavaScript interfaces, binds one chain of function items to both clients, wraps the view with
 * its progress indicator and attaches the result to the parent and the lifecycle. Without a
 * factory the web view, the wrapper and the chain stay null, so loadUrl and addWebParentLayout
 * then change nothing on screen. Timings of the construction are written into the shared runtime
 * info.
 */
package com.didi.onehybrid.business.assemble

import android.app.Activity
import android.content.MutableContextWrapper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import com.didi.onehybrid.BaseHybridModule
import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.api.IWebIndicator
import com.didi.onehybrid.api.core.IWebChromeClient
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.core.IWebViewClient
import com.didi.onehybrid.api.factory.IWebViewFactory
import com.didi.onehybrid.business.core.MixWebChromeClient
import com.didi.onehybrid.business.core.MixWebViewClient
import com.didi.onehybrid.business.defaultimpl.DefaultUpdateUIHandler
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.business.function.OthersItem
import com.didi.onehybrid.business.function.cache.ResourceCacheItem
import com.didi.onehybrid.business.function.cache.resourceintercept.ResourceInterceptItem
import com.didi.onehybrid.business.function.error.ErrorViewItem
import com.didi.onehybrid.business.function.jsbridge.BridgeItem
import com.didi.onehybrid.business.function.offline.OfflineBundleItem
import com.didi.onehybrid.business.function.safety.SafetyCheckItem
import com.didi.onehybrid.business.function.scheme.SchemeItem
import com.didi.onehybrid.business.indicator.DefaultWebIndicator
import com.didi.onehybrid.business.lifecycle.FusionLifeCycleObserver
import com.didi.onehybrid.business.setting.FusionSettingSupervisor
import com.didi.onehybrid.business.setting.RegionBridgeSetting
import com.didi.onehybrid.business.setting.RegionBusinessSetting
import com.didi.onehybrid.business.setting.RegionOfflineBundleSetting
import com.didi.onehybrid.business.setting.RegionResourceSetting
import com.didi.onehybrid.container.UpdateUIHandler
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.internalmodules.PerformanceModule
import com.didi.onehybrid.internalmodules.WhiteModule
import com.didi.onehybrid.jsbridge.BridgeModuleController
import com.didi.onehybrid.jsbridge.IBridgeInvoker
import com.didi.onehybrid.jsbridge.WebViewJavascriptBridge
import com.didi.onehybrid.util.appendUA
import com.didi.onehybrid.util.WhiteCheckUtil
import com.didi.onehybrid.util.log.FusionLog

import java.util.HashMap

/**
 * @Description 组装组件，将所有组件组合在一起，将核心逻辑建立起来
 */
class WebAssembler(builder: Builder) {

    /**
     * Log tag used by buildFunctionItem when it reports a missing bridge invoker.
     */
    private val TAG = "WebAssembler"

    /**
     * The constructor writes its timings into this instance, and the same object is handed to
     * WhiteModule, PerformanceModule, BridgeItem, ErrorViewItem, OthersItem and the offline and
     * cache items.
     */
    val fusionRuntimeInfo: FusionRuntimeInfo//统计项
    val activity: Activity
    val webParent: ViewGroup?
    val lifecycleOwner: LifecycleOwner?
    val webLayoutParam: ViewGroup.LayoutParams
    /**
     * When this is null the whole web view setup in init is skipped.
     */
    val webViewFactory: IWebViewFactory?//可选项
    val mUiHandler: UpdateUIHandler
    val offlineBundleSetting: RegionOfflineBundleSetting?//可选项
    val resourceSetting: RegionResourceSetting?//可选项
    val fusionBusinessSetting: RegionBusinessSetting?//可选项
    val bridgeSetting: RegionBridgeSetting?//可选项
    val closeInterceptRemind: Boolean
    /**
     * Keyed by the module class's simple name, as filled by Builder.addPageModule; this is the
     * same map object the builder holds.
     */
    private val hybridModules: HashMap<String, Class<*>>
    val webInitializer: WebViewInitializer
    val webChromeClient: IWebChromeClient
    val webViewClient: IWebViewClient
    val progressBarColor: Int
    val webIndicator: IWebIndicator
    val fusionSettingSupervisor: FusionSettingSupervisor
    /**
     * Set only inside the factory branch of init, from webInitializer.init, and read by others
     * through the webView getter.
     */
    private var _webView: IWebView? = null
    /**
     * Created in init before buildFunctionItem runs, so BridgeItem and the web view share one
     * bridge.
     */
    private var mIBridgeInvoker: IBridgeInvoker? = null

    /**
     * Frame holding the web view and the indicator; stays null without a factory.
     */
    private var webWrapper: FrameLayout? = null
    /**
     * Head of the function chain, which is always the SchemeItem; null when no factory was given.
     */
    var headerFunctionItem: FunctionItem? = null
        private set

    val webView: IWebView?
        get() = _webView

    init {
        // A caller-supplied runtime info is reused, so this page's timings land in the caller's
        // object.
        fusionRuntimeInfo = if (builder.fusionRuntimeInfo == null) FusionRuntimeInfo()
        else builder.fusionRuntimeInfo!!
        this.activity = builder.activity
        this.webParent = builder.webParent
        this.lifecycleOwner = builder.lifecycleOwner
        // Without explicit parameters the wrapper fills its parent in both directions.
        this.webLayoutParam = if (builder.webLayoutParam == null) ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ) else builder.webLayoutParam!!
        this.webViewFactory = builder.webViewFactory
        this.mUiHandler = builder.mUiHandler
        this.offlineBundleSetting = builder.offlineBundleSetting
        this.resourceSetting = builder.resourceSetting
        this.fusionBusinessSetting = builder.fusionBusinessSetting
        this.bridgeSetting = builder.bridgeSetting
        this.closeInterceptRemind = builder.closeInterceptRemind
        this.hybridModules = builder.hybridModules

        // uptimeMillis is used to measure durations, while currentTimeMillis gives the absolute
        // start stamp stored at the end of init.
        val initializerStartTime = SystemClock.uptimeMillis()
        //Start InitializerStartTimeStamp
        val initializerStartTimeStamp = System.currentTimeMillis()

        //初始化webViewNew的Settings
        this.webInitializer =
            if (builder.webSettingInitializer != null) builder.webSettingInitializer!!
            else WebViewInitializer(activity)
        // Defaults are the Mix clients; any client supplied by the caller must also extend them,
        // or the type checks further down throw.
        this.webChromeClient = if (builder.webChromeClient != null) builder.webChromeClient!!
        else MixWebChromeClient()

        this.webViewClient = if (builder.webViewClient != null)
            builder.webViewClient!!
        else
            MixWebViewClient()

        //progressBarColor的设置逻辑
        var progressBarColorValue = builder.progressBarColor
        val engineProgressBarColor = FusionEngine.getAttr("progressbar_color")
        // The builder's default value acts as "not set". Only when the caller left it unchanged,
        // and the engine attribute exists and is an Int, does the engine value win. For example,
        // after setDefaultIndicatorColor(0) the value stays 0 whatever the engine holds, and
        // passing exactly the default value counts as unset.
        if (builder.progressBarColor == -0x36ead && engineProgressBarColor != null && engineProgressBarColor is Int) {
            progressBarColorValue = engineProgressBarColor
        }
        this.progressBarColor = progressBarColorValue

        //进度条的设置
        var indicator: IWebIndicator? = builder.webIndicator
        // A caller's indicator is used as is, while one taken from the shared pool is
        // re-initialised with this page's color.
        if (indicator == null) {
            indicator = DefaultWebIndicator.indicatorPool.acquire()
            indicator?.let { it.init(progressBarColor) }
        }
        // The pool can return null, so a new horizontal indicator is created around a
        // MutableContextWrapper of the activity, a wrapper whose base context can be swapped
        // through setBaseContext.
        if (indicator == null) {
            val mutableContextWrapper = MutableContextWrapper(activity)
            indicator = DefaultWebIndicator(
                    mutableContextWrapper, null,
                    android.R.attr.progressBarStyleHorizontal
            )
            indicator.init(progressBarColor)
        }
        this.webIndicator = indicator

        //配置supervisor,负责所有业务的对外输入
        fusionSettingSupervisor = FusionSettingSupervisor(
                resourceSetting,
                fusionBusinessSetting,
                offlineBundleSetting,
                bridgeSetting
        )

        //导出页面注册的module
        if (!hybridModules.isEmpty()) {
            // Modules are exported to BridgeModuleController even when no web view is built.
            for ((key, value) in hybridModules) {
                BridgeModuleController.exportPageModule(key, value)
            }
        }
        // The supervisor constructor takes only the four region settings, so this flag is copied
        // in afterwards.
        fusionSettingSupervisor.closeInterceptRemind = closeInterceptRemind

        webViewFactory?.let {
            //初始化webViewNew
            val startWebView = SystemClock.uptimeMillis()
            // The indicator is passed in together with both clients; the result may be null, which
            // the calls below tolerate through safe calls.
            this._webView = webInitializer.init(
                    it, webViewClient, webChromeClient, webIndicator
            )
            //add白名单
            if (_webView != null) {
                // Exposed to page scripts as "whiteCheck". The two extra-data entries let other
                // code fetch this assembler and a white-list checker from the web view by key.
                _webView?.addJavascriptInterface(
                        WhiteModule(_webView!!, fusionRuntimeInfo), "whiteCheck"
                )
                _webView?.setExtraData("webAssembler", this)
                _webView?.setExtraData("whiteChecker", WhiteCheckUtil())
            }
            // This duration also covers the white-check injection above, not only web view
            // creation.
            fusionRuntimeInfo.renderInfo.webviewCreateTime =
                    SystemClock.uptimeMillis() - startWebView

            //设置JavaScriptBridge
            mIBridgeInvoker = WebViewJavascriptBridge(this)
            //接着jsBridge的处理
            _webView?.setUpdateUIHandler(mUiHandler)
            // If the web view is null, the bridge is still created but attached to nothing.
            mIBridgeInvoker?.let {
                _webView?.setBridgeInvoker(it)
            }

            //init业务UA
            val businessUA = fusionSettingSupervisor.getBusinessUA() + " FusionKit/2.0.0"
            //修复ua信息
            _webView?.let { it.appendUA(businessUA) }

            //performance注入
            _webView?.addJavascriptInterface(
                    PerformanceModule(
                            fusionRuntimeInfo, fusionSettingSupervisor
                    ),
                    "andfusion"
            )

            //负责模块间通信的链构造
            val functionItem = buildFunctionItem()

            // Both clients receive the same chain. A client that is not a Mix subclass makes the
            // constructor throw a RuntimeException after the web view already exists. The smart
            // cast works because webViewClient is a val.
            if (this.webViewClient is MixWebViewClient) {
                this.webViewClient.bind(functionItem)
            } else {
                throw RuntimeException("you set WebViewClient is not subclass of MixWebViewClient !!!")
            }

            if (this.webChromeClient is MixWebChromeClient) {
                this.webChromeClient.bind(functionItem)
            } else {
                throw RuntimeException("you set WebChromeClient is not subclass of MixWebChromeClient !!!")
            }
            // Published only after both bindings succeeded.
            headerFunctionItem = functionItem

            //帮助webView和indicator层次
            webWrapper = buildWrapper(_webView)

            // Without a parent here, the wrapper can be attached later through addWebParentLayout.
            webParent?.run {
                addView(webWrapper, webLayoutParam)
            }

            //生命周期控制器
            lifecycleOwner?.run {
                // The observer receives the whole assembler. Owners added later through
                // addLifecycleOwner are registered only if none was given here.
                lifecycle?.addObserver(FusionLifeCycleObserver(this@WebAssembler))
            }
        }

        //记录总时间
        fusionRuntimeInfo.renderInfo.assemblerInitTime =
                SystemClock.uptimeMillis() - initializerStartTime
        fusionRuntimeInfo.renderInfo.initializerStartTimeStamp = initializerStartTimeStamp
    }

    /**
     * With a null web view an empty frame is returned. Otherwise the web view goes in first and
     * the indicator second, so the indicator is drawn above it; the indicator starts hidden.
     */
    private fun buildWrapper(webView: IWebView?): FrameLayout {
        val frameLayout = FrameLayout(activity)
        if (webView == null) {
            return frameLayout
        } else {
            frameLayout.addView(
                    webView.view,
                    ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            )
            frameLayout.addView(webIndicator.view, webIndicator.viewLayoutParam)
            webIndicator.setVisibility(View.GONE)
            return frameLayout
        }

    }

    /**
     * Builds a one-way chain and returns its head. With resource interception on it runs scheme,
     * safety check, bridge, resource intercept, error view, others (six items); with it off it
     * runs scheme, safety check, bridge, offline bundle, resource cache, error view, others (seven
     * items).
     */
    private fun buildFunctionItem(): FunctionItem {
        //这里必须要有序，否则可能会有错误
        val schemeItem = SchemeItem()
        val safetyCheckItem = SafetyCheckItem(fusionSettingSupervisor)
        // This happens only if the chain is built before mIBridgeInvoker is set. BridgeItem then
        // gets a second, separate bridge that is never attached to the web view.
        if (mIBridgeInvoker == null) {
            FusionLog.log(TAG, "Waring : ****************** mIBridgeInvoker is null ******************")
        }
        val bridgeItem = BridgeItem(
                (if (mIBridgeInvoker == null) WebViewJavascriptBridge(this) else mIBridgeInvoker)!!,
                fusionSettingSupervisor,
                fusionRuntimeInfo
        )
        val errorViewItem = ErrorViewItem(_webView, webIndicator, fusionRuntimeInfo)
        val othersItem = OthersItem(fusionSettingSupervisor, fusionRuntimeInfo)
        // An engine-wide switch: the intercept item replaces both the offline bundle and the cache
        // item.
        val resourceInterceptOpen = FusionEngine.getSettingEngine().openResourceIntercept()

        schemeItem.next(safetyCheckItem)
        safetyCheckItem.next(bridgeItem)
        if (resourceInterceptOpen) {
            //加入了资源拦截功能
            val resourceInterceptItem = ResourceInterceptItem(fusionSettingSupervisor, fusionRuntimeInfo)
            bridgeItem.next(resourceInterceptItem)
            resourceInterceptItem.next(errorViewItem)
        } else {
            val offlineBundleItem = OfflineBundleItem(fusionSettingSupervisor, fusionRuntimeInfo)
            val resourceCacheItem = ResourceCacheItem(fusionSettingSupervisor, fusionRuntimeInfo)
            bridgeItem.next(offlineBundleItem)
            offlineBundleItem.next(resourceCacheItem)
            resourceCacheItem.next(errorViewItem)
        }
        // Every branch joins again at the error view, and OthersItem is always the tail.
        errorViewItem.next(othersItem)
        return schemeItem
    }

    /**
     * Does nothing before a wrapper exists. The wrapper must not already have a parent, because
     * Android rejects adding a view that is attached elsewhere, for example one already added to
     * the builder's parent in init.
     */
    fun addWebParentLayout(webParent: ViewGroup, webLayoutParam: ViewGroup.LayoutParams) {
        if (webWrapper != null) {
            webParent.addView(webWrapper, webLayoutParam)
        }
    }

    /**
     * Registers the observer only when no owner came from the builder. If the builder's owner was
     * set but no factory was given, this call therefore registers nothing.
     */
    fun addLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        if (this.lifecycleOwner == null) {
            lifecycleOwner.lifecycle.addObserver(FusionLifeCycleObserver(this))
        }
    }

    fun loadUrl(url: String) {
        // A native load passes no shouldOverrideUrlLoading, where OthersItem decides offline
        // mode for navigations, so it is decided here for the first page.
        fusionSettingSupervisor.setOfflineOpen(fusionSettingSupervisor.hitWhiteUrl(url))
        // Without a web view only the offline flag above is updated.
        if (_webView != null)
            _webView?.loadUrl(url)
    }

    /**
     * Only the activity is required. Every setter returns this builder for chaining, and each
     * build call creates a new assembler that shares this builder's module map.
     */
    class Builder(val activity: Activity) {
        internal var webViewFactory: IWebViewFactory? = null
        internal var lifecycleOwner: LifecycleOwner? = null
        internal var webParent: ViewGroup? = null
        internal var webLayoutParam: ViewGroup.LayoutParams? = null
        internal var webIndicator: IWebIndicator? = null
        internal var fusionRuntimeInfo: FusionRuntimeInfo? = null
        internal var webChromeClient: IWebChromeClient? = null
        internal var webViewClient: IWebViewClient? = null
        internal var webSettingInitializer: WebViewInitializer? = null
        /**
         * The sentinel compared in init: while the value stays unchanged, an engine
         * "progressbar_color" Int may replace it.
         */
        internal var progressBarColor: Int = -0x36ead
        internal var fusionBusinessSetting: RegionBusinessSetting? = null
        internal var bridgeSetting: RegionBridgeSetting? = null
        internal var resourceSetting: RegionResourceSetting? = null
        internal var offlineBundleSetting: RegionOfflineBundleSetting? = null
        /**
         * Used unless addUIHandler replaces it; init passes it to the web view.
         */
        internal var mUiHandler: UpdateUIHandler = DefaultUpdateUIHandler()
        internal var closeInterceptRemind = false
        internal val hybridModules = HashMap<String, Class<*>>()

        fun addLifecycleOwner(lifecycleOwner: LifecycleOwner): Builder {
            this.lifecycleOwner = lifecycleOwner
            return this
        }

        fun addWebViewFactory(webViewFactory: IWebViewFactory): Builder {
            this.webViewFactory = webViewFactory
            return this
        }

        /**
         * The parent and its layout parameters are always set together, and both are used in init
         * only when a factory was given.
         */
        fun addParentLayout(webParent: ViewGroup, webLayoutParam: ViewGroup.LayoutParams): Builder {
            this.webParent = webParent
            this.webLayoutParam = webLayoutParam
            return this
        }

        fun addWebIndicator(webIndicator: IWebIndicator): Builder {
            this.webIndicator = webIndicator
            return this
        }

        fun addRuntimeInfo(runtimeInfo: FusionRuntimeInfo): Builder {
            this.fusionRuntimeInfo = runtimeInfo
            return this
        }

        fun addWebChromeClient(webChromeClient: IWebChromeClient): Builder {
            this.webChromeClient = webChromeClient
            return this
        }

        fun addWebViewClient(webViewClient: IWebViewClient): Builder {
            this.webViewClient = webViewClient
            return this
        }

        /**
         * Any value other than the default disables the engine override in init.
         */
        fun setDefaultIndicatorColor(progressBarColor: Int): Builder {
            this.progressBarColor = progressBarColor
            return this
        }

        fun addWebViewInitializer(initializer: WebViewInitializer): Builder {
            this.webSettingInitializer = initializer
            return this
        }

        fun addRegionBusinessSetting(setting: RegionBusinessSetting): Builder {
            this.fusionBusinessSetting = setting
            return this
        }

        fun addRegionBridgeSetting(setting: RegionBridgeSetting): Builder {
            this.bridgeSetting = setting
            return this
        }

        fun addRegionResourceSetting(setting: RegionResourceSetting): Builder {
            this.resourceSetting = setting
            return this
        }

        fun addRegionOfflineBundleSetting(setting: RegionOfflineBundleSetting): Builder {
            this.offlineBundleSetting = setting
            return this
        }

        fun addUIHandler(uiHandler: UpdateUIHandler): Builder {
            this.mUiHandler = uiHandler
            return this
        }

        fun setCloseInterceptRemind(closeInterceptRemind: Boolean): Builder {
            this.closeInterceptRemind = closeInterceptRemind
            return this
        }

        fun <T : BaseHybridModule> addPageModule(hybridModule: Class<T>): Builder {
            // Two module classes with the same simple name from different packages collide here,
            // and the later call replaces the earlier one.
            hybridModules[hybridModule.simpleName] = hybridModule
            return this
        }

        fun build(): WebAssembler {
            // All defaults are resolved in the WebAssembler constructor, not here.
            return WebAssembler(this)
        }
    }

}
