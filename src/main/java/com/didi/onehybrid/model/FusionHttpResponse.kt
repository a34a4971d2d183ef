package com.didi.onehybrid.model

import java.io.InputStream

/**
 * The answer to a FusionHttpRequest. origin holds the whole body when it was read into memory;
 * encode is the charset named in Content-Type, or UTF-8.
 */
class FusionHttpResponse(
    val request: FusionHttpRequest,
    val responseCode: Int,
    val reasonPhrase: String?,
    val responseHeader: Map<String, String>,
    val responseStream: InputStream,
    val origin: ByteArray?
) {
    val encode: String = responseHeader.entries
        .firstOrNull { it.key.equals("Content-Type", true) }?.value
        ?.split(";")?.map { it.trim() }
        ?.firstOrNull { it.startsWith("charset=", true) }
        ?.substringAfter("=")?.trim('"', ' ')
        ?.takeIf { it.isNotEmpty() } ?: "UTF-8"
}
