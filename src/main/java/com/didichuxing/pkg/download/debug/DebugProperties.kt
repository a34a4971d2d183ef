/*
 * Debug switches read from preferences and honoured only in a debuggable build.
 */
package com.didichuxing.pkg.download.debug

import android.content.Context
import android.content.pm.ApplicationInfo

import com.didichuxing.pkg.download.core.DownloadMgr

/**
 * 调试开关。只在可调试的包里生效，取自 SharedPreferences "pkgdownload_debug"（调试页
 * com.didichuxing.pkg.debug.DebugActivity 写入）：remote_mode 为 true 时强制走线上资源；
 * env 选择更新接口的默认域名，2 为 dev，1 为 pre，其余为线上。
 */
internal object DebugProperties {

    /**
     * Read from the app's flags on each access, so DownloadMgr.appContext must be set first.
     */
    val isApkInDebug: Boolean
        get() = (DownloadMgr.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    fun getRemoteMode(): Boolean {
        // In a release build the preferences are never read and the result is false.
        return isApkInDebug && prefs().getBoolean("remote_mode", false)
    }

    fun getEnv(): Int {
        // A release build always gets 0.
        return if (isApkInDebug) prefs().getInt("env", 0) else 0
    }

    private fun prefs() = DownloadMgr.appContext.getSharedPreferences("pkgdownload_debug", Context.MODE_PRIVATE)
}
