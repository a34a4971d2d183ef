/*
 * Region offline-bundle settings fix the app key, phone and hybrid URL to empty strings and the
 * city id to -1. They keep the base isOfflineOpen, and subclasses cannot override any of these.
 */
package com.didi.onehybrid.business.setting

import com.didi.onehybrid.OfflineBundleSetting

/**
 * offline setting of passenger
 */
abstract class RegionOfflineBundleSetting: OfflineBundleSetting() {
    final override fun appKey(): String {
        return ""
    }

    final override fun cityId(): Int {
        return -1
    }

    final override fun phone(): String {
        return ""
    }

    final override fun hybridUrl(): String {
        return ""
    }

    /**
     * 动态判断是否开启离线包
     */
    final override fun isOfflineOpen(): Boolean {
        return super.isOfflineOpen()
    }

}
