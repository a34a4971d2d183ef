/*
 * Wraps an optional platform PermissionRequest. With a null request, getOrigin and getResources
 * return null, and grant and deny do nothing.
 */
package com.didi.onehybrid.android.wrapper

import android.net.Uri
import android.webkit.PermissionRequest

import com.didi.onehybrid.api.wrapper.IPermissionRequest

/**
 * originRequest is the wrapped object. getOrigin returns the requesting page's Uri, while
 * getOriginEntity returns the request itself.
 */
class PermissionRequestImpl(val originRequest: PermissionRequest?): IPermissionRequest {
    override fun getOrigin(): Uri? {
        return originRequest?.origin
    }

    override fun getResources(): Array<String>? {
        return originRequest?.resources
    }

    /**
     * The resources array is passed on exactly as given.
     */
    override fun grant(resources: Array<out String>?) {
        originRequest?.grant(resources)
    }

    override fun deny() {
        originRequest?.deny()
    }

    override fun getOriginEntity(): Any? {
        return originRequest
    }


}
