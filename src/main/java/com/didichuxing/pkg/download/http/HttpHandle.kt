/*
 * Sends offline-package HTTP traffic through a single IHttpAdapter, held by a lazily created
 * singleton. That adapter comes from DownloadMgr.provider when one is supplied, otherwise from
 * OfflinePkgHttpAdapter. post attaches cityid and token headers from DownloadMgr.pkgConfig and
 * turns the parameter map into a JSON body. download removes any existing target file before
 * handing the transfer to the adapter.
 */
package com.didichuxing.pkg.download.http

import android.text.TextUtils
import com.didichuxing.pkg.download.config.PkgConfig
import com.didichuxing.pkg.download.core.DownloadMgr
import com.didichuxing.pkg.download.log.LogUtils
import org.json.JSONObject
import java.io.File

/**
 * @Description 完成请求逻辑和JSON转换
 */
class HttpHandle {

    private val TAG = "HttpHandler"
    private val httpAdapter: IHttpAdapter
    private constructor(){
        // The adapter is chosen once, when the singleton is built, so a provider adapter set later
        // is not picked up.
        httpAdapter = if (DownloadMgr.provider.getHttpAdapter() != null) {
            DownloadMgr.provider.getHttpAdapter()!!
        } else {
            OfflinePkgHttpAdapter()
        }
    }
    companion object{
        val instance: HttpHandle = SingletonHolder.holder
    }

    private object SingletonHolder{
        val holder  = HttpHandle()
    }

    fun post(url: String, params: Map<String, *>, listener: HttpListener?) {
        val request = Request(url)
        // Headers are read from the current pkgConfig on each call. Only non-empty cityId and
        // token are added, so the header map may be empty.
        coverHeader(request)
        request.method = "POST"
        request.body = covertMap(params)
        httpAdapter.sendRequest(request, listener)
    }

    private fun coverHeader(request: Request) {
        val pkgConfig: PkgConfig = DownloadMgr.pkgConfig
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(pkgConfig.cityId)) {
            map.put("cityid", pkgConfig.cityId!!)
        }
        if (!TextUtils.isEmpty(pkgConfig.token)) {
            map.put("token", pkgConfig.token!!)
        }
        request.paramMap = map
    }

    private fun covertMap(params: Map<String, *>?): JSONObject? {
        if (params == null) {
            return null
        }
        val jsonObject = JSONObject()
        for ((key, value) in params) {
            try {
                // JSONObject.put throws for values such as NaN or infinite numbers. Such an entry
                // is logged and dropped, and the remaining entries are kept.
                jsonObject.put(key, value)
            } catch (e: Exception) {
                LogUtils.log(TAG + " covertMap error", e)
            }
        }
        return jsonObject
    }

    /***
     * @param listener 下载结果回调
     * @param url 需要下载的资源url
     * @param file 文件
     */
    fun download(
        url: String,
        file: File,
        listener: HttpListener?
    ) {
        try {
            if (file.exists()) {
                // The delete result is not checked, so a file that cannot be removed is still
                // passed to the adapter.
                file.delete()
            }
            httpAdapter.download(url, file, listener)


        } catch (e: Exception) {
            // Exceptions thrown synchronously by the adapter are only logged; the listener is not
            // notified from here.
            LogUtils.log("$TAG download error", e)
        }
    }
}
