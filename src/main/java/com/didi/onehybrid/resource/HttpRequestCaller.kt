/*
 * Fetches a FusionHttpRequest over HttpURLConnection as a cached GET with the request's headers
 * and 10-second connect and read timeouts. Only an HTTP 200 yields a FusionHttpResponse, carrying
 * the status, reason phrase, headers and the body both as bytes and as a stream over them. Any
 * other code or any exception yields null.
 */
package com.didi.onehybrid.resource

import com.didi.onehybrid.model.FusionHttpRequest
import com.didi.onehybrid.model.FusionHttpResponse
import com.didi.onehybrid.util.HttpUtil
import com.didi.onehybrid.util.log.FusionLog
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL

interface HttpRequestCaller {

    fun callHttpRequest(request: FusionHttpRequest): FusionHttpResponse?

    /**
     * 处理http请求，包括header论txt，json及其其它类型
     */
    class DEFAULT : HttpRequestCaller {

        private val TAG = "HttpRequestCaller-DEFAULT"

        override fun callHttpRequest(request: FusionHttpRequest): FusionHttpResponse? {
            var urlConnection: HttpURLConnection? = null
            // This stays null unless the 200 branch completes, which is how callers tell failure
            // apart.
            var response: FusionHttpResponse? = null
            try {

                FusionLog.log(TAG, "Http Request: ${request.url}")
                // 根据url初始化http请求
                val url = URL(request.url)
                urlConnection = url.openConnection() as HttpURLConnection
                // 设置http请求header参数
                request.header?.let {
                    HttpUtil.putHeader(urlConnection, it)
                }
                // 设置默认为get请求
                urlConnection.requestMethod = "GET"
                // 设置启用缓存
                urlConnection.useCaches = true
                // 设置超时10s
                urlConnection.connectTimeout = 10 * 1000
                urlConnection.readTimeout = 10 * 1000
                // 开始请求
                urlConnection.connect()
                // 默认等待10s
                FusionLog.log(TAG, "Http Response Code: ${urlConnection.responseCode}")
                // 成功
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = urlConnection.inputStream
                    // The whole body is read into memory before the connection is released in
                    // finally.
                    val bytes = inputStream.readBytes()
                    urlConnection.inputStream.close()
                    val statusCode = urlConnection.responseCode
                    val reasonPhrase = urlConnection.responseMessage
                    val headers = HttpUtil.generateHeadersMap(urlConnection.headerFields)
                    // A new stream over the copied bytes stays readable after disconnect.
                    val data = ByteArrayInputStream(bytes)
                    response = FusionHttpResponse(
                        request,
                        statusCode,
                        reasonPhrase,
                        headers,
                        data,
                        bytes
                    )
                }
            } catch (e: Exception) {
                // Errors from URL parsing, the HttpURLConnection cast, connecting or reading are
                // logged and swallowed, so the method returns null rather than throwing.
                FusionLog.log(TAG, "Http Exception:************************ ${e.message}")
                e.printStackTrace()
            } finally {
                // 关闭请求或者释放资源
                if (urlConnection != null) {
                    // Runs on the success, non-200 and exception paths alike, after the body has
                    // been copied.
                    urlConnection.disconnect()
                }
            }
            return response
        }
    }
}
