/*
 * Turns a throwable into text for logs.
 */
package com.didichuxing.pkg.download.log

import java.io.PrintWriter
import java.io.StringWriter

object CrashUtils {

    /**
     * 异常的完整堆栈（含 cause），以换行开头，便于接在日志后面
     */
    fun createCrashMessage(throwable: Throwable): String {
        val writer = StringWriter()
        // Closing the PrintWriter flushes the whole trace, causes included, into writer before it
        // is read.
        PrintWriter(writer).use { throwable.printStackTrace(it) }
        return "\n" + writer.toString()
    }
}
