/*
 * Singleton entry point for an offline-package download SDK. init loads a PkgDownloadProvider
 * through ServiceLoader, builds PkgConfig and the application context from it, initialises
 * PkgManager and then starts update pulls through DownloadHandler and AppStateTracker. init must
 * run once, on the main thread, before anything else. Each internal method other than init checks
 * isInit first; if init has not finished, it logs and returns null, false or nothing. Otherwise
 * the method hands the call to PkgManager, PkgConfigHelper or DownloadHandler.
 */
package com.didichuxing.pkg.download.core

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils

import com.didi.crossplatform.track.model.EngineItem
import com.didichuxing.foundation.spi.ServiceLoader
import com.didichuxing.pkg.download.config.PkgConfig
import com.didichuxing.pkg.download.config.PkgDownloadProvider
import com.didichuxing.pkg.download.debug.DebugProperties
import com.didichuxing.pkg.download.error.SDKInitException
import com.didichuxing.pkg.download.log.LogUtils
import com.didichuxing.pkg.download.pojo.ManifestBean
import com.didichuxing.pkg.download.pojo.UpdateBean
import com.didichuxing.pkg.download.report.TrackReporter

import java.io.FileNotFoundException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

object DownloadMgr {

    private const val TAG = "DownloadMgr"

    /**
     * Assigned only inside init, so reading it before init has run throws
     * UninitializedPropertyAccessException; the same holds for pkgConfig and appContext.
     */
    internal lateinit var provider: PkgDownloadProvider
    /**
     * Turns true only at the very end of a successful init, so an init that throws partway can be
     * retried.
     */
    private var isInit = false
    internal lateinit var pkgConfig: PkgConfig
    internal lateinit var appContext: Application
    //策略处理器
    private val downloadHandler: DownloadHandler by lazy { DownloadHandler() }


/* ktlint-disable */
    /**
     *
     * 初始化
     * 启动定时轮询
     */
    @Throws(SDKInitException::class)
    internal fun init() {
        // The repeat-call check comes before the thread check, so a second call from any thread
        // returns quietly once init has succeeded.
        if (isInit) {
            return
        }
        if (!isMainThread()) {
            throw SDKInitException("You should call init() on the main thread")
        }
        // provider is assigned before validation, so it stays set even when the check below fails
        // and throws.
        provider = ServiceLoader.load(PkgDownloadProvider::class.java).get()
        // Both conditions must hold: a non-empty xenv and a non-null Application; otherwise
        // SDKInitException is thrown and nothing else is set up.
        if (!TextUtils.isEmpty(provider.getXenv()) && provider.getApplication() != null) {
            LogUtils.init(provider.getLogger())
            pkgConfig = PkgConfig(
                provider.getXenv(), provider.getCityId(),
                provider.getToken(), provider.pollInterval(), provider.getUpdateHost()
            )
            appContext = provider.getApplication()
            val tracker = TrackReporter.track()
            // elapsedRealtime is monotonic, so the duration logged below is not affected by
            // wall-clock changes.
            val startTime = SystemClock.elapsedRealtime()
            TrackReporter.trackNoPkgCommonEngineStart(
                tracker,
                EngineItem.CommonIndicator.ENGINE_INIT
            )
            // Runs before launchUpdate, so the manager's init has completed before the first pull
            // is started from here.
            PkgManager.instance.init()
            // Registers the foreground listener and starts the initial and periodic pulls.
            launchUpdate()
            LogUtils.log("$TAG sdk初始化:${SystemClock.elapsedRealtime() - startTime}ms")
            TrackReporter.trackNoPkgCommonEngineEnd(
                tracker,
                EngineItem.CommonIndicator.ENGINE_INIT,
                true
            )
            // Set only after every step above has returned without throwing.
            isInit = true
        } else
            throw SDKInitException("You should implement PkgDownloadProvider getApplication And getXenv")
    }

    /**
     * 启动更新轮询
     */
    private fun launchUpdate() {
        //初始化前后台切换监听
        AppStateTracker.initialize(appContext)
        //初始化 首次拉取配表动作
        downloadHandler.initPull()
        //启动定时拉取下载
        downloadHandler.pollPull()
        //注册 后台切换到前台回调
        AppStateTracker.registerListener(object : AppStateTracker.AppStateChangeListener {
            // Each switch from background to foreground starts a fresh pull.
            override fun onForeground() {
                downloadHandler.bgToFrontPull()
            }

            override fun onBackGround() {
            }

        })
    }


    /**
     * 主动触发更新操作
     */
    internal fun checkUpdate() {
        // Same guard as every method below: log and return early until init has completed.
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return
        }
        downloadHandler.externalCallPull()
    }

    /**
     * 清理离线包资源
     */
    internal fun clearAllPkgOffline() {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return
        }
        // Clears every package configuration, unlike clearPkgOffline, which deletes just the given
        // package.
        PkgManager.instance.clearAllPkgConfig()
    }

    /**
     * 清理离线包资源
     */
    internal fun clearPkgOffline(pkgBean: UpdateBean.PkgsBean) {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return
        }
        PkgManager.instance.deletePkg(pkgBean)
    }


    /**
     * 根据 url 获取离线资源的输入流，失败返回null
     */
    @Throws(FileNotFoundException::class)
    internal fun getPkgOffline(resource: String): InputStream? {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return null
        }
        // The debug remote mode makes this return null, as if no local package existed, so the
        // resource is taken from the network.
        if (DebugProperties.getRemoteMode()) {
            LogUtils.log("$TAG getPkgOffline Force the use of remote resources")
            return null
        }
        // May throw FileNotFoundException from the manager, as declared above.
        return PkgManager.instance.getPkgOffline(resource)
    }

    /**
     * 根据传入的离线包资源 key ( url ) 获取离线资源的下载地址，失败返回null
     */
    @Throws(FileNotFoundException::class)
    internal fun getPkgOfflinePath(resource: String): String? {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return null
        }
        if (DebugProperties.getRemoteMode()) {
            LogUtils.log("$TAG getPkgOfflinePath Force the use of remote resources")
            return null
        }
        return PkgManager.instance.getPkgOfflinePath(resource)
    }

    /**
     * 根据url 判断本地是否存在该资源的离线包
     */
    @Throws(FileNotFoundException::class)
    internal fun existPkgOffline(resource: String): Boolean {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return false
        }
        return PkgManager.instance.existPkgOffline(resource)
    }

    /**
     * 根据自定义url 资源位 key 取出配置表拓展字段信息extra
     */
    internal fun getPkgExtra(resource: String): Map<String, String>? {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return null
        }
        // Looks up sUrlToPkgMap by the exact resource string. The result is null if the resource
        // has no entry or if the entry has no extra.
        val pkgsBean: UpdateBean.PkgsBean? = PkgManager.instance.sUrlToPkgMap[resource]
        return pkgsBean?.extra
    }

    /**
     * Returns the manifest of the package for this resource, read through PkgConfigHelper; null
     * before init.
     */
    internal fun getPkgManifest(resource: String): ManifestBean? {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return null
        }
        return PkgConfigHelper.instance.getPkgManifest(resource)
    }

    /**
     * 根据url 主动下载对应 离线包zip资源
     */
    internal fun downloadPkgZip(key: String) {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return
        }
        PkgManager.instance.downloadOfflinePkg(key)
    }

    /**
     * DebugActivity
     */
    internal fun debug(context: Context) {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return
        }
        try {
            // The debug screen is loaded by class name at runtime. If that class is not on the
            // classpath, the exception is caught and logged instead of crashing.
            val clz = Class.forName("com.didichuxing.pkg.debug.DebugActivity")
            val intent = Intent(context, clz)
            context.startActivity(intent)
        }
        catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogUtils.log("$TAG  debug失败,", e)
        }
    }


    /**
     * Returns the manager's key-to-package map as PkgManager exposes it, or null before init.
     */
    internal fun proKeyToPkgMap(): ConcurrentHashMap<String, UpdateBean.PkgsBean>? {
        if (!isInit) {
            LogUtils.log("$TAG You should call init() first!")
            return null
        }
        return PkgManager.instance.sProKeyToPkgMap
    }

    /**
     * 是否在主线程
     */
    private fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()

}
