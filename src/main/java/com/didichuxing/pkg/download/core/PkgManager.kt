/*
 * Keeps in-memory indexes of offline resource packages, by package key and by resource URL, loads
 * them from MMKV at start-up, and applies the add, revert and delete operations sent for each
 * package. handlePkgData sends each bean to addPkg, revertPkg or deletePkg. addPkg picks a
 * download URL, claims it in `list`, and then either reuses a finished zip already in the temp
 * location through handlePkgZip or passes the same paths to DownloadService. handlePkgZip checks
 * the MD5, unzips into the temp dir, reads the packaged config, copies the files into the cache
 * dir, prunes unlisted files, updates the maps and MMKV, and may start a further on-demand
 * download. init must run before the lookup methods can find anything, and every exit path has to
 * release the URL held in `list`.
 */
package com.didichuxing.pkg.download.core

import android.os.SystemClock
import android.text.TextUtils
import com.didi.crossplatform.track.model.EngineItem.CommonIndicator
import com.didichuxing.pkg.download.config.PkgConstant
import com.didichuxing.pkg.download.log.LogUtils.log
import com.didichuxing.pkg.download.pojo.ManifestBean
import com.didichuxing.pkg.download.pojo.UpdateBean.PkgsBean
import com.didichuxing.pkg.download.report.TrackReporter
import com.didichuxing.pkg.download.tools.FileUtils
import com.didichuxing.pkg.download.tools.MD5
import com.didichuxing.pkg.download.tools.MMKVUtils
import com.didichuxing.pkg.download.tools.PathUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Used as one shared instance through `instance`, so all callers share the maps and the task list
 * below.
 */
class PkgManager {
    private val TAG = "PkgManager"
    /**
     * Keyed by each manifest's `resource`; the value is the package that owns that resource.
     */
    internal val sUrlToPkgMap = ConcurrentHashMap<String, PkgsBean>()
    /**
     * Uses the same keys as sUrlToPkgMap, so the three maps have to be added to and removed from
     * together.
     */
    internal val sUrlToManifestMap = ConcurrentHashMap<String, ManifestBean>()
    /**
     * Holds every known package by its `key`; the stored beans are also what MMKV holds and what
     * deletePkg uses to find resource entries.
     */
    internal val sProKeyToPkgMap = ConcurrentHashMap<String, PkgsBean>()
    /**
     * Holds the URLs of downloads in progress; addIfAbsent in addPkg rejects a second task for the
     * same URL until addPkg or handlePkgZip removes it.
     */
    internal val list = CopyOnWriteArrayList<String>()//下载的任务
    /**
     * MMKVUtils.init has to come before getAllPkg so the stored packages can be read.
     */
    internal fun init() {
        MMKVUtils.init()
        val allPkgs = MMKVUtils.getAllPkg()
        loadAllConfig(allPkgs)
    }

    /**
     * Rebuilds all three maps from the persisted packages; a null map leaves them empty.
     */
    private fun loadAllConfig(allPkgs: HashMap<String, PkgsBean>?) {
        if (allPkgs == null) {
            return
        }
        try {
            // The keys of the stored map are copied into sProKeyToPkgMap exactly as MMKV returns
            // them.
            sProKeyToPkgMap.putAll(allPkgs)
            val it = allPkgs.entries.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                val manifestList = entry.value.manifest
                // A package with no manifest stays findable by key only.
                if (manifestList == null) {
                    continue
                }
                for (manifest in manifestList) {
                    // Resources with empty names are skipped; when two packages list the same
                    // resource, the one iterated last owns it.
                    if (!TextUtils.isEmpty(manifest.resource)) {
                        sUrlToPkgMap.put(manifest.resource, entry.value)
                        sUrlToManifestMap.put(manifest.resource, manifest)
                    }
                }
            }
        } catch (e: Exception) {
            // A failure partway through leaves the maps filled only up to the failing entry.
            log("$TAG loadAllConfig失败：", e)
        }
    }


    /**
     * 删除模块文件夹
     * @param pkg
     */
    internal fun deletePkg(pkg: PkgsBean) {
        // The tracker is created before the try block so that the catch block can report the
        // failure with it.
        val pkgModel = TrackReporter.track(pkg.key, pkg.version)
        try {
            if (!TextUtils.isEmpty(pkg.key)) {
                // The stored bean, not the incoming one, decides which resource entries are
                // removed; an unknown key removes nothing and only logs.
                val pkgsBean = sProKeyToPkgMap.remove(pkg.key)
                if (pkgsBean != null) {
                    pkgModel.trackCommonEngineStart(CommonIndicator.DELETE_BUNDLE,TrackReporter.getExtraMap(pkg.type))
                    //删除文件
                    val pkgCacheDir = PathUtils.getPkgCacheDir(pkg)
                    FileUtils.deleteDirectory(pkgCacheDir)
                    pkgsBean.manifest?.let {
                        for (manifest in it) {
                            if (!TextUtils.isEmpty(manifest.resource)) {
                                sUrlToPkgMap.remove(manifest.resource)
                                sUrlToManifestMap.remove(manifest.resource)
                            }
                        }
                    }
                    // Persistent removal happens only after the files and the URL indexes have
                    // been removed.
                    MMKVUtils.removePkg(pkgsBean)
                    pkgModel.trackCommonEngineEnd(CommonIndicator.DELETE_BUNDLE,true,"",0,TrackReporter.getExtraMap(pkg.type))
                }
                log("$TAG deletePkg 成功:$pkgsBean")
            }
        } catch (e: Exception) {
            log("$TAG deletePkg失败", e)
            pkgModel.trackCommonEngineEnd(
                CommonIndicator.DELETE_BUNDLE,
                false,
                e.message ?: "",
                PkgConstant.ERROR_DELETE_ZIP,TrackReporter.getExtraMap(pkg.type)
            )
        }
    }

    /**
     * ！！！获取离线包是否存在
     */
    @Throws(FileNotFoundException::class)
    internal fun existPkgOffline(resource: String): Boolean {
        // Passes false as the second argument and only checks whether the first element of the
        // returned pair is non-null.
        val resourceFromDir = PkgConfigHelper.instance.getPkgFileFromDir(resource, false)
        return resourceFromDir?.first != null
    }

    /**
     * 更新url对应的pkgs配置，同时保存在内存和MMKV内
     */
    private fun updatePkgConfig(pkgBean: PkgsBean) {
        // Any exception from indexing or from the follow-up download is logged and swallowed, so
        // handlePkgZip goes on regardless.
        try {
            updateUrlToMap(pkgBean)
            //资源包是否需要立即下载
            needToDownloadNow(pkgBean)
        } catch (e: Exception) {
            log("$TAG updatePkgConfig失败", e)
        }
    }

    /**
     * Indexes a package under its key and each of its resources, then persists it; a null manifest
     * or empty key skips both indexing and persistence.
     */
    private fun updateUrlToMap(pkgBean: PkgsBean) {
        val manifestList = pkgBean.manifest
        if (manifestList == null||TextUtils.isEmpty(pkgBean.key)) {
            return
        }
        // Replacing the value by key does not drop resource entries that an older version listed
        // but this one does not.
        sProKeyToPkgMap[pkgBean.key] = pkgBean
        for (manifest in manifestList) {
            if (!TextUtils.isEmpty(manifest.resource)) {
                sUrlToPkgMap[manifest.resource] = pkgBean
                sUrlToManifestMap[manifest.resource] =manifest
            }
        }
        // Written to MMKV after the in-memory update, so init rebuilds the same state on the next
        // start.
        MMKVUtils.putPkg(pkgBean)
        log("$TAG updateUrlToMap 更新成功 $pkgBean")
    }

    /**
     * 清空所有pkg配置，包含磁盘文件
     */
    internal fun clearAllPkgConfig() {
        // Memory and MMKV are cleared right away, while the disk folders are deleted on a new
        // thread, so this returns before the files are gone.
        try {
            sProKeyToPkgMap.clear()
            sUrlToPkgMap.clear()
            sUrlToManifestMap.clear()
            MMKVUtils.clearAll()
            //清理缓存目录（异步操作）
            thread {
                val pkgModel = TrackReporter.track()
                try {
                    TrackReporter.trackNoPkgCommonEngineStart(
                        pkgModel,
                        CommonIndicator.DELETE_ALL_BUNDLE
                    )
                    // Both the cache folder and the temp download folder are removed, which also
                    // discards half-finished downloads.
                    val cacheFolder = File(PathUtils.getCachePath(DownloadMgr.appContext))
                    FileUtils.deleteDirectory(cacheFolder)
                    val cacheTempFolder = File(PathUtils.getTempCachePath(DownloadMgr.appContext))
                    FileUtils.deleteDirectory(cacheTempFolder)
                    TrackReporter.trackNoPkgCommonEngineEnd(pkgModel, CommonIndicator.DELETE_ALL_BUNDLE,true)
                    log("$TAG clearAllPkgConfig成功")
                } catch (e: Exception) {
                    log("$TAG clearAllPkgConfig清空文件失败", e)
                    TrackReporter.trackNoPkgCommonEngineEnd(
                        pkgModel,
                        CommonIndicator.DELETE_ALL_BUNDLE,
                        false,
                        e.message ?: "", PkgConstant.ERROR_DELETE_ZIP
                    )
                }
            }
        } catch (e: Exception) {
            log("$TAG clearAllPkgConfig失败", e)
        }
    }

    /**
     * 处理不同的模块资源
     */
    internal fun handlePkgData(pkgsBean: PkgsBean?) {
        // Without a key and a type a bean cannot be tracked or placed on disk, so it is dropped.
        if (pkgsBean == null || TextUtils.isEmpty(pkgsBean.key) || TextUtils.isEmpty(pkgsBean.type)) {
            log("$TAG getUpdates:PkgsBean or pkg.key or pkg.type is null")
            return
        }
        // Only the exact strings "add", "revert" and "del" are acted on; any other value is logged
        // and ignored.
        when (pkgsBean.operate) {
            "add" -> {
                //新增模块资源
                log("$TAG handlePkgData:addPkg start")
                addPkg(pkgsBean)
            }
            "revert" -> {
                //回滚资源
                log("$TAG handlePkgData:revertPkg start")
                revertPkg(pkgsBean)
            }
            "del" -> {
                //删除模块资源
                log("$TAG handlePkgData:deletePkg start")
                deletePkg(pkgsBean)
            }
            else -> {
                log("$TAG handlePkgData:PkgsBean operate is invalid")
            }
        }
    }

    /**
     * Moves the unpacked temp dir into place by renaming it, first creating the parent and
     * removing any existing cache dir.
     */
    private fun copyFullPkg(pkgCacheDir: File, pkgTempDir: File, pkgBean: PkgsBean): Boolean {
        val start = SystemClock.elapsedRealtime()
        log("$TAG copyFullPkg开始")
        if (pkgCacheDir.parentFile != null && !pkgCacheDir.parentFile.exists()) {
            if (!pkgCacheDir.parentFile.mkdirs()) {
                log("$TAG copyFullPkg 创建移至的目录失败")
                return false
            }
        }
        if (pkgCacheDir.exists()) {
            try {
                // A failed delete is only logged, and the rename is still tried.
                FileUtils.deleteDirectory(pkgCacheDir)
            } catch (e: IOException) {
                log("$TAG copyFullPkg deleteDirectory模块文件夹失败", e)
            }
        }
        var success = false
        var errorMsg : String? = null
        try {
            // renameTo reports most failures by returning false rather than throwing, so errorMsg
            // is filled with a default message below when no exception gave one.
            success = pkgTempDir.renameTo(pkgCacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
            errorMsg = e.message
        }
        if (!success) {
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "$TAG copyFullPkg 重命名旧的模块文件夹失败"
            }
            val pkgModel = TrackReporter.track(pkgBean.key, pkgBean.version)
            pkgModel.trackCustomError(PkgConstant.ERROR_IO_ZIP, PkgConstant.ERROR_IO_ZIP_CODE.toString(), errorMsg, null)
            log(errorMsg!!)
            return false
        }
        val end = SystemClock.elapsedRealtime()
        log("$TAG copyFullPkg copy 完成,耗时:" + (end - start) + " ms")
        return true
    }

    /**
     * 解压文件
     *
     * @param pkg
     * @param outputDirectory
     */
    private fun unzipPkg(pkg: PkgsBean, outputDirectory: File, zipFile: File, hash: String?): Boolean {
        log("$TAG 模块开始解压：$pkg")
        val pkgModel = TrackReporter.track(pkg.key, pkg.version)
        pkgModel.trackCommonEngineStart(CommonIndicator.UNZIP_BUNDLE,TrackReporter.getExtraMap(pkg.type))
        // Starts as failure, so the hash-mismatch and exception paths both end in the cleanup
        // below.
        var unzipSuccess: Pair<Boolean, String?> = Pair(false, "")
        try {
            val localHash = MD5.getFileMD5(zipFile)
            if (!TextUtils.isEmpty(localHash) && localHash.equals(hash, ignoreCase = true)) {
                unzipSuccess = FileUtils.unzip(zipFile, outputDirectory)
                pkgModel.trackCommonEngineEnd(CommonIndicator.UNZIP_BUNDLE,unzipSuccess.first,unzipSuccess.second,if (unzipSuccess.first) 0 else PkgConstant.ERROR_UNZIP,TrackReporter.getExtraMap(pkg.type))
            } else {
                val msg = "$TAG 本地文件被篡改失效hash:" + hash +",localHash:" + localHash + "，直接删除"
                log(msg)
                pkgModel.trackCommonEngineEnd(CommonIndicator.UNZIP_BUNDLE,false,msg, PkgConstant.ERROR_UNZIP,TrackReporter.getExtraMap(pkg.type))
                zipFile.delete()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            log("$TAG 模块下载失败： 解压异常", e)
            pkgModel.trackCommonEngineEnd(CommonIndicator.UNZIP_BUNDLE,false,e.message, PkgConstant.ERROR_UNZIP,TrackReporter.getExtraMap(pkg.type))
        }
        // Emptying the output directory keeps a partial extraction out of a later isFileExistsRes
        // check or copy.
        if (!unzipSuccess.first) {
            log("$TAG  模块解压失败:$pkg")
            //解压失败，清空目录
            try {
                FileUtils.cleanDirectory(outputDirectory)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
        return true
    }

    /**
     * A revert is a full delete followed by a non-demand add, so it fetches `pkg.url` again.
     */
    private fun revertPkg(pkgBean: PkgsBean) {
        deletePkg(pkgBean)
        addPkg(pkgBean)
    }


    @Throws(FileNotFoundException::class)
    internal fun getPkgOfflinePath(resource: String): String? {
        // Uses the lookup's default options and returns the path of the file it resolves, or null.
        val resourceFromDir = PkgConfigHelper.instance.getPkgFileFromDir(resource)
        return resourceFromDir?.first?.absolutePath
    }

    @Throws(FileNotFoundException::class)
    internal fun getPkgOffline(resource: String): InputStream? {
        // isReadFile = true asks the lookup for the stream, which is returned from the pair's
        // second element.
        val resourceFromDir = PkgConfigHelper.instance.getPkgFileFromDir(resource,isReadFile = true)
        return resourceFromDir?.second
    }

    /**
     * 添加资源包
     */
    private fun addPkg(pkg: PkgsBean, isDemand: Boolean = false) {
        try {
            //先下载资源包
            var downloadUrl: String?
            var md5: String?
            if (isDemand) {
                if (!TextUtils.isEmpty(pkg.incrementUrl?.first)) {
                    //增量更新
                    log("$TAG addPkg增量下载开始")
                    downloadUrl = pkg.incrementUrl?.first
                    md5 = pkg.incrementUrl?.second
                } else {
                    //全量更新
                    log("$TAG addPkg全量下载开始")
                    downloadUrl = pkg.downloadUrl
                    md5 = pkg.hash
                }
            } else {
                //全量更新配置文件
                log("$TAG addPkg配置文件下载开始")
                downloadUrl = pkg.url
                md5 = pkg.hash
            }
            if (TextUtils.isEmpty(downloadUrl)) {
                log("$TAG addPkg($isDemand) 下载失败: url is null")
                return
            }
            // From here on the URL is claimed, so each early return has to remove it from `list`.
            if (!list.addIfAbsent(downloadUrl!!)) {
                log("${TAG} addPkg($isDemand)重复的任务 $downloadUrl")
                return
            }
            val pkgCacheDir = PathUtils.getPkgCacheDir(pkg)
            //下载zip包存放路径
            val pkgTempDir = PathUtils.getPkgTempDir(pkg)
            val pkgZipTempDir = PathUtils.getPkgZipTempDir(pkg)
            //临时目录可能存在已下载完成的文件
            if (pkgZipTempDir.exists()) {
                //判断MD5值,如果和本地MD5不同则删除，相同则进行解压
                try {
                    val localHash = MD5.getFileMD5(pkgZipTempDir)
                    if (!TextUtils.isEmpty(localHash) && localHash.equals(md5, ignoreCase = true)) {
                        log("$TAG 模块已经下载成功：$pkg")
                        // handlePkgZip removes the URL from `list` on every path, so addPkg
                        // returns without doing so.
                        handlePkgZip(pkgZipTempDir, pkg, pkgTempDir, pkgCacheDir, downloadUrl, md5, isDemand)
                        return
                    }
                    //删除文件重新下载
                    pkgZipTempDir.delete()
                } catch (e: IOException) {
                    e.printStackTrace()
                    log("$TAG downloadPkgZip解压失败：$pkg", e)
                }
            }
            //不存在的文件直接创建，存在的文件先删除再创建
            if (pkgTempDir.exists()) {
                try {
                    FileUtils.deleteDirectory(pkgTempDir)
                } catch (e: IOException) {
                    log("$TAG addPkg($isDemand) deleteDirectory临时目录错误")
                }
            }
            if (!pkgTempDir.mkdirs()) {
                log("$TAG addPkg($isDemand):pkgTempDir mkdirs failed")
                // The claim is released so a later call can retry this URL.
                list.remove(downloadUrl)
                return
            }
            // Receives the same temp zip path, directories, URL, hash and mode that handlePkgZip
            // takes.
            DownloadService.instance.downloadPkgZip(
                pkg,
                pkgZipTempDir,
                pkgTempDir,
                pkgCacheDir,
                downloadUrl,
                md5,
                isDemand
            )
        } catch (e: Exception) {
            e.printStackTrace()
            log("$TAG addPkg($isDemand) error!", e)
        }
    }

    /**
     * Deletes the local package only when no incremental zip URL was given.
     */
    private fun notIncrement(pkg: PkgsBean, zipUrl: String?) {
        //不是增量
        if (TextUtils.isEmpty(zipUrl)) {
            log("$TAG addPkg:Not INCREMENT删除本地离线包")
            deletePkg(pkg)
        }
    }

    /**
     * @param pkgZipFile 下载的模块zip文件
     */
    internal fun handlePkgZip(
        pkgZipFile: File?,
        pkg: PkgsBean,
        pkgTempDir: File,
        pkgCacheDir: File,
        downloadUrl: String,
        hash: String?,
        isDemand: Boolean = false
    ) {
        // Takes a downloaded zip through verification, extraction, installation and indexing. A
        // null file is treated as a failed download.
        try {
            //下载出现错误
            if (pkgZipFile == null) {
                log("$TAG handlePkgZip pkgZipFile is null")
                list.remove(downloadUrl)
                return
            }
            if (!unzipPkg(pkg, pkgTempDir, pkgZipFile, hash)) {
                log("$TAG handlePkgZip unzipPkg failed")
                list.remove(downloadUrl)
                return
            }
            // Checked right after extraction, so it reflects only what this archive unpacked.
            val isFileExists = isFileExistsRes(pkgTempDir)
            log("$TAG  handlePkgZip isFileExistsRes:$isFileExists")
            //解析配置文件
            var pkgsBean: PkgsBean? = pkg
            // When the archive contains a config, the parsed bean replaces `pkg` for everything
            // below; a parse that yields null, or a manifest that is missing or empty, stops the
            // install.
            val readFileToString = PkgConfigHelper.instance.readConfigFromDir(pkgTempDir)
            if (!TextUtils.isEmpty(readFileToString)) {
                pkgsBean = PkgConfigHelper.instance.parseManifestFromJsonStr(readFileToString)
            }
            val manifestList = pkgsBean?.manifest
            if (pkgsBean == null|| manifestList == null || manifestList.isEmpty()) {
                list.remove(downloadUrl)
                log("$TAG  handlePkgZip:pkgBean配置文件为null！")
                return
            }
            //复制文件到指定目录
            val startTime = SystemClock.elapsedRealtime()
            try{
                // Files are copied on top of the existing cache dir rather than replacing it, and
                // unlisted leftovers are pruned later by mergePkgConfig.
                FileUtils.copyFiles(pkgTempDir, pkgCacheDir)
                //存在资源文件时以服务器返回的 version 作为 localVersion，否则沿用本地已有的 localVersion
                if (isFileExists){
                    pkgsBean.localVersion = pkgsBean.version
                }else {
                    pkgsBean.localVersion = sProKeyToPkgMap.get(pkg.key)?.localVersion?:pkg.localVersion
                }
                log("$TAG  handlePkgZip copyFiles($isDemand)成功：$pkg")
            } catch (e: Exception) {
                log("$TAG  handlePkgZip copyFiles($isDemand)失败", e)
                val pkgModel = TrackReporter.track(pkgsBean.key, pkgsBean.version)
                pkgModel.trackCustomError(PkgConstant.ERROR_IO_ZIP, PkgConstant.ERROR_IO_ZIP_CODE.toString(), e.message, null)
                list.remove(downloadUrl)
                return
            }
            //删除临时文件夹
            try {
                // The temp dir is no longer needed after the copy, and a failure to delete it is
                // ignored.
                FileUtils.deleteDirectory(pkgTempDir)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //清理不用的文件
            val result = mergePkgConfig(pkgCacheDir, pkgsBean,isDemand)
            if (!result.first) {
                log("$TAG  handlePkgZip mergePkgConfig($isDemand)失败：$pkg")
                val pkgModel = TrackReporter.track(pkgsBean.key, pkgsBean.version)
                pkgModel.trackCustomError(PkgConstant.ERROR_MERGE_ZIP, PkgConstant.ERROR_MERGE_ZIP_CODE.toString(), result.second, null)
            }
            val costTime = SystemClock.elapsedRealtime() - startTime
            log("$TAG  handlePkgZip mergePkgConfig($isDemand) $pkg 耗时：$costTime ms")
            //更新内存中pkg对应的url
            updatePkgConfig(pkgsBean)
        } catch (e: Exception) {
            log("$TAG  handlePkgZip解析配置失败($isDemand):$pkg", e)
        }
        // Runs after both success and a caught exception; the early returns above release the URL
        // themselves.
        list.remove(downloadUrl)
    }

    private fun needToDownloadNow(pkgBean: PkgsBean) {
        log("$TAG needToDownloadNow:" + pkgBean.downloadMode)
        //需要立即下载
        if ("201" == pkgBean.downloadMode) {
            onDemandDownloadPkg(pkgBean)
        }
    }

    /**
     * 去掉 manifest 没有描述的无用文件
     */
    private fun mergePkgConfig(
        pkgCacheDir: File,
        pkgBean: PkgsBean,
        isDemand: Boolean = false
    ): Pair<Boolean, String?> {
        try {
            // 收集 manifest 描述的文件路径，其余文件删除
            val keptPaths = HashSet<String>()
            val parentPath = pkgCacheDir.absolutePath
            for (manifest in pkgBean.manifest) {
                keptPaths.add(parentPath + File.separator + manifest.target)
            }
            FileUtils.deleteMatchConditionFile(pkgCacheDir,keptPaths)
        } catch (e: Exception) {
            return Pair(false,"$TAG mergePkgConfig($isDemand) 删除多余资源失败：${e.message}")
        }
        return Pair(true,null)
    }

    /**
     * Returns true as soon as the directory holds any entry other than the local zip name,
     * "__MACOSX" or the config name, with names compared case-insensitively. A directory holding
     * only the config, or one that cannot be listed, returns false.
     */
    private fun isFileExistsRes(pkgTempDir: File): Boolean {
        try {
            val list = pkgTempDir.list()
            if (list != null) {
                for (str in list) {
                    if (PkgConstant.LOCAL_ZIP_NAME.equals(
                            str,
                            ignoreCase = true
                        ) || "__MACOSX".equals(
                            str,
                            ignoreCase = true
                        ) || PkgConstant.LOCAL_CONFIG_NAME.equals(str, ignoreCase = true)
                    ) {
                        continue
                    }
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 预下载资源包（本地版本与服务器版本不一致时进行资源更新）
     */
    internal fun downloadOfflinePkg(key: String) {
        // The argument is tried first as a package key and then as a resource URL.
        val pkgsBeans: PkgsBean? = sProKeyToPkgMap[key]?:sUrlToPkgMap[key]
        if (pkgsBeans == null) {
            log("$TAG downloadOfflinePkg失败,pkgsBean is null:$key")
            return
        }
        log("$TAG downloadOfflinePkg开始:$key")
        onDemandDownloadPkg(pkgsBeans)
    }

    internal fun onDemandDownloadPkg(pkgsBean: PkgsBean) {
        // Any difference between version and localVersion, including a lower version, starts a
        // demand download; equal values skip it.
        if (pkgsBean.version != pkgsBean.localVersion) {
            log("$TAG onDemandDownloadPkg开始:$pkgsBean")
            addPkg(pkgsBean, true)
        } else {
            log("$TAG downloadOfflinePkg The current resource pack is already up to date:$pkgsBean")
        }

    }

    companion object {
        /**
         * The nested holder object builds the single PkgManager, which `instance` exposes to all
         * callers.
         */
        val instance: PkgManager = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = PkgManager()
    }
}
