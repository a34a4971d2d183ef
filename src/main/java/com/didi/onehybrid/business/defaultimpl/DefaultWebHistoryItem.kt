/*
 * Exposes an android.webkit.WebHistoryItem through IWebHistoryItem. Each getter reads the matching
 * property of the wrapped item when it is called. getOriginEntity returns the platform object for
 * callers that need the platform type.
 */
package com.didi.onehybrid.business.defaultimpl

import android.graphics.Bitmap
import android.webkit.WebHistoryItem

import com.didi.onehybrid.api.wrapper.IWebHistoryItem

class DefaultWebHistoryItem(private val delegate: WebHistoryItem) : IWebHistoryItem {

    override fun getFavicon(): Bitmap? {
        return delegate.favicon
    }

    override fun getOriginEntity(): Any = delegate

    override fun getOriginalUrl(): String? {
        return delegate.originalUrl
    }

    override fun getTitle(): String? {
        return delegate.title
    }

    override fun getUrl(): String? {
        return delegate.url
    }

}
