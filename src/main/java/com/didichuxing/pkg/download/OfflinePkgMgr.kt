/*
 * Public entry of the offline package SDK: a single instance that passes init and resource lookups
 * on to DownloadMgr.
 */
package com.didichuxing.pkg.download

import android.os.Handler
import android.os.Looper

import com.didichuxing.pkg.download.core.DownloadMgr

import java.io.FileNotFoundException
import java.io.InputStream

/**
 * 离线包 SDK 对外入口
 */
class OfflinePkgMgr private constructor() {

    companion object {
        /**
         * Created when the companion is first loaded. The constructor is private, so this is the
         * only instance.
         */
        private val instance = OfflinePkgMgr()

        @JvmStatic
        fun getInstance(): OfflinePkgMgr = instance
    }

    /**
     * 初始化：拉取配置并启动轮询。DownloadMgr.init() 只能在主线程执行，从其他线程调用时（如
     * WebView 拦截资源的线程）转到主线程执行。
     */
    fun init() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            DownloadMgr.init()
        } else {
            // When posted from another thread, init returns before DownloadMgr.init has run, so a
            // lookup made right away may not see its effect yet.
            Handler(Looper.getMainLooper()).post { DownloadMgr.init() }
        }
    }

    /**
     * 根据资源 url（不带 query）获取离线资源的输入流，未命中返回 null；调用方负责关闭
     */
    @Throws(FileNotFoundException::class)
    fun getPkgOffline(resource: String): InputStream? {
        return DownloadMgr.getPkgOffline(resource)
    }
}
