/*
 * Fixes the app key, hybrid URL and phone to empty strings, the city id to -1 and the interceptor
 * to OfflineBundleInterceptor, so subclasses only choose when the offline bundle starts.
 */
package com.didi.onehybrid.offline

import com.didi.onehybrid.OfflineBundleSetting
import com.didi.onehybrid.business.function.cache.WebResourceInterceptor

abstract class Gen2OfflineBundleSetting : OfflineBundleSetting() {

    private val TAG = "Gen2OfflineBundleSettin"

    /**
     * Runs OfflineBundleInit here unless a subclass returns true from isOfflineBundleLazyInit, yet
     * this always reports false.
     */
    final override fun isOfflineOpen(): Boolean {
        if(!isOfflineBundleLazyInit()){
            OfflineBundleInit.init()
        }
        return false
    }

    final override fun appKey(): String {
        return ""
    }

    final override fun hybridUrl(): String {
        return ""
    }

    final override fun phone(): String {
        return ""
    }

    final override fun offlineInterceptor(): WebResourceInterceptor {
        return OfflineBundleInterceptor()
    }

    final override fun cityId(): Int {
        return -1
    }

    open fun isOfflineBundleLazyInit() : Boolean {
        return false
    }

}
