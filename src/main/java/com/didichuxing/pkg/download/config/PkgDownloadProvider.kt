package com.didichuxing.pkg.download.config

import android.app.Application

import com.didichuxing.foundation.spi.annotation.ServiceProviderInterface
import com.didichuxing.pkg.download.http.IHttpAdapter
import com.didichuxing.pkg.download.log.Logger

/**
 * Of the strings only xenv is guaranteed non-null; without an update host the SDK uses its default one.
 */
@ServiceProviderInterface
interface PkgDownloadProvider {
    fun getApplication(): Application

    fun getLogger(): Logger

    fun getXenv(): String

    fun getCityId(): String?

    fun getToken(): String?

    fun pollInterval(): Int?

    fun getUpdateHost(): String?

    /**
     * May return null, so callers must cope without an HTTP adapter.
     */
    fun getHttpAdapter(): IHttpAdapter?
}
