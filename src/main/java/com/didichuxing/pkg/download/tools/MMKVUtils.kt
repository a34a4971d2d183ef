/*
 * Persists package records as Parcelables in an MMKV store keyed by each record's key, and reads
 * them back one at a time or all together. init must run first. Until then both stores are null,
 * so put, remove and clear do nothing and getAllPkg returns null.
 */
package com.didichuxing.pkg.download.tools

import android.text.TextUtils

import com.didichuxing.pkg.download.core.DownloadMgr
import com.didichuxing.pkg.download.log.LogUtils
import com.didichuxing.pkg.download.pojo.UpdateBean.PkgsBean
import com.tencent.mmkv.MMKV

/**
 * MMKV 配置工具类
 */
internal object MMKVUtils {
    private const val TAG = "MMKVUtils"
    private var mmkvPkg: MMKV? = null
    /**
     * Opened by init alongside the main store but not read or written by any function here, and
     * clearAll leaves it intact.
     */
    var mmkvPkgDebug: MMKV? = null

    internal fun init() {
        MMKV.initialize(DownloadMgr.appContext)
        mmkvPkg = MMKV.mmkvWithID("downloadpkg")
        mmkvPkgDebug = MMKV.mmkvWithID("downloadpkg-debug")
    }

    /**
     * 保存数据pkgsBean
     */
    internal fun putPkg(pkgsBean: PkgsBean) {
        try {
            if (!TextUtils.isEmpty(pkgsBean.key)) {
                mmkvPkg?.encode(pkgsBean.key, pkgsBean)
            }
        } catch ( e : Exception) {
            LogUtils.log("MMKVUtils putPkg 失败：", e)
        }

    }

    /**
     * 根据key获取对应的pkgBean
     */
    private fun getPkg(key: String?): PkgsBean? {
        var pkg : PkgsBean? = null
        try {
            if(!TextUtils.isEmpty(key)) {
                // Decode failures are logged and yield null, so a corrupt entry is skipped by
                // getAllPkg instead of aborting it.
                pkg = mmkvPkg?.decodeParcelable(key, PkgsBean::class.java)
            }
        } catch (e :Exception) {
            LogUtils.log("MMKVUtils putPkg getPkg：", e)
        }
        return pkg
    }

    /**
     * 根据所给的pkgBean, 清除对应的key
     */
    internal fun removePkg(pkgBean: PkgsBean) {
        if (!TextUtils.isEmpty(pkgBean.key)) {
            mmkvPkg?.remove(pkgBean.key)
        }
    }

    /**
     * 获取所有的离线包版本信息
     */
    internal fun getAllPkg(): HashMap<String, PkgsBean>? {
        val keys = mmkvPkg?.allKeys() ?: return null
        var result = HashMap<String, PkgsBean>()
        try {
            for (key in keys) {
                getPkg(key)?.let {
                    result[key] = it
                }
            }
        } catch (e : Exception) {
            // An exception here ends the loop, so whatever entries were already collected are
            // returned as a partial map.
            LogUtils.log("MMKVUtils getAllPkg 失败：", e)
        }
        return result
    }

    /**
     * 清空所有的mmkv缓存
     */
    internal fun clearAll() {
        mmkvPkg?.clearAll()
    }

}
