/*
 * Wraps an optional platform HttpAuthHandler. With a null handler, useHttpAuthUsernamePassword
 * returns false and cancel and proceed do nothing.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.HttpAuthHandler

import com.didi.onehybrid.api.wrapper.IHttpAuthHandler

class HttpAuthHandlerImpl(val origin: HttpAuthHandler?):IHttpAuthHandler {

    override fun useHttpAuthUsernamePassword(): Boolean {
        return origin?.useHttpAuthUsernamePassword()?:false
    }
    override fun cancel() {
        origin?.cancel()
    }

    /**
     * Username and password, nulls included, are passed to the platform handler unchanged.
     */
    override fun proceed(username: String?, password: String?) {
        origin?.proceed(username, password)
    }
    override fun getOriginEntity(): Any? {
        return origin
    }

}
