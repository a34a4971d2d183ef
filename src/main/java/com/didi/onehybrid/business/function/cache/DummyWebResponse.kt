/*
 * Holds a web resource response built from cached data as plain mutable state: the constructor
 * seeds MIME type, encoding and body stream, and every setter replaces the value its getter later
 * returns. Status code and reason phrase stay 0 and null until setStatusCodeAndReasonPhrase
 * accepts a valid pair, and headers stay null until set. ResourceCacheItem builds one per cache
 * hit, passing "UTF-8" and the resource's headers.
 */
package com.didi.onehybrid.business.function.cache

import com.didi.onehybrid.api.wrapper.IWebResourceResponse

import java.io.InputStream

/**
 * 由缓存资源数据构造的响应对象
 */
class DummyWebResponse(val mimetype: String,
                       private val encode: String,
                       val inputData: InputStream) : IWebResourceResponse {
    private var mReasonPhrase: String? = null
    private var mResponseHeaders: MutableMap<String, String>? = null
    private var mStatusCode: Int = 0
    private var mMimeType: String? = mimetype
    private var mEncoding: String? = encode
    private var mInputStream: InputStream? = inputData

    override fun setMimeType(mimeType: String?) {
        mMimeType = mimeType
    }

    override fun getMimeType(): String? {
        return mMimeType
    }

    override fun setEncoding(encoding: String?) {
        mEncoding = encoding
    }

    override fun getEncoding(): String? {
        return mEncoding
    }

    /**
     * Accepts codes 100 through 599 except redirects, so 200 or 404 pass while 99, 302 and 600
     * throw. The reason phrase must keep something after spaces and control characters are
     * trimmed, and must hold only ASCII. Nothing is stored unless every check passes.
     */
    override fun setStatusCodeAndReasonPhrase(statusCode: Int, reasonPhrase: String) {
        if (statusCode < 100) {
            throw IllegalArgumentException("statusCode can't be less than 100.")
        }
        if (statusCode > 599) {
            throw IllegalArgumentException("statusCode can't be greater than 599.")
        }
        if (statusCode in 300..399) {
            throw IllegalArgumentException("statusCode can't be in the [300, 399] range.")
        }
        if (reasonPhrase.trim { it <= ' ' }.isEmpty()) {
            throw IllegalArgumentException("reasonPhrase can't be empty.")
        }
        if (reasonPhrase.any { it.toInt() > 127 }) {
            throw IllegalArgumentException("reasonPhrase can't contain non-ASCII characters.")
        }
        mStatusCode = statusCode
        mReasonPhrase = reasonPhrase
    }

    override fun getStatusCode(): Int {
        return mStatusCode
    }

    override fun getReasonPhrase(): String? {
        return mReasonPhrase
    }

    override fun setResponseHeaders(headers: MutableMap<String, String>?) {
        mResponseHeaders = headers
    }

    override fun getResponseHeaders(): MutableMap<String, String>? {
        return mResponseHeaders
    }

    override fun setData(data: InputStream?) {
        mInputStream = data
    }

    override fun getData(): InputStream? {
        return mInputStream
    }

    /**
     * No underlying platform object backs this response, so there is none to hand out.
     */
    override fun getOriginEntity(): Any? {
        return null
    }
}
