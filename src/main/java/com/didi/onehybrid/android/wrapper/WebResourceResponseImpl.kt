/*
 * Adapts the platform WebResourceResponse to IWebResourceResponse by forwarding each getter and
 * setter to the wrapped object. Setters change that object in place, so whoever gets it through
 * getOriginEntity sees the edits. With a null origin, setters do nothing and getters return null.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.WebResourceResponse
import com.didi.onehybrid.api.wrapper.IWebResourceResponse
import java.io.InputStream

class WebResourceResponseImpl(private val origin: WebResourceResponse?) : IWebResourceResponse {

    override fun getMimeType(): String? {
        return origin?.mimeType
    }

    override fun setMimeType(mimeType: String?) {
        origin?.mimeType = mimeType
    }

    override fun getEncoding(): String? {
        return origin?.encoding
    }

    override fun setEncoding(encoding: String?) {
        origin?.encoding = encoding
    }

    override fun setStatusCodeAndReasonPhrase(statusCode: Int, reasonPhrase: String) {
        origin?.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase)
    }

    override fun getStatusCode(): Int {
        // -1 is returned when there is no wrapped response, so it cannot be mistaken for a real
        // status code.
        return origin?.statusCode ?: -1
    }

    override fun getReasonPhrase(): String? {
        return origin?.reasonPhrase
    }

    override fun getResponseHeaders(): Map<String,String>? {
        return origin?.responseHeaders
    }

    override fun setResponseHeaders(headers: Map<String?, String?>?) {
        origin?.responseHeaders = headers
    }

    override fun getData(): InputStream? {
        return origin?.data
    }

    override fun setData(data: InputStream?) {
        origin?.data = data
    }

    override fun getOriginEntity(): Any? {
        return origin
    }
}
