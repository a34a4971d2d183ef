/*
 * Routes the library's log messages through a replaceable Logger. init installs the caller's
 * Logger, or, when given null, a default that writes to Logcat only in debug builds. log forwards
 * each message to whichever Logger is installed.
 */
package com.didichuxing.pkg.download.log

import android.util.Log

import com.didichuxing.pkg.download.debug.DebugProperties

/**
 * 日志工具类
 */
internal object LogUtils {
    const val TAG = "PkgDowloadLog"

    /**
     * Stays null until init runs, so log calls made earlier are dropped.
     */
    var logger: Logger? = null

    /**
     * 初始化Log打印回调
     */
    fun init (logger: Logger?) {
        this.logger = logger ?: object : Logger {
            override fun log(msg: String, e: Throwable?) {
                if (e != null) {
                    if (DebugProperties.isApkInDebug) {
                        Log.e(TAG, msg, e)
                    }
                } else {
                    if (DebugProperties.isApkInDebug) {
                        Log.d(TAG, msg)
                    }
                }
            }
        }
    }

    /**
     * 向SD卡输出日志
     */
    fun logToSD(msg: String) {
        val action = LogWriter.Action(2)
        action.put("log", msg)
        action.send()
    }

    /**
     * 打印日志
     */
    fun log(msg: String, e: Throwable? = null) {
        logger?.log(msg, e)
    }

}
