/*
 * Starts the offline package manager and exports FKInternalModule to FusionEngine once per
 * process, and OfflineBundleInterceptor checks offlineBundleInitState before any lookup.
 */
package com.didi.onehybrid.offline

import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.offline.bridgemodule.FKInternalModule
import com.didi.onehybrid.util.log.FusionLog
import com.didichuxing.pkg.download.OfflinePkgMgr

object OfflineBundleInit {

    @Volatile
    private var isInit = false

    @JvmStatic
    fun init() {
        if (!isInit) {
            FusionLog.log("OfflineBundleInit","OfflinePkgMgr Init ...")
            OfflinePkgMgr.getInstance().init()
            FusionEngine.export("FKInternalModule", FKInternalModule::class.java)
            // The flag is set only after both steps finish, so if either throws, the next init
            // call tries again.
            isInit = true
        }
    }

    fun offlineBundleInitState() : Boolean{
        return isInit
    }
}
