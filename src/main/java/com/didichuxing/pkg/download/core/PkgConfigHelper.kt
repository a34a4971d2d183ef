/*
 * Maps an offline-package resource to its cached file, and parses the local config and the update
 * response. Resource lookups read PkgManager's sUrlToPkgMap and sUrlToManifestMap. When a package
 * is known, getPkgFileFromDir starts one BUNDLE_HIT tracking event and ends it once on every later
 * return path. A missing or stale file ends that event as a failure and triggers an on-demand
 * download through PkgManager. parseUpdatesFromJsonStr decodes the update response with Gson,
 * closes the UPDATE_CONFIG event, then passes each package to PkgManager.handlePkgData. The config
 * helpers all work on the PkgConstant.LOCAL_CONFIG_NAME file inside the directory they are given.
 */
package com.didichuxing.pkg.download.core

import android.text.TextUtils
import com.didi.crossplatform.track.PTracker
import com.didi.crossplatform.track.model.EngineItem
import com.didichuxing.pkg.download.config.PkgConstant
import com.didichuxing.pkg.download.log.LogUtils
import com.didichuxing.pkg.download.pojo.ManifestBean
import com.didichuxing.pkg.download.pojo.UpdateBean
import com.didichuxing.pkg.download.pojo.UpdateResponse
import com.didichuxing.pkg.download.report.TrackReporter
import com.didichuxing.pkg.download.tools.FileUtils
import com.didichuxing.pkg.download.tools.PathUtils
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 *@description 离线包配置管理，更新配置解析
 *
 */
class PkgConfigHelper {
    private val TAG = "PkgConfigHelper"

    companion object {
        /**
         * The holder object is initialised lazily on first access, and JVM class initialisation
         * creates exactly one PkgConfigHelper.
         */
        val instance: PkgConfigHelper = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = PkgConfigHelper()
    }

    /**
     * 获取配置文件
     * @param configDir 离线包配置文件目录
     * @return 离线包配置文件
     */
    internal fun getConfigFileFromDir(configDir: File): File {
        return File(configDir, PkgConstant.LOCAL_CONFIG_NAME);
    }

    /**
     * 删除离线包配置信息
     */
    internal fun removeConfigFromDir(configDir: File): Boolean {
        val configFile = File(configDir, PkgConstant.LOCAL_CONFIG_NAME);
        // Returns false when the file is absent or the deletion fails; no exception is thrown for
        // either case.
        return configFile.delete()
    }

    /**
     * 获取离线包对应的离线包文件
     * @param resource 离线包资源Uri或者相对路径
     * @param isReport 是否需要打点，默认true
     * @param isReadFile 是否读取文件，
     * @return 离线包文件对象
     */
    internal fun getPkgFileFromDir(resource: String, isReport: Boolean = true, isReadFile: Boolean = false): Pair<File?, InputStream?>? {

        //根据resource找到包信息
        val pkgsBean: UpdateBean.PkgsBean? = PkgManager.instance.sUrlToPkgMap[resource]
        // An unknown resource is still reported, with a null module name and version, so that
        // misses show up in BUNDLE_HIT statistics.
        if (pkgsBean == null) {
            var track: PTracker? = null
            if (isReport) {
                track = TrackReporter.track(moduleName = null, moduleVersion = null, resource = resource)
            }
            // track stays null when isReport is false, so the safe calls skip both the start and
            // the end events.
            track?.trackCommonEngineStart(EngineItem.CommonIndicator.BUNDLE_HIT, TrackReporter.getExtraMap(null))
            val msg: String = TAG + " getPkgFileFromDir pkg is null。" + resource
            LogUtils.log(msg)
            track?.trackCommonEngineEnd(EngineItem.CommonIndicator.BUNDLE_HIT, false, msg, PkgConstant.ERROR_HIT_ZIP, TrackReporter.getExtraMap(null))

            return null
        }

        //打点
        var track: PTracker? = null
        if (isReport) {
            track = TrackReporter.track(moduleName = pkgsBean.key, moduleVersion = pkgsBean.version, resource = resource)
        }
        // From here on, every exit ends this BUNDLE_HIT event exactly once, either directly or
        // through handleLocalResourceFileMismatch.
        track?.trackCommonEngineStart(EngineItem.CommonIndicator.BUNDLE_HIT, TrackReporter.getExtraMap(pkgsBean.type))

        //获取离线包清单文件
        val pkgManifest = getPkgManifest(resource)
        if (pkgManifest == null) {
            val msg: String = TAG + " getPkgFileFromDir pkgManifest is null。" + resource
            LogUtils.log(msg)
            track?.trackCommonEngineEnd(EngineItem.CommonIndicator.BUNDLE_HIT, false, msg, PkgConstant.ERROR_HIT_ZIP, TrackReporter.getExtraMap(pkgsBean.type))
            return null
        }

        // TextUtils.isEmpty treats both null and "" as missing, so an empty target never builds a
        // path that equals the cache directory itself.
        if (TextUtils.isEmpty(pkgManifest.target)) {
            val msg: String = TAG + " getPkgFileFromDir pkgManifest.target is null。" + resource
            LogUtils.log(msg)
            track?.trackCommonEngineEnd(EngineItem.CommonIndicator.BUNDLE_HIT, false, msg, PkgConstant.ERROR_HIT_ZIP, TrackReporter.getExtraMap(pkgsBean.type))
            return null
        }

        //找到离线包那个文件
        val pkgFile = File(PathUtils.getPkgCacheDir(pkgsBean), pkgManifest.target)
        // It counts as a hit only when the file exists and localVersion equals version. For
        // example, version "3" with localVersion "2" goes to the next branch: it requests a
        // download and returns null, even though the old file is present.
        if (pkgFile.exists() && pkgsBean.localVersion == pkgsBean.version) {
            val fileInputStream: FileInputStream? = if (isReadFile) {
                // The stream is opened here and returned open, so closing it is left to the
                // caller.
                FileInputStream(pkgFile);
            } else {
                null
            }

            track?.trackCommonEngineEnd(EngineItem.CommonIndicator.BUNDLE_HIT, true, "", 0, TrackReporter.getExtraMap(pkgsBean.type))
            LogUtils.log(TAG + " getPkgFileFromDir " + resource + ",成功。path:" + pkgFile.absolutePath)
            return Pair(pkgFile, fileInputStream)

        } else if (pkgFile.exists() && pkgsBean.version != pkgsBean.localVersion) {
            handleLocalResourceFileMismatch(track, TAG + " getPkgFileFromDir offline-pkg local version is not the latest version。" + resource,
                pkgsBean, PkgConstant.ERROR_HIT_ZIP_NO_LATEST)
            return null

        } else {
            handleLocalResourceFileMismatch(
                track,
                TAG + " getPkgFileFromDir offline-pkg is not exists。" + resource,
                pkgsBean, PkgConstant.ERROR_HIT_ZIP_NO_EXISTS
            )
            return null
        }

    }

    /**
     * Ends the tracking event with the given failure code, logs, then asks PkgManager to fetch
     * this package on demand so a later lookup can hit.
     */
    private fun handleLocalResourceFileMismatch(
        track: PTracker?,
        msg: String,
        pkgsBean: UpdateBean.PkgsBean,
        errorHitCode: Int
    ) {
        track?.trackCommonEngineEnd(
            EngineItem.CommonIndicator.BUNDLE_HIT,
            false,
            msg,
            errorHitCode,
            TrackReporter.getExtraMap(pkgsBean.type)
        )
        LogUtils.log(msg)
        PkgManager.instance.onDemandDownloadPkg(pkgsBean)
    }

    /**
     * 获取清单文件
     * @param resource 离线包资源Uri或者相对路径
     * @return 离线包对应的清单信息
     */
    internal fun getPkgManifest(resource: String): ManifestBean? {
        // Returns null when no manifest has been registered for this resource.
        return PkgManager.instance.sUrlToManifestMap[resource]
    }

    /**
     * 读取配置文件内容
     * @param configDir 离线包配置文件目录
     * @return 离线包配置文件目录对应的config信息
     */
    internal fun readConfigFromDir(configDir: File): String {
        val configFile = File(configDir, PkgConstant.LOCAL_CONFIG_NAME);
        if (!configFile.exists()) {
            LogUtils.log(TAG + " readConfigFromDir configFile is not exist: " + configFile.absolutePath)
            // A missing config file gives an empty string instead of an exception.
            return ""
        }
        return FileUtils.readFile(configFile)
    }

    /**
     * 转换Manifest文件为对象并返回
     * @param str 离线包Manifest的json字符串
     * @return 离线包Manifest文件对象
     */
    internal fun parseManifestFromJsonStr(str: String): UpdateBean.PkgsBean? {
        try {
            val gson = GsonBuilder().create()
            // Any Gson failure, such as malformed JSON, is caught below, and null is returned.
            return gson.fromJson(str, UpdateBean.PkgsBean::class.java)
        } catch (e: Exception) {
            LogUtils.log("${TAG}  parseManifestFromJsonStr解析错误:", e)
            return null
        }
    }

    /**
     * 解析更新接口返回的配置并逐个处理离线包信息
     * @param responseString 更新接口返回string
     */
    internal fun parseUpdatesFromJsonStr(track: PTracker, responseString: String) {

        try {
            val gson = GsonBuilder().create()
            // If Gson returns null, for example on an empty response, the cast to a non-null type
            // throws and lands in the catch block.
            val updateResponse = gson.fromJson(responseString, UpdateResponse::class.java) as UpdateResponse
            // A non-zero errno ends UPDATE_CONFIG as a failure with the server's message and code.
            // Zero ends it as a success before data is checked, so a response with no packages
            // still counts as a successful config fetch.
            if (updateResponse.errno != 0) {
                LogUtils.log(TAG + " getUpdates:" + updateResponse.errmsg)
                TrackReporter.trackNoPkgCommonEngineEnd(
                    track,
                    EngineItem.CommonIndicator.UPDATE_CONFIG, false, updateResponse.errmsg, updateResponse.errno
                )
                return
            } else {
                TrackReporter.trackNoPkgCommonEngineEnd(
                    track,
                    EngineItem.CommonIndicator.UPDATE_CONFIG, true
                )
            }

            val updates = updateResponse.data
            if (updates == null) {
                LogUtils.log(TAG + " getUpdates:data is null")
                return
            }
            val pkgList = updates.pkgs
            if (pkgList != null && pkgList.size > 0) {
                // Packages are handled in response order. An exception thrown from handlePkgData
                // skips the rest, and the catch below logs it.
                for (pkg in pkgList) {
                    PkgManager.instance.handlePkgData(pkg)
                }
            } else {
                LogUtils.log(TAG + " getUpdates:data.pkgs is null")
            }

        } catch (e: Exception) {
            LogUtils.log("${TAG}  getUpdates解析错误:", e)
        }
    }


}
