package com.didi.onehybrid.business.function.cache.resource

import com.didi.onehybrid.api.wrapper.IWebResourceRequest

/**
 * A resource request as the interceptor chain sees it: the web view's request plus its cache key.
 */
interface ICacheRequest : IWebResourceRequest {
    var key: String
    var userAgent: String
    var cacheMode: CacheMode
}
