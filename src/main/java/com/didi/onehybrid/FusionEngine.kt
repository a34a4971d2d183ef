package com.didi.onehybrid

import android.content.Context
import com.didi.onehybrid.api.delegate.AppRuntimeInfoDelegate
import com.didi.onehybrid.business.defaultimpl.CompatibleBusinessAgent
import com.didi.onehybrid.business.function.cache.resourceintercept.DiskResourceCacheManager
import com.didi.onehybrid.jsbridge.BridgeModuleController
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog

/**
 * The framework's global state: the app context, the settings given to init and the modules
 * exported to pages. Before init the default settings apply.
 */
object FusionEngine {

    private var appContext: Context? = null
    private var settingEngine: FusionSettingEngine = FusionSettingEngine.DEFAULT
    private var businessAgent: BusinessAgent? = null
    private val whiteHost: MutableSet<String> = LinkedHashSet()
    private val attrs: MutableMap<String, Any> = HashMap()
    private val appRuntimeInfoDelegates: MutableSet<AppRuntimeInfoDelegate> = LinkedHashSet()

    /**
     * Keeps the context and settings, routes the framework's log to the settings' logger, opens
     * the disk cache, takes over white hosts and extra attributes, and lets the offline setting
     * start its package manager.
     */
    @JvmStatic
    fun init(context: Context, settingEngine: FusionSettingEngine) {
        val app = context.applicationContext ?: context
        appContext = app
        this.settingEngine = settingEngine
        settingEngine.sFusionLogger()?.let { FusionLog.init(it) }
        DiskResourceCacheManager.init(app)
        whiteHost.clear()
        whiteHost.addAll(settingEngine.fusionBusinessSetting().getWhiteHost())
        attrs.putAll(settingEngine.extraAttrsMap)
        businessAgent = CompatibleBusinessAgent(settingEngine, app)
        // The no-arg form is where an offline setting starts its package manager (see
        // Gen2OfflineBundleSetting); nothing else calls it on the current resource path.
        @Suppress("DEPRECATION")
        settingEngine.offlineBundleSetting().isOfflineOpen()
        FusionLog.log("FusionEngine", "init")
    }

    /**
     * Pages reach the class's @JsInterface methods under this module name.
     */
    @JvmStatic
    fun export(exportName: String, moduleClass: Class<*>) {
        BridgeModuleController.export(exportName, moduleClass)
    }

    @JvmStatic
    fun getSettingEngine(): FusionSettingEngine = settingEngine

    @JvmStatic
    fun getAppContext(): Context? = appContext

    @JvmStatic
    fun getAttr(key: String): Any? = attrs[key]

    @JvmStatic
    fun getWhiteHost(): Set<String> = whiteHost

    @JvmStatic
    fun addAppRuntimeInfoDelegate(delegate: AppRuntimeInfoDelegate) {
        appRuntimeInfoDelegates.add(delegate)
    }

    @JvmStatic
    fun isDebugMode(): Boolean = Util.isApkDebug(appContext)

    /**
     * The legacy agent view of the settings.
     */
    @JvmStatic
    fun getBusinessAgent(): BusinessAgent {
        return businessAgent ?: CompatibleBusinessAgent(settingEngine, appContext).also { businessAgent = it }
    }
}
