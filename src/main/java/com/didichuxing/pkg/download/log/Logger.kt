/*
 * Log output supplied by the host; e may be null.
 */
package com.didichuxing.pkg.download.log

/**
 * 宿主提供的日志输出
 */
interface Logger {
    fun log(msg: String, e: Throwable?)
}
