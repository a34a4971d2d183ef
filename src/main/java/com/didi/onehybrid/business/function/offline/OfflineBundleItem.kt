/*
 * Serves GET requests for non-HTML resources from local offline bundle files instead of the
 * network, and leaves every other request to the superclass. A file is looked up only when this
 * item's setting supervisor and the engine's offline bundle setting both report offline as open
 * and OfflineBundleManager is initialized. A hit is returned as a DummyWebResponse over a stream
 * of the file, tagged with a fusion_source=offline header. Any error, including a file that cannot
 * be opened, is printed and the request falls through to the superclass.
 */
package com.didi.onehybrid.business.function.offline

import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.api.wrapper.IWebResourceResponse
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.business.function.cache.DummyWebResponse
import com.didi.onehybrid.business.setting.FusionSettingSupervisor
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.resource.offline.OfflineBundleManager
import com.didi.onehybrid.util.FusionMimeTypeMap
import com.didi.onehybrid.util.log.FusionLog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class OfflineBundleItem(
        private val settingSupervisor: FusionSettingSupervisor,
        private val fusionRuntimeInfo: FusionRuntimeInfo) : FunctionItem() {


    private val TAG = "OfflineBundleItem"

    private val HTML = "text/html"


    override fun shouldInterceptRequest(view: IWebView?, request: IWebResourceRequest?): IWebResourceResponse? {
        FusionLog.log(TAG, "shouldInterceptRequest enter ... ,url is ${request?.getUrl()?.toString()}")
        try {
            val url = request?.getUrl()?.toString()

            // A null mime type means the URL was not recognised, and the offline lookup below is
            // skipped.
            val mime = FusionMimeTypeMap.getMimeTypeFromUrl(url);

            if (HTML == mime) {
                FusionLog.log(TAG, "html  : $url")
            }

            // A missing request or method gives an empty string, which fails the GET check and
            // goes to the superclass.
            val method = request?.getMethod()?.uppercase() ?: ""

            if (method == "GET") {
                //获取拦截离线包的开关
                val isOfflineopen = this.settingSupervisor.isOfflineOpen()
                // 若是静态资源
                if (mime != null && mime != HTML) {
                    // 静态资源-离线包拦截
                    var bundleFile: File? = null
                    // 检查是否开启离线包模块
                    val offlineModuleOpen = FusionEngine.getSettingEngine().offlineBundleSetting().isOfflineOpen() && isOfflineopen
                    // 若已初始化
                    if (offlineModuleOpen && OfflineBundleManager.isInitialized()) {
                        // A null instance from getInstance, or no matching file, leaves bundleFile
                        // null, so the request falls through.
                        bundleFile = OfflineBundleManager.getInstance()?.findBundleFileEx(fusionRuntimeInfo, url)
                    }
                    if (bundleFile != null) {
                        try {
                            FusionLog.log(TAG, "offline hit url: $url")
                            // The stream is handed to the response rather than closed here, since
                            // the WebView reads the body from it later.
                            val inputStream = BufferedInputStream(FileInputStream(bundleFile))
                            val response = DummyWebResponse(mime, "UTF-8", inputStream)
                            val header = mutableMapOf<String, String>()
                            header["fusion_source"] = "offline"
                            // Lets a page of any origin read the offline asset, as it could the
                            // network copy.
                            header["Access-Control-Allow-Origin"] = "*"
                            response.setResponseHeaders(header)
                            return response
                        } catch (e: FileNotFoundException) {
                            // The file found above may be gone by the time it is opened; the
                            // request then goes to the superclass.
                            e.printStackTrace()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Reached for non-GET and HTML requests, for offline misses and after any caught error.
        return super.shouldInterceptRequest(view, request)
    }


}
