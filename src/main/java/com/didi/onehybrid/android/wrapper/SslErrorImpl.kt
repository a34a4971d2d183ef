/*
 * Wraps an optional platform SslError. With none, the certificate and URL are null, hasError and
 * addError return false, and getPrimaryError returns -1.
 */
package com.didi.onehybrid.android.wrapper

import android.net.http.SslCertificate
import android.net.http.SslError

import com.didi.onehybrid.api.wrapper.ISslError

class SslErrorImpl(val origin: SslError?): ISslError {
    override fun getCertificate(): SslCertificate? {
        return origin?.certificate
    }

    override fun getUrl(): String? {
        return origin?.url
    }

    /**
     * Records the error on the wrapped SslError itself, so later hasError calls on this wrapper
     * see it.
     */
    override fun addError(error: Int): Boolean {
        return origin?.addError(error)?:false
    }

    override fun hasError(error: Int): Boolean {
        return origin?.hasError(error)?:false
    }

    override fun getPrimaryError(): Int {
        return origin?.primaryError?:-1
    }

    override fun getOriginEntity(): Any? {
        return origin
    }

}
