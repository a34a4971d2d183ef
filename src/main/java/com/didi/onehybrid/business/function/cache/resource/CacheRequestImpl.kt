/*
 * Adapts a WebView resource request to ICacheRequest by passing each query through to the wrapped
 * request, and adds a settable cache key, user agent and cache mode.
 */
package com.didi.onehybrid.business.function.cache.resource

import android.net.Uri

import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.util.getMD5Key

class CacheRequestImpl(private val origin: IWebResourceRequest) : ICacheRequest {

    private var mKey = ""

    override var key: String
        get() {
            // A key set to a non-empty value wins. Otherwise the key is derived from the URL
            // string through getMD5Key on every read and is not stored, with a null URL treated as
            // an empty string. Setting an empty key therefore restores the derived one.
            if (mKey.isNotEmpty()) return mKey
            val surl = origin.url?.toString() ?: ""
            return surl.getMD5Key()
        }
        set(value) { mKey = value}

    override var userAgent: String = ""

    override var cacheMode: CacheMode = CacheMode.DEFAULT

    override fun getUrl(): Uri? {
        return origin.url
    }

    override fun isForMainFrame(): Boolean {
        return origin.isForMainFrame
    }

    override fun isRedirect(): Boolean {
        return origin.isRedirect
    }

    override fun hasGesture(): Boolean {
        return origin.hasGesture()
    }

    override fun getMethod(): String? {
        return origin.method
    }

    override fun getRequestHeaders(): MutableMap<String, String>? {
        return origin.requestHeaders
    }

    override fun getUrlHost(): String? {
        return origin.url?.host
    }

    override fun getRequestQuery(): MutableMap<String, String>? {
        return origin.requestQuery
    }

    override fun getOriginEntity(): Any? {
        return null
    }
}
