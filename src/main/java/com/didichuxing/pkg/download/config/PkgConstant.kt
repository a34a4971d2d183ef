/*
 * Gathers fixed strings and numbers for the download code: API paths, log and cache names, one
 * update host per environment, and error codes.
 */
package com.didichuxing.pkg.download.config

object PkgConstant {


    const val UPDATE_API_URL = "/pkgs/getUpdates"
    const val DEBUG_API_URL = "/debug"
    const val LOG_NAME = "pkgdownload"
    const val CACHE_DIR = "pkgdownload"
    const val TEMP_CACHE_DIR = "pkgsdownload_temp"
    const val LOCAL_CONFIG_NAME = "offline_pkg.conf"
    const val LOCAL_ZIP_NAME = "pkgs.zip"

    const val UPDATE_HOST_PRE = "https://offline-pkg-pre.example"
    const val UPDATE_HOST_DEBUG = "https://offline-pkg-dev.example"
    const val UPDATE_HOST = "https://offline-pkg.example"

    /**
     * Every error code here is negative and distinct, and the two string entries pair with the IO
     * and merge codes that share their prefix.
     */
    const val HTTP_ERROR_CODE = -9977
    const val ERROR_UNZIP = -19977
    const val ERROR_DELETE_ZIP = -29977
    const val ERROR_HIT_ZIP = -39977
    const val ERROR_HIT_ZIP_NO_LATEST = -39978
    const val ERROR_HIT_ZIP_NO_EXISTS = -39979
    const val ERROR_IO_ZIP_CODE = -49977
    const val ERROR_IO_ZIP = "error_io_zip"
    const val ERROR_MERGE_ZIP_CODE = -59977
    const val ERROR_MERGE_ZIP = "error_merge_zip"
    const val INTERVAL = 60

}
