/*
 * Supplies the offline bundle parameters that FusionSettingEngine hands out. Subclasses must
 * provide hybridUrl, cityId, appKey and the URL-based isOfflineOpen, while phone, the no-argument
 * isOfflineOpen and offlineInterceptor have defaults. DEFAULT returns empty strings, -1 and false.
 */
package com.didi.onehybrid

import com.didi.onehybrid.business.function.cache.WebResourceInterceptor

abstract class OfflineBundleSetting {

    abstract fun hybridUrl() : String

    open fun phone(): String {
        return ""
    }

    abstract fun cityId(): Int

    abstract fun appKey(): String

    /**
     * isOfflineOpen()接口由isOfflineOpen(url:String)接口代替
     */
    @Deprecated("已废弃", ReplaceWith("isOfflineOpen(url:String)"))
    open fun isOfflineOpen(): Boolean {
        return false
    }

    abstract fun isOfflineOpen(url: String): Boolean

    open fun offlineInterceptor(): WebResourceInterceptor? {
        return null
    }

    override fun toString(): String {
        // Calls every accessor, but uses the no-argument isOfflineOpen rather than the URL check.
        // A subclass accessor that throws therefore breaks logging here.
        return "OfflineBundleSetting(${this.javaClass.name}, appKey=${appKey()},hybridUrl=${hybridUrl()} ,cityId=${cityId()}, phone=${phone()} , isOfflineOpen()=${isOfflineOpen()})"
    }


    companion object {
        @JvmField
        val DEFAULT = object : OfflineBundleSetting() {
            override fun phone() = ""

            override fun appKey() = ""

            override fun hybridUrl(): String {return ""}

            // DEFAULT's city id is -1.
            override fun cityId() = -1

            override fun isOfflineOpen(): Boolean {
                return false
            }

            override fun isOfflineOpen(url: String): Boolean {
                return false
            }
        }
    }
}
