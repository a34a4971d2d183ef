/*
 * Wraps an optional platform WebResourceError. A null error reports WebViewClient.ERROR_UNKNOWN as
 * its code and has a null description.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.WebResourceError
import android.webkit.WebViewClient

import com.didi.onehybrid.api.wrapper.IWebResourceError

class IWebResourceErrorImpl(private val origin: WebResourceError?): IWebResourceError {
    override fun getErrorCode(): Int {
        // Falls back to the platform's own unknown-error constant, so callers can compare the
        // result with WebViewClient error codes.
        return origin?.errorCode?:WebViewClient.ERROR_UNKNOWN
    }

    override fun getDescription(): CharSequence? {
        return origin?.description
    }

    override fun getOriginEntity(): Any? {
        return origin
    }

}
