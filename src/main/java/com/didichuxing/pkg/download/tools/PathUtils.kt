/*
 * Maps each package record to directories under two app-specific roots, one for finished packages
 * and one for downloads in progress. Each root is resolved once and memoized. Package paths are
 * formed as root/type/key, or root/key when type is empty, and the in-progress zip is a fixed file
 * name inside the temp directory.
 */
package com.didichuxing.pkg.download.tools

import android.content.Context
import android.text.TextUtils

import com.didichuxing.pkg.download.config.PkgConstant
import com.didichuxing.pkg.download.core.DownloadMgr
import com.didichuxing.pkg.download.pojo.UpdateBean.PkgsBean

import java.io.File

/**
 * 配置下载路径
 * path:
 *  sdcard/android/包名/files/pkgsdownload_temp/filetype/key/
 */
internal object PathUtils {

    private var sCacheDir = ""
    private var sTempCacheDir = ""

    internal fun getCachePath(context: Context):String {
        if (TextUtils.isEmpty(sCacheDir)) {
            // getExternalFilesDir returns null when shared storage is unavailable, and the
            // internal files directory is used instead. The result is cached, so a later change in
            // storage state or a different context is not picked up.
            var cacheDir = context.getExternalFilesDir(PkgConstant.CACHE_DIR)
            if (cacheDir == null) {
                cacheDir = File(context.getFilesDir(), PkgConstant.CACHE_DIR)
            }
            sCacheDir = cacheDir.absolutePath
        }
        return sCacheDir
    }

    internal fun getTempCachePath(context: Context):String {
        if (TextUtils.isEmpty(sTempCacheDir)) {
            var cacheDir = context.getExternalFilesDir(PkgConstant.TEMP_CACHE_DIR)
            if (cacheDir == null) {
                cacheDir = File(context.getFilesDir(), PkgConstant.TEMP_CACHE_DIR)
            }
            sTempCacheDir = cacheDir.absolutePath
        }
        return sTempCacheDir
    }

    fun getPkgCacheDir(dataBean: PkgsBean): File {
        return if (!TextUtils.isEmpty(dataBean.type)) {
            // Example: type "h5" and key "abc" give cache root/h5/abc, while an empty type gives
            // cache root/abc.
            getPkgCacheDir(dataBean.type + File.separator + dataBean.key)
        } else {
            getPkgCacheDir(dataBean.key)
        }
    }

    internal fun getPkgTempDir(dataBean: PkgsBean): File {
        return if (!TextUtils.isEmpty(dataBean.type)) {
            getPkgTempDir(dataBean.type + File.separator + dataBean.key)
        } else {
            getPkgTempDir(dataBean.key)
        }
    }

    private fun getPkgTempDir(pkgPath: String): File {
        return File(getTempCachePath(DownloadMgr.appContext), pkgPath)
    }

    private fun getPkgCacheDir(pkgPath: String): File {
        return File(getCachePath(DownloadMgr.appContext), pkgPath)
    }

    /**
     * 正在下载的zip文件本地路径
     */
    internal fun getPkgZipTempDir(pkgsBean: PkgsBean): File {
        val path = getPkgTempDir(pkgsBean)
        return File(path, PkgConstant.LOCAL_ZIP_NAME)
    }
}
