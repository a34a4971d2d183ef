/*
 * Serves web resources from the in-memory ActiveLruCacheManager ahead of the rest of the chain. A
 * hit is tagged ACTIVE and returned at once. On a miss the request goes on through chain.proceed,
 * and a non-null result is stored under the request key so later requests for that key hit. A
 * request with an empty key skips both the lookup and the store.
 */
package com.didi.onehybrid.business.function.cache.resourceintercept

import com.didi.onehybrid.business.ACTIVE
import com.didi.onehybrid.business.function.cache.WebResourceInterceptor
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource
import com.didi.onehybrid.util.log.FusionLog

class ActiveCacheInterceptor : WebResourceInterceptor {
    private val TAG = "ActiveCacheInterceptor"
    override fun intercept(chain: WebResourceInterceptor.Chain): ICacheWebResource? {
        val request = chain.request()
        val url = request.url?.toString()
        val key = request.key
        if (key.isNotEmpty()) {
            // Activate cache
            val cacheWebResource: ICacheWebResource? = ActiveLruCacheManager.get(key)
            if (cacheWebResource != null) {
                FusionLog.log(TAG, "Activate cache is hit " + url)
                // The cached instance itself is returned, so the ACTIVE tag is set on the object
                // the cache still holds.
                cacheWebResource.setResourceFrom(ACTIVE)
                return cacheWebResource
            }
        }
        val response = chain.proceed(request)
        if (key.isNotEmpty() && response != null) {
            FusionLog.log(TAG, "Activate cache put " + url)
            ActiveLruCacheManager.put(key, response)
        }
        return response
    }
}
