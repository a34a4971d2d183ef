/*
 * Runs package-download HTTP calls through an RPC client obtained for "http" from the download
 * manager's app context. Both public entry points build an HttpRpcRequest, call onHttpStart,
 * enqueue the call asynchronously and, on every completion path, pass one Response to
 * onHttpFinish. sendRequest turns paramMap into headers, picks the verb from the method string and
 * buffers a successful body in memory. download issues a bare GET and streams the body into the
 * given file, deleting it if the copy fails. Both readers report running byte totals through
 * onHttpResponseProgress.
 */
package com.didichuxing.pkg.download.http

import android.text.TextUtils
import com.didichuxing.foundation.net.http.HttpBody
import com.didichuxing.foundation.net.rpc.http.HttpRpc
import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse
import com.didichuxing.foundation.rpc.RpcClient
import com.didichuxing.foundation.rpc.RpcServiceFactory
import com.didichuxing.pkg.download.config.PkgConstant
import com.didichuxing.pkg.download.core.DownloadMgr
import com.didichuxing.pkg.download.log.LogUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class OfflinePkgHttpAdapter : IHttpAdapter {

    companion object {
        private const val CONTENT_TYPE_FORM = "application/x-www-form-urlencoded"
        private const val CONTENT_TYPE_JSON = "application/json"

        private const val GET = "GET"
        const val POST = "POST"
        private const val PUT = "PUT"
        private const val PATCH = "PATCH"

        private const val TAG = "OfflinePkgHttpAdapter"
    }

    /**
     * Created once per adapter, so DownloadMgr.appContext is read at construction; each request
     * builds a fresh client from newBuilder().
     */
    private val client: RpcClient<HttpRpcRequest, HttpRpcResponse> =
        RpcServiceFactory(DownloadMgr.appContext).getRpcClient("http")

    override fun sendRequest(request: Request, httpListener: IHttpAdapter.OnHttpListener?) {
        val clientBuilder = client.newBuilder()
        val requestBuilder = HttpRpcRequest.Builder()
        // Headers come from the same paramMap that parsePostRequestParams later searches for a
        // Content-Type entry.
        addHeaders(request, requestBuilder)
        addHttpBody(request, requestBuilder)
        val rpcRequest = requestBuilder.build()
        // Fires on the caller's thread before the call is enqueued, so it always precedes
        // onHttpFinish.
        httpListener?.onHttpStart()
        clientBuilder.build().newRpc(rpcRequest).enqueue(object : HttpRpc.Callback() {
            override fun onSuccess(response: HttpRpcResponse) {
                val httpResponse = Response()
                httpResponse.statusCode = "${response.status}"
                // An unsuccessful status leaves errorCode unset, carries only the reason as
                // errorMsg and never reads the body.
                if (!response.isSuccessful) {
                    httpResponse.errorMsg = response.reason
                } else {
                    try {
                        // Stays null when the entity has no content stream, because
                        // readInputStreamAsBytes returns null in that case.
                        httpResponse.originalData =
                            readInputStreamAsBytes(response.entity.content, httpListener)
                    } catch (e: Exception) {
                        LogUtils.log("$TAG sendRequest Http parse data error", e)
                        // Here statusCode keeps the real HTTP status while errorCode marks the
                        // read failure.
                        httpResponse.errorCode = "${PkgConstant.HTTP_ERROR_CODE}"
                        httpResponse.errorMsg = e.message
                    }
                }
                httpListener?.onHttpFinish(httpResponse)
            }

            override fun onFailure(request: HttpRpcRequest, e: IOException?) {
                val httpResponse = Response()
                // No HTTP status exists on a transport failure, so both statusCode and errorCode
                // carry HTTP_ERROR_CODE; a null exception gives a null errorMsg.
                httpResponse.statusCode = "${PkgConstant.HTTP_ERROR_CODE}"
                httpResponse.errorCode = "${PkgConstant.HTTP_ERROR_CODE}"
                httpResponse.errorMsg = e?.message
                httpListener?.onHttpFinish(httpResponse)
                LogUtils.log("$TAG sendRequest onFailure", e)
            }
        })
    }

    override fun download(url: String, file: File, httpListener: IHttpAdapter.OnHttpListener?) {
        val clientBuilder = client.newBuilder()
        val requestBuilder = HttpRpcRequest.Builder()
        // Downloads always use GET and send no headers from a Request.
        requestBuilder.get(url)
        val request = requestBuilder.build()
        httpListener?.onHttpStart()
        clientBuilder.build().newRpc(request).enqueue(object : HttpRpc.Callback() {
            override fun onSuccess(response: HttpRpcResponse) {
                val httpResponse = Response()
                httpResponse.statusCode = "${response.status}"
                if (!response.isSuccessful) {
                    httpResponse.errorMsg = response.reason
                } else {
                    try {
                        setStreamToFile(response, file, httpListener)
                    } catch (e: Exception) {
                        LogUtils.log("$TAG download Http parse data error", e)
                        httpResponse.errorCode = "${PkgConstant.HTTP_ERROR_CODE}"
                        httpResponse.errorMsg = e.message
                        // Removes the partly written file so a truncated package is not left on
                        // disk.
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }
                httpListener?.onHttpFinish(httpResponse)
            }

            override fun onFailure(request: HttpRpcRequest, e: IOException?) {
                val httpResponse = Response()
                httpResponse.statusCode = "${PkgConstant.HTTP_ERROR_CODE}"
                httpResponse.errorCode = "${PkgConstant.HTTP_ERROR_CODE}"
                httpResponse.errorMsg = e?.message
                httpListener?.onHttpFinish(httpResponse)
                LogUtils.log("$TAG download onFailure", e)
            }
        })
    }

    /**
     * Copies in 4096-byte chunks and reports the cumulative count: reads of 4096, 4096 and 100
     * bytes report 4096, 8192 and 8292. A null stream still leaves an empty file, since the
     * FileOutputStream creates it. Exceptions propagate to download's catch.
     */
    private fun setStreamToFile(response: HttpRpcResponse, file: File, httpListener: IHttpAdapter.OnHttpListener?) {
        val inputStream = response.entity.content
        val buffer = ByteArray(4096)
        val os: OutputStream = FileOutputStream(file)
        var read = 0
        var total = 0
        try {
            if (inputStream != null) {
                while (inputStream.read(buffer).also { read = it } != -1) {
                    os.write(buffer, 0, read)
                    total += read
                    httpListener?.onHttpResponseProgress(total)
                }
            }
            os.flush()
        } finally {
            // Runs whether the copy finished or threw, closing both streams.
            inputStream?.close()
            os.close()
        }
    }

    private fun addHeaders(request: Request, builder: HttpRpcRequest.Builder) {
        val map = request.paramMap
        // Each paramMap entry becomes a header; a null map adds none.
        map?.forEach { (key, value) ->
            builder.addHeader(key, value)
        }
    }

    /**
     * Returns null for a null stream. Read errors are logged here and thrown on to the caller.
     */
    private fun readInputStreamAsBytes(`is`: InputStream?, listener: IHttpAdapter.OnHttpListener?): ByteArray? {
        var result: ByteArray? = null
        var baos: ByteArrayOutputStream? = null
        // A null stream returns null at once, before any buffer is allocated.
        if (`is` == null) return result
        try {
            baos = ByteArrayOutputStream()
            val buf = ByteArray(2048)
            var len: Int
            var total = 0
            // Progress is the running total across 2048-byte reads, not the size of each chunk.
            while (`is`.read(buf, 0, buf.size).also { len = it } != -1) {
                baos.write(buf, 0, len)
                total += len
                listener?.onHttpResponseProgress(total)
            }
            baos.flush()
            result = baos.toByteArray()
        } catch (e: Exception) {
            LogUtils.log("$TAG readInputStreamAsBytes error", e)
            // Rethrown so that sendRequest's catch can set errorCode and errorMsg.
            throw e
        } finally {
            baos?.close()
            `is`.close()
        }
        return result
    }

    private fun addHttpBody(request: Request, builder: HttpRpcRequest.Builder) {
        // Matching is exact, so an unknown or lowercase method such as "post" falls through to
        // GET.
        when (request.method) {
            GET -> builder.get(request.url)
            POST -> builder.post(request.url, parsePostRequestParams(request))
            PUT -> builder.put(request.url, parsePostRequestParams(request))
            PATCH -> builder.patch(request.url, parsePostRequestParams(request))
            else -> builder.get(request.url)
        }
    }

    private fun parsePostRequestParams(request: Request): HttpBody? {
        // With no body, post, put and patch receive a null HttpBody.
        if (request.body == null) return null
        //直接传输json字符串
        var contentType: String? = null
        val map = request.paramMap
        if (null != map) {
            // Only these two exact spellings are checked, so a key such as "Content-type" is
            // missed and JSON is used.
            contentType = map["Content-Type"]
            if (TextUtils.isEmpty(contentType)) {
                contentType = map["content-type"]
            }
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = CONTENT_TYPE_JSON
        }
        // Any explicit content type, such as the form type, passes through unchanged with the
        // whole request.
        return PostRequestParamsBody(contentType, request)
    }
}
