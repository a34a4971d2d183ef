/*
 * Declares the hook that injected resource interceptors implement, in two forms. The older form
 * sees the WebView request and returns a response; the chain form works on ICacheRequest and
 * ICacheWebResource.
 */
package com.didi.onehybrid.business.function.cache

import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.api.wrapper.IWebResourceResponse
import com.didi.onehybrid.business.function.cache.resource.ICacheRequest
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource

import java.io.IOException

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

interface WebResourceInterceptor {

    /**
     * 过期
     */
    @Deprecated(message = "replace with intercept(chain: Chain): IWebResourceResponse",
        replaceWith = ReplaceWith(
            "intercept(chain: Chain)"
        ), level = DeprecationLevel.WARNING
    )
    /**
     * Defaults to null, so an interceptor that only implements the chain form never answers
     * ResourceCacheItem's loop, which calls this older form.
     */
    fun intercept(view: IWebView?, resourceRequest: IWebResourceRequest?): IWebResourceResponse? {
        return null
    }

    @Throws(IOException::class)
    fun intercept(chain: Chain): ICacheWebResource?

    interface Chain {
        @Throws(Exception::class)
        fun proceed(request: ICacheRequest): ICacheWebResource?

        fun request(): ICacheRequest
    }

}
