package com.didi.onehybrid.resource

import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.business.function.cache.resourceintercept.DiskResourceCacheManager
import com.didi.onehybrid.model.FusionHttpRequest
import com.didi.onehybrid.util.FusionMimeTypeMap
import com.didi.onehybrid.util.getMD5Key
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * Resource cache of the older interception path: a resource comes from the disk cache, or is
 * fetched once with the page's request headers and then cached. Only resources with a known MIME
 * type are served.
 */
object FusionResourceManager {

    class FusionResource(val mimeType: String, val body: InputStream, val header: MutableMap<String, String>?)

    /**
     * caller makes the network request on a cache miss; null means the engine's HttpRequestCaller.
     */
    @JvmStatic
    fun getFusionResource(url: String, headers: Map<String, String>, caller: HttpRequestCaller?): FusionResource? {
        val mimeType = FusionMimeTypeMap.getMimeTypeFromUrl(url) ?: return null
        val key = url.getMD5Key()
        val cached = DiskResourceCacheManager.getFormDisk(key)
        if (cached != null) {
            val bytes = cached.getOriginBytes() ?: return null
            return FusionResource(mimeType, ByteArrayInputStream(bytes), cached.getResponseHeaders()?.toMutableMap())
        }
        val response = (caller ?: FusionEngine.getSettingEngine().httpRequestCaller())
            .callHttpRequest(FusionHttpRequest(url, headers)) ?: return null
        val bytes = response.origin ?: response.responseStream.readBytes()
        val resource = com.didi.onehybrid.business.function.cache.resource.CacheWebResource()
        resource.setStatusCodeAndReasonPhrase(response.responseCode, response.reasonPhrase ?: "OK")
        resource.setResponseHeaders(response.responseHeader)
        resource.setOriginBytes(bytes)
        DiskResourceCacheManager.cacheToDisk(key, resource)
        return FusionResource(mimeType, ByteArrayInputStream(bytes), response.responseHeader.toMutableMap())
    }
}
