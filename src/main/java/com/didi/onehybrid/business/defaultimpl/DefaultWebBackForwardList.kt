/*
 * Exposes an android.webkit.WebBackForwardList through IWebBackForwardList. Index and size reads
 * go straight to the platform list. Each returned history entry is wrapped in a
 * DefaultWebHistoryItem, and getOriginEntity hands back the platform list itself.
 */
package com.didi.onehybrid.business.defaultimpl

import android.webkit.WebBackForwardList

import com.didi.onehybrid.api.wrapper.IWebBackForwardList
import com.didi.onehybrid.api.wrapper.IWebHistoryItem

class DefaultWebBackForwardList(private val delegate: WebBackForwardList) : IWebBackForwardList {
    override fun getCurrentIndex(): Int {
        return delegate.currentIndex
    }

    override fun getCurrentItem(): IWebHistoryItem? {
        // Each call builds a new wrapper, so two calls give distinct objects; a missing current
        // item stays null.
        return delegate.currentItem?.let {
            DefaultWebHistoryItem(it)
        }
    }

    override fun getItemAtIndex(index: Int): IWebHistoryItem? {
        // Null from the platform list stays null instead of being wrapped.
        return delegate.getItemAtIndex(index)?.let {
            DefaultWebHistoryItem(it)
        }
    }

    override fun getOriginEntity(): Any = delegate

    override fun getSize(): Int {
        return delegate.size
    }

}
