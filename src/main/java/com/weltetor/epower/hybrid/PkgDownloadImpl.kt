/*
 * Supplies the package-download library with host-app values through a service-provider
 * annotation. It reads the application, login ticket and city id from app singletons on each call,
 * returns fixed values for the poll interval and environment name, and null for the HTTP adapter
 * and update host. Its logger writes to Logcat under the tag PkgDownload, and only in debuggable
 * builds.
 */
package com.weltetor.epower.hybrid

import android.app.Application
import android.util.Log
import com.didichuxing.foundation.spi.annotation.ServiceProvider
import com.didichuxing.pkg.download.config.PkgDownloadProvider
import com.didichuxing.pkg.download.http.IHttpAdapter
import com.didichuxing.pkg.download.log.CrashUtils
import com.didichuxing.pkg.download.log.Logger
import com.didioil.biz_core.utils.UIUtils
import com.weltetor.epower.location.CFLocationManager
import com.weltetor.epower.login.LoginController

@ServiceProvider(PkgDownloadProvider::class)
class PkgDownloadImpl : PkgDownloadProvider {
  override fun getApplication(): Application {
    return UIUtils.getApp()
  }

  override fun getToken(): String? {
    return LoginController.getInstance().ticket
  }

  override fun getCityId(): String? {
    // toString always yields a string here, so the declared nullable return is not null from this
    // path.
    return CFLocationManager.getInstance().cityId.toString()
  }

  override fun getHttpAdapter(): IHttpAdapter? {
    return null
  }

  /**
   * Returns a fixed 60; the unit is whatever the download library interprets it as.
   */
  override fun pollInterval(): Int? {
    return 60
  }

  override fun getUpdateHost(): String? {
    return null
  }

    override fun getXenv(): String {
        return "xiaojuhuichong"

    }

  override fun getLogger(): Logger {
    return object : Logger {
      override fun log(msg: String, throwable: Throwable?) {
        // Release builds drop every message, including ones carrying a throwable.
        if (!UIUtils.isDebuggable()){
          return
        }
        if (throwable != null) {
          // The throwable's details from CrashUtils are appended directly after msg, with no
          // separator.
          Log.e("PkgDownload", msg + CrashUtils.createCrashMessage(throwable))
        } else {
          Log.e("PkgDownload", msg)
        }
      }
    }
  }


}
