package com.didichuxing.pkg.download.http

/**
 * 响应：statusCode 为 HTTP 状态码（本地失败为 -9977），errorCode / errorMsg 描述失败，originalData 为响应内容
 */
class Response {
    var statusCode: String? = null
    var errorCode: String? = null
    var errorMsg: String? = null
    var originalData: ByteArray? = null
}
