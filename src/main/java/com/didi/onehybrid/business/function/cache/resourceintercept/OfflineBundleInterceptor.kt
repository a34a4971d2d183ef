package com.didi.onehybrid.business.function.cache.resourceintercept

import com.didi.onehybrid.business.function.cache.WebResourceInterceptor
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource

/**
 * Serves nothing from offline bundles; every request is passed on down the chain.
 */
class OfflineBundleInterceptor : WebResourceInterceptor {
    private val TAG = "OfflineBundleInterceptor"
    override fun intercept(chain: WebResourceInterceptor.Chain): ICacheWebResource? {
        val request = chain.request()
        // Returns whatever the next interceptor returns, null included.
        return chain.proceed(request)
    }
}
