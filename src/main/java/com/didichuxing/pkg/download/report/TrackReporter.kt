/*
 * Builds tracking clients and the extra fields attached to their events. track creates a fresh
 * PTracker on every call from its own TrackConfig. The other functions add the xenv value from
 * DownloadMgr.pkgConfig to each report, plus the package type where one is given.
 */
package com.didichuxing.pkg.download.report

import android.text.TextUtils

import com.didi.crossplatform.track.PTracker
import com.didi.crossplatform.track.model.EngineItem
import com.didi.crossplatform.track.model.TrackConfig
import com.didichuxing.pkg.download.core.DownloadMgr

/**
 * 监控上报工具类
 */
internal object TrackReporter  {
    /**
     * 获取上报类实例变量
     */
    internal fun track(moduleName: String? = null, moduleVersion: String? = null,
              resource: String? = null): PTracker{
        val trackConfig = TrackConfig()
        trackConfig.sdkType = "Offline"
        trackConfig.sdkVersion = "1.4.0"
        // Null and empty arguments leave the matching config field at its default instead of
        // overwriting it; resource goes into pageUrl.
        if (!TextUtils.isEmpty(moduleName)) {
            trackConfig.moduleName = moduleName
        }
        if (!TextUtils.isEmpty(moduleVersion)) {
            trackConfig.moduleVersion = moduleVersion
        }
        if (!TextUtils.isEmpty(resource)) {
            trackConfig.pageUrl = resource
        }
        return PTracker(trackConfig)
    }

    /**
     * 给item拓展字段
     */
    internal fun getExtraMap(pkgType: String?): HashMap<String, Any> {
        val map = HashMap<String,Any>()
        if (!TextUtils.isEmpty(pkgType)) {
            // The !! cannot fail here because isEmpty is false only for a non-null, non-empty
            // string.
            map["o_pkgtype"] = pkgType!!
        }
        map["o_xenv"] = DownloadMgr.pkgConfig.xenv
        return map
    }

    /**
     * 上报非离线包通用引擎开始事件
     */
    internal fun trackNoPkgCommonEngineStart(track: PTracker, indicator: EngineItem.CommonIndicator) {
        // Unlike getExtraMap, these engine events carry only o_xenv and never o_pkgtype.
        val map = HashMap<String, Any>()
        map["o_xenv"] = DownloadMgr.pkgConfig.xenv
        track.trackCommonEngineStart(indicator, map)
    }

    /**
     * 上报非离线包通用引擎结束事件
     */
    internal fun trackNoPkgCommonEngineEnd(track: PTracker, indicator: EngineItem.CommonIndicator, success: Boolean,
                                  errorMsg: String = "", errorCode: Int = 0) {
        val map = HashMap<String, Any>()
        map["o_xenv"] = DownloadMgr.pkgConfig.xenv
        track.trackCommonEngineEnd(indicator, success, errorMsg, errorCode, map)
    }

}
