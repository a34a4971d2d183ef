/*
 * Converts navigation timing that page script reports into phase durations on the shared render
 * info and sends a tracking event. It then adds first contentful paint, the offline status and
 * container timestamps to the raw timing JSON and posts it through the setting supervisor. The
 * offline hit counter and the extras map on FusionRuntimeInfo are read here and reset after
 * posting, so each report covers only what accumulated since the previous one. Any exception,
 * including malformed JSON, is caught and printed, so nothing is thrown back to the page.
 */
package com.didi.onehybrid.internalmodules

import android.webkit.JavascriptInterface

import com.didi.onehybrid.business.setting.FusionSettingSupervisor
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.model.RenderInfo
import com.didi.onehybrid.util.trackEvent
import com.didi.onehybrid.util.log.FusionLog

import org.json.JSONArray
import org.json.JSONObject

class PerformanceModule(private val fusionRuntimeInfo: FusionRuntimeInfo, private val fusionSettingSupervisor: FusionSettingSupervisor) {

    private val TAG = "PerformanceModule"

    /**
     * result must be a JSON object of timing fields, and fcp a JSON array whose first element's
     * startTime becomes fcp_t; timeOrigin is copied into the posted JSON unchanged.
     */
    @JavascriptInterface
    fun sendPerformance(url: String, result: String, fcp: String, timeOrigin: Long) {
        FusionLog.log(TAG, "url is  $url")
        try {
            val resultJson = JSONObject(result)
            FusionLog.log(TAG, "$resultJson")
            val renderInfo: RenderInfo = fusionRuntimeInfo.renderInfo
            // Each duration is the end timestamp minus the start timestamp; optLong yields 0 for a
            // missing key. For example, domainLookupStart 1050 and navigationStart 1000 give
            // lookupTime 50.
            renderInfo.lookupTime = resultJson.optLong("domainLookupStart") - resultJson.optLong("navigationStart")
            renderInfo.dnsTime = resultJson.optLong("domainLookupEnd") - resultJson.optLong("domainLookupStart")
            renderInfo.tcpTime = resultJson.optLong("connectEnd") - resultJson.optLong("connectStart")
            renderInfo.requestTime = resultJson.optLong("responseStart") - resultJson.optLong("requestStart")
            renderInfo.responseTime = resultJson.optLong("responseEnd") - resultJson.optLong("responseStart")
            renderInfo.domLoadTime = resultJson.optLong("domInteractive") - resultJson.optLong("responseEnd")
            renderInfo.jsTime = resultJson.optLong("domContentLoadedEventEnd") - resultJson.optLong("domInteractive")
            renderInfo.resLoadTime = resultJson.optLong("loadEventStart") - resultJson.optLong("domContentLoadedEventEnd")
            // firstScreenTime is measured from navigationStart, while loadFinishTime below is
            // measured from fetchStart.
            renderInfo.firstScreenTime = resultJson.optLong("domContentLoadedEventEnd") - resultJson.optLong("navigationStart")
            renderInfo.loadFinishTime = resultJson.optLong("loadEventStart") - resultJson.optLong("fetchStart")
            val itemArgs: MutableMap<String, Any> = HashMap()
            itemArgs["fk_url"] = url
            //判断当前页面是否命中离线包和是否开启离线包
            val enableOffline = fusionSettingSupervisor.hitWhiteUrl(url)
            // The offline code is 1 when the URL is white-listed and at least one offline hit was
            // counted, 2 when it is white-listed with no hits, and 0 when it is not white-listed.
            val offline = if (enableOffline && fusionRuntimeInfo.offlineHitCount.get() > 0) {
                1
            } else if (enableOffline && fusionRuntimeInfo.offlineHitCount.get() <= 0) {
                2
            } else {
                0
            }
            itemArgs["fk_is_offline"] = offline
            itemArgs["fk_load_total"] = renderInfo.loadFinishTime()
            // The redirect and cache spans are computed straight from the JSON and are not stored
            // on renderInfo; fk_cache runs from fetchStart to domainLookupStart.
            itemArgs["fk_redirect"] = resultJson.optLong("redirectEnd")- resultJson.optLong("redirectStart")
            itemArgs["fk_cache"] = resultJson.optLong("domainLookupStart") - resultJson.optLong("fetchStart")
            itemArgs["fk_dns"] = renderInfo.dnsTime()
            itemArgs["fk_tcp"] = renderInfo.tcpTime()
            itemArgs["fk_first_byte"] = renderInfo.requestTime()
            itemArgs["fk_response"] = renderInfo.responseTime()
            itemArgs["fk_dom_total"] = resultJson.optLong("domComplete") - resultJson.optLong("domLoading")
            itemArgs["fk_load_event"] = resultJson.optLong("loadEventEnd") - resultJson.optLong("loadEventStart")
            itemArgs["fk_hit_count"] = fusionRuntimeInfo.offlineHitCount.get()
            FusionLog.log(TAG, "track args $itemArgs")
            trackEvent("tech_fusion_web_performace", itemArgs)

            // An empty fcp array gives fcp_t -1. A malformed fcp throws after the tracking event
            // has already been sent, so the post and the counter resets below are skipped.
            val jsonArray = JSONArray(fcp)
            val firstJson = jsonArray.optJSONObject(0)
            resultJson.put("fcp_t", firstJson?.optLong("startTime", -1) ?: -1L)
            resultJson.put("is_offline", offline)
            resultJson.put("hit_count", fusionRuntimeInfo.offlineHitCount.get())
            resultJson.put("timeOrigin", timeOrigin)
            resultJson.put("pageOnCreateTime", fusionRuntimeInfo.renderInfo.pageOnCreateTime())
            resultJson.put("webviewCreateTime", fusionRuntimeInfo.renderInfo.webviewCreateTime())
            resultJson.put("assemblerInitTime", fusionRuntimeInfo.renderInfo.assemblerInitTime())
            resultJson.put("wv_init_start_t", fusionRuntimeInfo.renderInfo.initializerStartTimeStamp())
            resultJson.put("wv_loadrequest_start_t", fusionRuntimeInfo.renderInfo.loadUrlTimeStamp())
            // Extras are written last, so an extra with the same key replaces a timing field.
            val iterator = fusionRuntimeInfo.mExtras.entries.iterator()
            while (iterator.hasNext()) {
                val extra = iterator.next()
                resultJson.put(extra.key, extra.value)
            }
            fusionSettingSupervisor.postPerformanceInfo(url, resultJson)
            // The reset happens only after posting, so the next page's report starts from zero
            // hits and no extras.
            fusionRuntimeInfo.mExtras.clear()
            fusionRuntimeInfo.offlineHitCount.set(0)
            FusionLog.log(TAG, "${fusionRuntimeInfo.renderInfo} offline is $offline")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
