/*
 * Intercepts WebView resource loads and tries to answer GET requests from locally cached
 * resources. shouldInterceptRequest first asks interceptRequest, which looks the URL and request
 * headers up in FusionResourceManager and wraps a hit in a DummyWebResponse; on a miss it polls
 * the interceptors injected through the settings. A served URL is recorded in FusionRuntimeInfo as
 * a file-cache URL and any other as a CDN URL, after which the request falls through to the base
 * implementation. Lookup failures go into a counter shared by all instances, and once it reaches
 * ten the local lookup is skipped.
 */
package com.didi.onehybrid.business.function.cache

import android.content.Context

import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.api.wrapper.IWebResourceResponse
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.business.setting.FusionSettingSupervisor
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.resource.FusionResourceManager
import com.didi.onehybrid.util.log.FusionLog
import com.didichuxing.omega.sdk.init.OmegaSDK

class ResourceCacheItem(
    private val settingSupervisor: FusionSettingSupervisor,
    private val fusionRuntimeInfo: FusionRuntimeInfo) : FunctionItem() {
    private val TAG = "ResourceCacheItem"

    override fun shouldInterceptRequest(view: IWebView?, request: IWebResourceRequest?): IWebResourceResponse? {
        FusionLog.log(TAG, "shouldInterceptRequest enter ... ," +
                "url is ${request?.url?.toString()}"
        )
        var ret: IWebResourceResponse? = null
        try {
            val sourceUrl = request?.url?.toString()
            val method = request?.method?.uppercase()
            // 只处理 GET
            if ("GET" == method && settingSupervisor.shouldInterceptRequest(view, sourceUrl)) {
                val requestHeaders = request?.requestHeaders
                sourceUrl?.let {
                    // interceptRequest returns null when there is no header map, so such a request
                    // never hits the local cache and only the injected interceptors can answer it.
                    ret = interceptRequest(it, requestHeaders, view?.activity)

                    if (ret == null) {
                        // 交给注入的拦截器处理
                        settingSupervisor.getResourceInterceptor()?.takeIf {
                            it.isNotEmpty()
                        }?.let { interceptors ->
                            for (interceptor in interceptors) {
                                // The first non-null result wins; the interceptors after it are not
                                // asked.
                                if (ret == null) interceptor.intercept(view, request)?.let {
                                    ret = it
                                }
                            }
                        }
                    }
                    // Each intercepted URL is recorded as a file-cache hit; a miss falls through to
                    // be recorded once as a CDN load below.
                    if (ret != null) {
                        fusionRuntimeInfo.addFileCacheUrl(it)
                    }
                    // 拦截到了的响应
                    if (ret != null)
                        return ret
                }
            }
            // 没有拦截
            sourceUrl?.let {
                // Reached for non-GET, rejected, unmatched or missed requests.
                fusionRuntimeInfo.addCdnUrl(it)
            }
        } catch (t: Throwable) {
            // Any failure, including one thrown by an injected interceptor, is only printed, and
            // the request is then handed to the base class as on a miss.
            t.printStackTrace()
        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * 从本地资源中查找请求对应的缓存，异常次数超过上限后不再尝试
     */
    private fun interceptRequest(url: String?, headers: Map<String, String>?, context: Context?): IWebResourceResponse? {
        if (url == null) {
            return null
        }
        var ret: IWebResourceResponse? = null
        // The count lives in the companion object, so failures from every instance add up. After
        // the tenth failure the count is 10, and every later call returns null without looking
        // anything up.
        if (EXCEPTION_COUNT < 10) {
            try {
                val fusionResource = headers?.let { headers ->
                    FusionLog.log(this.javaClass.name, "interceptRequest headers ${headers.size}")
                    FusionResourceManager.getFusionResource(url, headers, null)
                }

                if (fusionResource != null) {
                    ret = DummyWebResponse(fusionResource.mimeType, "UTF-8", fusionResource.body)
                    ret.setResponseHeaders(fusionResource.header)
                    FusionLog.log(this.javaClass.name, "interceptRequest hit $url")
                }
            } catch (t: Throwable) {
                EXCEPTION_COUNT++

                try {
                    // 异常信息上报
                    val params: MutableMap<String, Any> = HashMap()
                    params["source_url"] = url
                    // Reports the failing URL and the stack trace flattened to a string. If
                    // reporting itself throws, that error is only printed, and the count has
                    // already been raised.
                    params["src_throwable"] = t.stackTrace.contentToString()
                    OmegaSDK.trackEvent("webview_http_error_monitor", null, params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return ret
    }

    companion object {
        private var EXCEPTION_COUNT = 0
    }
}
