/*
 * Adapts an optional platform ClientCertRequest to IClientCertRequest by forwarding each call
 * through a null-safe call. With a null request, the getters return null, getPort returns -1, and
 * proceed, ignore and cancel do nothing, so this wrapper sends no answer.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.ClientCertRequest

import com.didi.onehybrid.api.wrapper.IClientCertRequest

import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate

class ClientCertRequestImpl(private val origin: ClientCertRequest?): IClientCertRequest{
    override fun getKeyTypes(): Array<String>? {
        return origin?.keyTypes
    }

    /**
     * Hands back the wrapped platform request unchanged, or null, for code that needs the raw
     * object.
     */
    override fun getOriginEntity(): Any? {
        return origin
    }

    override fun getPrincipals(): Array<Principal>? {
        return origin?.principals
    }

    override fun getHost(): String? {
        return origin?.host
    }

    override fun getPort(): Int {
        return origin?.port?:-1
    }

    override fun proceed(privateKey: PrivateKey?, certificates: Array<out X509Certificate>?) {
        origin?.proceed(privateKey,certificates)
    }

    override fun ignore() {
        origin?.ignore()
    }

    override fun cancel() {
        origin?.cancel()
    }

}
