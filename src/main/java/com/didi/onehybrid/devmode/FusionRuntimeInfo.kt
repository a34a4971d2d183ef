package com.didi.onehybrid.devmode

import com.didi.onehybrid.business.OFFLINE
import com.didi.onehybrid.jsbridge.InvokeMessage
import com.didi.onehybrid.model.RenderInfo
import java.util.concurrent.atomic.AtomicInteger

/**
 * What happened on one page: its timings, where each resource came from and every bridge call,
 * with the errors and callbacks that followed.
 */
class FusionRuntimeInfo {

    val renderInfo = RenderInfo()

    /**
     * Values the business adds for the performance report (behavior_id, launch_state, ...).
     */
    val mExtras: MutableMap<String, Any> = HashMap()

    /**
     * Resources served from an offline package since the last report.
     */
    val offlineHitCount = AtomicInteger(0)

    val reqUrls: MutableList<String> = ArrayList()
    val fileCacheUrls: MutableList<String> = ArrayList()
    val cdnUrls: MutableList<String> = ArrayList()

    /**
     * Resource url to its source: 1 offline, 2 disk, 3 http, 4 other, 5 memory.
     */
    val resFrom: MutableMap<String, Int> = LinkedHashMap()
    val rejectBridgeUrls: MutableList<String> = ArrayList()

    /**
     * Bridge calls by trace id, with what came of each.
     */
    val bridgeInvokes: MutableMap<String, String> = LinkedHashMap()
    val bridgeExceptions: MutableMap<String, String> = LinkedHashMap()
    val bridgeCallbacks: MutableMap<String, MutableList<String>> = LinkedHashMap()

    fun recordReqUrl(url: String) {
        reqUrls.add(url)
        renderInfo.reqUrl = url
    }

    fun clearResRecord() {
        fileCacheUrls.clear()
        cdnUrls.clear()
        resFrom.clear()
    }

    fun addFileCacheUrl(url: String) {
        fileCacheUrls.add(url)
    }

    fun addCdnUrl(url: String) {
        cdnUrls.add(url)
    }

    fun addResFrom(url: String?, source: Int) {
        if (url == null) {
            return
        }
        resFrom[url] = source
        if (source == OFFLINE) {
            offlineHitCount.incrementAndGet()
        }
    }

    fun recordRejectBridgeUrl(url: String) {
        rejectBridgeUrls.add(url)
    }

    fun recordBridgeInvoke(invokeMessage: InvokeMessage) {
        bridgeInvokes[invokeMessage.traceId() ?: ""] = invokeMessage.toString()
    }

    fun recordBridgeException(traceId: String?, code: String) {
        bridgeExceptions[traceId ?: ""] = code
    }

    fun recordBridgeCallback(traceId: String, callback: String) {
        bridgeCallbacks.getOrPut(traceId) { ArrayList() }.add(callback)
    }
}
