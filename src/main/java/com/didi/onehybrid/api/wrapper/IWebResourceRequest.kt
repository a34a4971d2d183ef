package com.didi.onehybrid.api.wrapper

import android.net.Uri

/**
 * Mirrors the platform request with nullable results, so an implementation may wrap no request at
 * all.
 */
interface IWebResourceRequest : IOrigin{

    fun getUrl(): Uri?

    fun getUrlHost(): String?

    fun isForMainFrame(): Boolean

    fun isRedirect(): Boolean

    fun hasGesture(): Boolean

    fun getMethod(): String?

    fun getRequestHeaders(): Map<String, String>?

    fun getRequestQuery(): Map<String, String>?
}
