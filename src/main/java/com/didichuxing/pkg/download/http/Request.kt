package com.didichuxing.pkg.download.http

import org.json.JSONObject

/**
 * 请求：method 为 GET / POST / PUT / PATCH，body 以 json 发送，paramMap 为请求头
 */
class Request(val url: String) {
    var method: String? = null
    var body: JSONObject? = null
    var paramMap: Map<String, String>? = null
}
