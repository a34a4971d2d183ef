/*
 * Forwards a geolocation permission answer to an optional platform callback.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.GeolocationPermissions

import com.didi.onehybrid.api.wrapper.IGeolocationPermissionsCallback

class GeolocationPermissionsCallbackImpl(val origin: GeolocationPermissions.Callback?):IGeolocationPermissionsCallback {
    override fun invoke(origin: String?, allow: Boolean, retain: Boolean) {
        // The parameter named origin shadows the property, so this.origin is needed to reach the
        // wrapped callback. The origin string is passed through as given.
        this.origin?.invoke(origin, allow, retain)
    }

    override fun getOriginEntity(): Any? {
        return origin
    }
}
