/*
 * Request body that sends the request's JSON as UTF-8 text, with the given content type.
 */
package com.didichuxing.pkg.download.http

import com.didichuxing.foundation.net.http.HttpBody

import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * 把 request.body 的 json 字符串作为请求体
 */
class PostRequestParamsBody(private val contentType: String?, private val request: Request) : HttpBody {

    override fun getContentType(): String? {
        return contentType
    }

    override fun getContent(): InputStream {
        // A null body sends an empty body. Each call builds a new stream, so the content can be
        // read more than once.
        return ByteArrayInputStream((request.body?.toString() ?: "").toByteArray(Charsets.UTF_8))
    }
}
