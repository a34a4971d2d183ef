/*
 * Appends one line per Action to the log file: the time, then the action's type, then each
 * key=value in insertion order.
 */
package com.didichuxing.pkg.download.log

import com.didichuxing.pkg.download.core.DownloadMgr
import com.didichuxing.pkg.download.tools.FileUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日志写入文件：<外部存储 files 目录，没有时为内部 files 目录>/pkgdownload.log，每条一行
 */
internal object LogWriter {

    class Action(private val type: Int) {
        private val fields = LinkedHashMap<String, String>()

        /**
         * Returns the same Action so calls can be chained. A repeated key replaces the value but
         * keeps its first position.
         */
        fun put(key: String, value: String): Action {
            fields[key] = value
            return this
        }

        fun send() {
            val context = DownloadMgr.appContext
            // getExternalFilesDir returns null when external storage is unavailable, hence the
            // fallback.
            val dir = context.getExternalFilesDir(null) ?: context.filesDir
            // A new formatter is made on each send, since SimpleDateFormat is not thread-safe.
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            val line = StringBuilder("$time type=$type")
            for ((key, value) in fields) {
                line.append(' ').append(key).append('=').append(value)
            }
            line.append('\n')
            // Locking on LogWriter keeps lines from different threads from mixing. For example,
            // type 3 with put("k","v") adds "<time> type=3 k=v".
            synchronized(LogWriter) {
                FileUtils.write(line.toString(), File(dir, "pkgdownload.log"), true)
            }
        }
    }
}
