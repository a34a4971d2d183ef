/*
 * Acts as a disk cache in the interceptor chain. A request with a non-empty key is first looked up
 * through DiskResourceCacheManager, and a hit is tagged DISK and returned. Otherwise the request
 * goes on through chain.proceed, and any non-null response is written to disk under the key before
 * it is returned.
 */
package com.didi.onehybrid.business.function.cache.resourceintercept

import com.didi.onehybrid.business.DISK
import com.didi.onehybrid.business.function.cache.WebResourceInterceptor
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource
import com.didi.onehybrid.util.log.FusionLog

class DiskCacheInterceptor : WebResourceInterceptor {
    private val TAG = "DiskCacheInterceptor"
    override fun intercept(chain: WebResourceInterceptor.Chain): ICacheWebResource? {
        val request = chain.request()
        val url = request.url?.toString() ?: ""
        val key = request.key

        if (!key.isNullOrEmpty()) {
            // Get From disk
            val cacheWebResource: ICacheWebResource? = DiskResourceCacheManager.getFormDisk(key)
            if (cacheWebResource != null) {
                // Only hits are tagged here; a response from further down keeps whatever source
                // the later interceptor set.
                cacheWebResource.setResourceFrom(DISK)
                FusionLog.log(TAG, "Disk cache is hit $url")
                return cacheWebResource
            }
        }
        val response = chain.proceed(request)
        if (null != response) {
            FusionLog.log(
                TAG, "Disk Cache put " + request.url?.toString() + " + key " + key + " "
            )
            DiskResourceCacheManager.cacheToDisk(key, response)
        }
        return response
    }
}
