/*
 * Fetches a resource over HTTP through the request caller from FusionEngine's setting engine. It
 * passes the request URL and headers, or an empty map when there are none. A non-null response
 * becomes a CacheWebResource tagged HTTP and is returned, which ends the chain. Only a null
 * response passes the request on with chain.proceed.
 */
package com.didi.onehybrid.business.function.cache.resourceintercept

import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.business.HTTP
import com.didi.onehybrid.business.function.cache.WebResourceInterceptor
import com.didi.onehybrid.business.function.cache.resource.CacheWebResource
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource
import com.didi.onehybrid.model.FusionHttpRequest
import com.didi.onehybrid.util.FusionMimeTypeMap
import com.didi.onehybrid.util.log.FusionLog

class HttpResourceLoaderInterceptor : WebResourceInterceptor {
    private val TAG = "HttpResourceLoaderInter"
    override fun intercept(chain: WebResourceInterceptor.Chain): ICacheWebResource? {
        val request = chain.request()
        val url = request.url?.toString() ?: ""
        //进行http请求
        val fusionHttpRequest = FusionHttpRequest(url,
            request.requestHeaders ?: emptyMap())
        val response =
            FusionEngine.getSettingEngine().httpRequestCaller().callHttpRequest(fusionHttpRequest)
        if (response != null) {
            //如果能拿到数据，返回一个新组装好的resource
            val webResource = CacheWebResource()
            webResource.setStatusCodeAndReasonPhrase(response.responseCode, response.reasonPhrase)
            webResource.setEncoding(response.encode)
            // The MIME type is taken from the URL, not from the response headers.
            val mimeType: String = FusionMimeTypeMap.getMimeTypeFromUrl(url)
            FusionLog.log(TAG, "mime Type is $mimeType")
            webResource.setMimeType(mimeType)
            webResource.setResponseHeaders(response.responseHeader)
            // Raw origin bytes take precedence; the response stream is used only when origin is
            // null.
            response.origin?.let {
                webResource.setOriginBytes(it)
            } ?:kotlin.run {
                webResource.setData(response.responseStream)
            }
            webResource.setResourceFrom(HTTP)
            FusionLog.log(TAG, "HttpResourceLoader is hit $url")
            return webResource
        }
        return chain.proceed(request)
    }
}
