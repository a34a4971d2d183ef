/*
 * Adapts the platform WebResourceRequest to IWebResourceRequest, turning a null request into null
 * values or false instead of failing. Query parameters are parsed lazily through Util and stored
 * in the shared FusionUrlRecorder.urlMaps, so every wrapper that sees the same URL string reuses
 * one parsed map.
 */
package com.didi.onehybrid.android.wrapper

import android.net.Uri
import android.util.Pair
import android.webkit.WebResourceRequest
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.pool.FusionUrlRecorder

class WebResourceRequestImpl(private val origin: WebResourceRequest?) : IWebResourceRequest {

    override fun getUrl(): Uri? {
        return origin?.url
    }

    override fun getUrlHost(): String? {
        return origin?.url?.host
    }

    override fun isForMainFrame(): Boolean {
        return origin?.isForMainFrame ?: false
    }

    override fun isRedirect(): Boolean {
        return origin?.isRedirect ?: false
    }

    override fun hasGesture(): Boolean {
        return origin?.hasGesture() ?: false
    }

    override fun getMethod(): String? {
        return origin?.method
    }

    override fun getRequestHeaders(): Map<String, String>? {
        return origin?.requestHeaders
    }

    override fun getRequestQuery(): Map<String, String>? {
        try {
            origin?.let { origin ->
                origin.url?.run {
                    val strUrl = toString()
                    // The cache key is the whole URL string with its query, so URLs that differ
                    // only in parameter order get separate entries.
                    var urlMap = FusionUrlRecorder.urlMaps[strUrl]

                    // Parse the query once and cache it per URL
                    if (urlMap == null || urlMap.isEmpty()) {
                        val urlPair: Pair<String, String> = Util.urlSplit(strUrl)
                        // If the second part of the split is null or empty, nothing is stored and
                        // the lookup result (null or an empty map) is returned.
                        if (urlPair.second != null && urlPair.second.isNotEmpty()) {
                            urlMap = Util.paramSplit(urlPair.second)
                            FusionUrlRecorder.urlMaps[strUrl] = urlMap
                        }
                    }
                    return@getRequestQuery urlMap
                }
            }
        } catch (e: Throwable) {
            // Any failure while splitting or parsing is only printed, and the method then falls
            // through to return null.
            e.printStackTrace()
        }
        return null
    }

    override fun getOriginEntity(): Any? {
        return origin
    }
}
