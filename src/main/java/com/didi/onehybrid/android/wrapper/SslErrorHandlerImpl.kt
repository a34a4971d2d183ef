/*
 * Forwards proceed or cancel for an SSL error to an optional platform SslErrorHandler; with none,
 * both calls do nothing.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.SslErrorHandler

import com.didi.onehybrid.api.wrapper.ISslErrorHandler

class SslErrorHandlerImpl(val origin: SslErrorHandler?):ISslErrorHandler {
    override fun proceed() {
        origin?.proceed()
    }

    override fun cancel() {
        origin?.cancel()
    }

    override fun getOriginEntity(): Any? {
        return origin
    }

}
