/*
 * Requests the offline package update configuration and downloads module zip files, handing the
 * results to PkgConfigHelper and PkgManager. getUpdates first asks interceptRequest whether to
 * proceed, then uses setRequestParam to build the request body and URL, and posts it.
 * downloadPkgZip fetches one zip and passes it to PkgManager.handlePkgZip on success. Both
 * requests report a start and an end event through TrackReporter. A failed or skipped download
 * removes its URL from PkgManager.instance.list. The class has one shared instance, and its
 * currentTime field holds the throttle timestamp between calls.
 */
package com.didichuxing.pkg.download.core

import android.os.SystemClock
import android.text.TextUtils

import com.didi.crossplatform.track.model.EngineItem
import com.didichuxing.pkg.download.config.PkgConstant
import com.didichuxing.pkg.download.debug.DebugProperties
import com.didichuxing.pkg.download.http.HttpHandle
import com.didichuxing.pkg.download.http.HttpListener
import com.didichuxing.pkg.download.http.Response
import com.didichuxing.pkg.download.log.LogUtils
import com.didichuxing.pkg.download.pojo.UpdateBean
import com.didichuxing.pkg.download.report.TrackReporter
import com.didichuxing.pkg.download.tools.NetUtils

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * 离线包配置请求与模块zip包下载
 */
class DownloadService private constructor() {


    val TAG: String = "DownloadService"

    /**
     * 请求更新接口
     */
    internal fun getUpdates(event: String) {
        // This is a monotonic clock value. It is used both for the 60-second throttle and for the
        // request duration that is logged.
        val startTime = SystemClock.elapsedRealtime()

        // A passing check also records startTime as the last accepted request, so this call starts
        // a new window.
        if (interceptRequest(startTime)) {
            return
        }

        // The success branch passes this same proxy to parseUpdatesFromJsonStr, and the failure
        // branch ends the event here.
        val trackerProxy = TrackReporter.track()
        TrackReporter.trackNoPkgCommonEngineStart(trackerProxy,
            EngineItem.CommonIndicator.UPDATE_CONFIG)


        val param = setRequestParam(event)
        val map = param.first
        val url = param.second

        HttpHandle.instance.post(url, map,
            object : HttpListener() {
                override fun onHttpFinish(response: Response) {
                    val originalData = response.originalData
                    // A null or empty body is treated as a failure, whatever the HTTP outcome was.
                    if (originalData != null && originalData.isNotEmpty()) {
                        val json = String(originalData)
                        LogUtils.log(TAG + " 请求配置花费时间:" + (SystemClock.elapsedRealtime() - startTime) + "ms,内容：" + json)
                        //请求成功
                        PkgConfigHelper.instance.parseUpdatesFromJsonStr(trackerProxy, json)
                    } else {
                        // The reported code is the status code if present, otherwise the error
                        // code, otherwise PkgConstant.HTTP_ERROR_CODE. For example, a response
                        // with no status code but an error code reports the error code.
                        TrackReporter.trackNoPkgCommonEngineEnd(trackerProxy,
                            EngineItem.CommonIndicator.UPDATE_CONFIG,
                            false,
                            response.errorMsg ?: "",
                            (response.statusCode?.toInt()
                                ?: response.errorCode?.toInt()
                                ?: PkgConstant.HTTP_ERROR_CODE))
                        LogUtils.log(
                            TAG + "  请求配置出错：statusCode:" + response.statusCode
                                    + ",errorCode" + response.errorCode + ",errorMsg:" + response.errorMsg)
                    }
                }
            })

    }

    /**
     * 构造请求参数
     */
    private fun setRequestParam(event: String): Pair<Map<String, Any?>, String> {
        val mode = JSONObject()
        // If a put throws, the mode object is still sent with the fields added before the failure.
        try {
            val networkType =
                NetUtils.getNetWorkState(DownloadMgr.appContext)
            mode
                .put("network", networkType)
                .put("event", event)
                .put("sdk_version", "1.4.0")
                .put("os_type", "android")
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.log(TAG + " getUpdates modeJson error", e)
        }

        // The body carries three entries: mode (request context), xenv from the package config,
        // and pkgs (locally known modules).
        val map = HashMap<String, Any?>()
        map["mode"] = mode
        map["xenv"] = DownloadMgr.pkgConfig.xenv
        val pkgs = JSONArray()
        // Only packages with both a non-empty key and a non-empty version are listed. An entry
        // that throws is skipped, and the others are still added.
        for ((_, pkg) in PkgManager.instance.sProKeyToPkgMap) {
            try {
                if (!TextUtils.isEmpty(pkg.key) && !TextUtils.isEmpty(pkg.version)) {
                    val pkgInfo = JSONObject()
                    pkgInfo
                        .put("key", pkg.key)//模块key
                        .put("version", pkg.version)//模块version
                    pkgs.put(pkgInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.log(TAG + " getUpdates pkgsJson error", e)
            }

        }
        map["pkgs"] = pkgs
        var url: String
        //拿到域名配置
        if (!TextUtils.isEmpty(DownloadMgr.pkgConfig.host)) {
            // A configured host overrides the environment choice below. The API path is appended
            // to it directly.
            url = DownloadMgr.pkgConfig.host!! + PkgConstant.UPDATE_API_URL
        } else {
            //按调试环境选择默认地址
            url = if (2 == DebugProperties.getEnv()) {
                PkgConstant.UPDATE_HOST_DEBUG + PkgConstant.UPDATE_API_URL
            } else if (1 == DebugProperties.getEnv()) {
                PkgConstant.UPDATE_HOST_PRE + PkgConstant.UPDATE_API_URL
            } else {
                PkgConstant.UPDATE_HOST + PkgConstant.UPDATE_API_URL
            }
        }
        LogUtils.log(TAG + " 请求url：" + url + ",请求getUpdate参数:" + map)
        return Pair(map, url)
    }

    /**
     * 拦截getUpdate请求  1分钟不能多次请求
     */
    private var currentTime: Long = 0

    /**
     * The gap is computed in whole seconds by integer division. For example, 125900 ms minus 70000
     * ms gives 55 s, so the call is intercepted. Because currentTime starts at 0, the first call
     * passes only if elapsedRealtime is at least 60 s. The timestamp is updated only for allowed
     * calls, so rejected calls do not push the window forward. Background state is checked first
     * and never updates the timestamp.
     */
    private fun interceptRequest(startTime: Long): Boolean {
        var intercept = false
        //当前在后台
        if (AppStateTracker.STATE_BACKGROUND ==
            AppStateTracker.currentState
        ) {
            LogUtils.log("$TAG getUpdates intercept,当前在后台!")
            intercept = true
            return intercept
        }

        val time = (startTime - currentTime) / 1000
        if (time < 60) {
            LogUtils.log("$TAG getUpdates not 60s,当前间隔：$time")
            intercept = true
            return intercept
        }
        currentTime = startTime
        return intercept
    }

    /**
     * 下载模块zip包
     */
    internal fun downloadPkgZip(
        pkg: UpdateBean.PkgsBean, zipFile: File,
        pkgTempDir: File, pkgCacheDir: File, downloadUrl: String, hash: String?,
        isDemand: Boolean = false
    ) {
        try {
            // A background start is abandoned before any tracking starts. The URL is dropped from
            // the list so it is not left registered.
            if (AppStateTracker.STATE_BACKGROUND == AppStateTracker.currentState) {
                LogUtils.log(
                    "$TAG downloadPkgZip($isDemand) 下载失败：当前在后台!"
                )
                PkgManager.instance.list.remove(downloadUrl)
                return
            }

            val trackerProxy = TrackReporter.track(pkg.key, pkg.version)
            val trackExtraMap = TrackReporter.getExtraMap(pkg.type)
            if (isDemand) {
                // For on-demand downloads, is_increment is 1 only when the URL equals the first
                // element of pkg.incrementUrl.
                trackExtraMap["is_increment"] = if (downloadUrl == pkg.incrementUrl?.first) 1 else 0
            }
            trackerProxy.trackCommonEngineStart(EngineItem.CommonIndicator.DOWNLOAD_BUNDLE,
                trackExtraMap)

            HttpHandle.instance.download(downloadUrl, zipFile, object : HttpListener() {
                override fun onHttpFinish(response: Response) {
                    // Success is judged only by an empty errorMsg, not by the status code.
                    if (!TextUtils.isEmpty(response.errorMsg)) {
                        LogUtils.log(TAG + " downloadPkgZip(" + isDemand + ")下载失败：" + pkg
                                + "," + response.errorMsg)
                        trackerProxy.trackCommonEngineEnd(
                            EngineItem.CommonIndicator.DOWNLOAD_BUNDLE, false,
                            response.errorMsg ?: "", response.statusCode?.toInt() ?: response.errorCode?.toInt() ?: PkgConstant.HTTP_ERROR_CODE,
                            trackExtraMap)
                        PkgManager.instance.list.remove(downloadUrl)
                    } else {
                        trackerProxy.trackCommonEngineEnd(EngineItem.CommonIndicator.DOWNLOAD_BUNDLE, true,
                            "", 0, trackExtraMap)
                        LogUtils.log(TAG + " (" + isDemand + ")"
                                + "模块下载成功：" + pkg)
                        // On success the URL stays in the list here, and further handling is left
                        // to handlePkgZip.
                        PkgManager.instance.handlePkgZip(
                            zipFile,
                            pkg,
                            pkgTempDir,
                            pkgCacheDir,
                            downloadUrl,
                            hash,
                            isDemand
                        )
                    }
                }
            })
        } catch (e: Exception) {
            // This catches failures while setting up tracking or starting the download. The
            // listener's later callbacks are not covered by this catch.
            e.printStackTrace()
            LogUtils.log("$TAG downloadPkgZip($isDemand)error!", e)
        }
    }

    /**
     * The holder object creates the single instance when it is first accessed, because Kotlin
     * objects initialise lazily.
     */
    private object SingletonHolder {
        val holder = DownloadService()
    }

    companion object {
        val instance: DownloadService = SingletonHolder.holder
    }
}
