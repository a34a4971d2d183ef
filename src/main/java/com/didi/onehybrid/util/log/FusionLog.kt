/*
 * Sends all library log lines through one pluggable sink. Until init supplies a FusionLogger, each
 * message is built and then dropped.
 */
package com.didi.onehybrid.util.log

object FusionLog {

    private var fusionLogger: FusionLogger? = null

    fun init(fusionLogger: FusionLogger) {
        FusionLog.fusionLogger = fusionLogger
    }

    @JvmStatic
    fun log(tag: String = "", message: String = "") {
        logInternal(tag, message)
    }

    @JvmStatic
    fun log(message: String = "") {
        logInternal("", message)
    }

    private fun logInternal(tag: String = "", message: String = "") {
        val sb = StringBuilder()
        // The line reads "[ Fusion ] tag : message"; an empty tag leaves just the separator.
        sb.append("[ Fusion ] ").append(tag).append(" : ").append(message)
        if (fusionLogger != null) {
            fusionLogger!!.fusionLog(sb.toString())
        }
        sb.clear()
    }
}
