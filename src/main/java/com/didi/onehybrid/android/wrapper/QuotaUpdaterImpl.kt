/*
 * Forwards a new storage quota, in bytes, to an optional platform QuotaUpdater; with none, the
 * value is dropped.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.WebStorage

import com.didi.onehybrid.api.wrapper.IQuotaUpdater

class QuotaUpdaterImpl(val origin: WebStorage.QuotaUpdater?):IQuotaUpdater {
    override fun updateQuota(newQuota: Long) {
        origin?.updateQuota(newQuota)
    }

    override fun getOriginEntity(): Any? {
        return origin
    }

}
