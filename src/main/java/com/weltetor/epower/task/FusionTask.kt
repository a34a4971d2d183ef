/*
 * Launch step that configures and starts the hybrid web engine on the main thread. It builds
 * engine settings with a log sink, a business agent and new resource interception. It adds an
 * offline-bundle rule only when a remote experiment flag allows it. It then initializes the engine
 * with the application context and finally exposes a bridge module to pages.
 */
package com.weltetor.epower.task

import android.util.Log
import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.FusionSettingEngine
import com.didi.onehybrid.offline.Gen2OfflineBundleSetting
import com.didi.onehybrid.util.log.FusionLogger
import com.didioil.biz_core.utils.UIUtils
import com.didioil.launcher.executor.Schedulers
import com.didioil.launcher.task.LaunchTask
import com.weltetor.epower.EnvSet
import com.weltetor.epower.hybrid.EpowerBusinessAgent
import com.weltetor.epower.hybrid.FusionModule
import com.weltetor.epower.utils.ApolloUtil

class FusionTask : LaunchTask() {
    override fun runOn(): Schedulers {
        return Schedulers.MAIN
    }

    override fun call() {
        val settingBuilder = FusionSettingEngine.Builder()
                .addFusionLogger(object : FusionLogger {
                    override fun fusionLog(logger: String) {
                        // Every engine message is written at error level under the fusionLog tag.
                        Log.e("fusionLog", logger)
                    }
                })
                .addBusinessSetting(EpowerBusinessAgent())
                .openNewResourceIntercept(true)
        // Offline bundles are configured only when the experiment value is exactly 1, with 0
        // passed as the fallback value.
        if (ApolloUtil.getApolloExperimentValue("xjhc_offlinebundle_config", "openofflinemode", 0) == 1) {
            settingBuilder.addOfflineBundleSetting(object : Gen2OfflineBundleSetting() {
                // Offline bundles only serve the H5 pages of the current server environment
                override fun isOfflineOpen(url: String): Boolean {
                    // Server mode 2 selects the pre-release host prefix, and every other mode uses
                    // the production prefix.
                    return if (EnvSet.getInstance().serverMode == 2) {
                        url.startsWith("https://pre.intra.service.example/h5/")
                    } else {
                        url.startsWith("https://www.service.example/h5/")
                    }
                }
            })
        }

        FusionEngine.init(UIUtils.getApp(), settingBuilder.build())


        // Registered after init, this exposes FusionModule to pages under the bridge name
        // DidiBridgeAdapter.
        FusionEngine.export(FusionModule.EXPORT_NAME, FusionModule::class.java)
    }
}
