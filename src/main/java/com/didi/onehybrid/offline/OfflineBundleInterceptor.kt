/*
 * Serves web requests from downloaded offline packages, using the decoded URL without its query as
 * the lookup key for OfflinePkgMgr. A hit becomes an in-memory CacheWebResource with offline
 * response headers. A miss, an empty URL or an uninitialised OfflineBundleInit passes the request
 * on to the next interceptor in the chain.
 */
package com.didi.onehybrid.offline

import com.didi.onehybrid.business.OFFLINE
import com.didi.onehybrid.business.function.cache.WebResourceInterceptor
import com.didi.onehybrid.business.function.cache.resource.CacheWebResource
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource
import com.didi.onehybrid.util.FusionMimeTypeMap
import com.didi.onehybrid.util.log.FusionLog
import com.didichuxing.pkg.download.OfflinePkgMgr
import java.io.InputStream
import java.net.URLDecoder

class OfflineBundleInterceptor : WebResourceInterceptor {
    private val TAG = "OfflineBundleInterceptor"

    override fun intercept(chain: WebResourceInterceptor.Chain): ICacheWebResource? {
        val cacheRequest = chain.request()
        val offlineUrl = cacheRequest.url?.toString() ?: ""
        var inputStream: InputStream? = null
        if (offlineUrl.isNotEmpty() && OfflineBundleInit.offlineBundleInitState()) {
            // A URL that does not decode (a "%" without two hex digits) is looked up as it is.
            val decodeUrl = try { URLDecoder.decode(offlineUrl, "UTF-8") } catch (e: IllegalArgumentException) { offlineUrl }
            val queryStart = decodeUrl.indexOf("?")
            val path = if (queryStart != -1) {
                decodeUrl.substring(0, queryStart)
            } else {
                offlineUrl
            }
            inputStream = OfflinePkgMgr.getInstance().getPkgOffline(path)
            FusionLog.log(TAG,"try get Offline bundle path:$path")
        } else {
            FusionLog.log(TAG,"url is empty or OfflineBundle is not init")
        }
        // A null stream means no package matched, so the chain continues as if this interceptor
        // were absent.
        return inputStream?.let {
            val interceptResult = CacheWebResource()
            interceptResult.encoding = "UTF-8"
            // The MIME type comes from the full original URL, not the stripped path.
            val mimeType = FusionMimeTypeMap.getMimeTypeFromUrl(offlineUrl)
            FusionLog.log(TAG, "request url mimeType is $mimeType")
            interceptResult.mimeType = mimeType
            // use closes the package stream once its bytes are read, so the whole file is held in
            // memory.
            interceptResult.originBytes = it.use { s -> s.readBytes() }
            // 1: served from the offline bundle
            interceptResult.resourceFrom = OFFLINE
            val responseHeader = HashMap<String, String>()
            responseHeader["fusion_source"] = "offline"
            responseHeader["Access-Control-Allow-Origin"] = "*"
            interceptResult.responseHeaders = responseHeader
            FusionLog.log(TAG, "offline bundle hit  $offlineUrl")
            interceptResult
        } ?: chain.proceed(cacheRequest)
    }
}
