/*
 * Decorates an IWebResourceRequest by passing every call straight to the delegate, with no change
 * to arguments or results.
 */
package com.didi.onehybrid.api.wrapper

import android.net.Uri

class WebResourceRequestWrapper(private val delegate: IWebResourceRequest) : IWebResourceRequest {
    override fun getUrl(): Uri? {
        return delegate.getUrl()
    }

    override fun getUrlHost(): String? {
        return delegate.getUrlHost()
    }

    override fun isForMainFrame(): Boolean {
        return delegate.isForMainFrame()
    }

    override fun isRedirect(): Boolean {
        return delegate.isRedirect()
    }

    override fun hasGesture(): Boolean {
        return delegate.hasGesture()
    }

    override fun getMethod(): String? {
        return delegate.getMethod()
    }

    override fun getRequestHeaders(): Map<String, String>? {
        return delegate.getRequestHeaders()
    }

    override fun getRequestQuery(): Map<String, String>? {
        return delegate.getRequestQuery()
    }

    /**
     * Returns the delegate's origin entity rather than the delegate itself, so the platform object
     * stays reachable through any stack of wrappers.
     */
    override fun getOriginEntity(): Any? {
        return delegate.getOriginEntity()
    }
}
