/*
 * Runs update checks on the main thread: each trigger method posts a message whose obj names its
 * cause, and handleMessage hands that cause to DownloadService.getUpdates. Poll messages also
 * reschedule through pollPull, which forms a chain that stop ends by clearing the queue.
 */
package com.didichuxing.pkg.download.core

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.didichuxing.pkg.download.log.LogUtils

class DownloadHandler : Handler(Looper.getMainLooper()) {
    companion object {
        private const val PULL_WHAT = 100
        private const val PULL_WHAT_POLL = 101
        /**
         * Three minutes in milliseconds.
         */
        private const val INTERVAL = 3 * 60 * 1000L
        private const val EXTERNAL_CALL_UPDATE = "external_call_update"
        private const val INIT = "init"
        private const val POLL = "poll"
        private const val FRONT_END_SWITCH = "front_end_switch"
        private const val NET_SWITCH = "net_switch"
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            PULL_WHAT_POLL -> {
                if (msg.obj is String) {
                    updateConfig(msg.obj as String)
                    // Only poll messages reschedule; the one-shot triggers below use PULL_WHAT and
                    // run once.
                    pollPull()
                }
            }
            PULL_WHAT -> {
                if (msg.obj is String) {
                    updateConfig(msg.obj as String)
                }
            }
        }
    }

    private fun updateConfig(event: String) {
        LogUtils.log("DownloadHandler $event updateConfig")
        DownloadService.instance.getUpdates(event)
    }

    internal fun initPull() {
        val message = obtainMessage()
        message.what = PULL_WHAT
        message.obj = INIT
        sendMessage(message)
    }

    internal fun pollPull() {
        val message = obtainMessage()
        message.what = PULL_WHAT_POLL
        message.obj = POLL
        // pollInterval is in seconds, so 30 gives 30000 ms. Null, 0 or any negative other than -1
        // falls back to INTERVAL. With -1 nothing is posted, so the chain stops after this run.
        val interval = DownloadMgr.pkgConfig.pollInterval
        if (interval == null) {
            sendMessageDelayed(message, INTERVAL)
        } else if (interval > 0) {
            sendMessageDelayed(message, interval * 1000L)
        } else if (interval == -1) {
            //do nothing
        } else {
            sendMessageDelayed(message, INTERVAL)
        }

    }

    internal fun bgToFrontPull() {
        val message = obtainMessage()
        message.what = PULL_WHAT
        message.obj = FRONT_END_SWITCH
        sendMessage(message)
    }

    internal fun externalCallPull() {
        val message = obtainMessage()
        message.what = PULL_WHAT
        message.obj = EXTERNAL_CALL_UPDATE
        sendMessage(message)
    }

    internal fun stop() {
        // A null token removes every pending message, including the queued poll, so a later
        // pollPull is needed to resume polling.
        removeCallbacksAndMessages(null)
    }

}
