/*
 * Persists web resources in a DiskLruCache that init opens in the fusioncache directory; each
 * entry has a metadata stream and a body stream. cacheToDisk writes the status code, reason
 * phrase, header count and one "name: value" line per header, then the body bytes. getFormDisk
 * reads that layout back in the same order into a CacheWebResource. Until init succeeds, lookups
 * return null and stores return early. Errors are printed or logged, not thrown.
 */
package com.didi.onehybrid.business.function.cache.resourceintercept

import android.content.Context
import android.text.TextUtils
import com.didi.onehybrid.business.ENTRY_BODY
import com.didi.onehybrid.business.ENTRY_COUNT
import com.didi.onehybrid.business.ENTRY_METADATA
import com.didi.onehybrid.business.MAX_DIR_LEN
import com.didi.onehybrid.business.VERSION
import com.didi.onehybrid.business.function.cache.resource.CacheWebResource
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog
import com.jakewharton.disklrucache.DiskLruCache
import okio.buffer
import okio.sink
import okio.source

/**
 * 负责H5资源的磁盘缓存
 */
@Suppress("deprecation")
object DiskResourceCacheManager {
    /**
     * Stays null if init was never called or DiskLruCache.open threw.
     */
    private var mDiskLruCache: DiskLruCache? = null
    fun init(context: Context) {
        try {
            mDiskLruCache = DiskLruCache.open(
                Util.getDiskResourceCacheDir(context, "fusioncache"), VERSION,
                ENTRY_COUNT, MAX_DIR_LEN
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getFormDisk(key: String): CacheWebResource? {
        try {
            if (null != mDiskLruCache && mDiskLruCache!!.isClosed) {
                return null
            }
            mDiskLruCache?.let {
                // Returns null when the key has no committed entry, for example after a body-less
                // write was aborted.
                val snapshot: DiskLruCache.Snapshot? = it[key]
                // use closes the snapshot, and with it both its streams, on every way out.
                if (null != snapshot) snapshot.use {
                    val metaStream = snapshot.getInputStream(ENTRY_METADATA)
                    val source = metaStream.source().buffer()
                    // Fields are read in the order cacheToDisk writes them. readUtf8LineStrict
                    // throws when a line is missing, so a truncated metadata stream falls into the
                    // catch and gives null.
                    val statusCode = source.readUtf8LineStrict()
                    val reasonPhrase: String = source.readUtf8LineStrict()
                    // readDecimalLong consumes only the digits and leaves the rest of the count
                    // line unread.
                    var responseHeaderSize = source.readDecimalLong()
                    val responseHeaders: MutableMap<String, String> = LinkedHashMap()
                    var i = 0L
                    // rest of the header count line, normally empty
                    val header: String = source.readUtf8LineStrict()
                    // If that remainder holds text, it is parsed as a header and counted against
                    // the total. For metadata "200\nOK\n2\nContent-Type: text/html\nX: y\n" the
                    // count is 2 and the remainder is empty, so the loop reads both header lines.
                    if (!TextUtils.isEmpty(header.trim { it <= ' ' })) {
                        val p = getHeader(header)
                        p?.let { responseHeaders.put(it.first, it.second) }
                        --responseHeaderSize
                    }
                    while (i < responseHeaderSize) {
                        val value: String = source.readUtf8LineStrict()
                        // A blank line still uses up one of the counted slots.
                        if (!TextUtils.isEmpty(value)) {
                            val p = getHeader(value)
                            p?.let { responseHeaders.put(it.first, it.second) }
                        }
                        i++
                    }
                    val bodyStream = snapshot.getInputStream(ENTRY_BODY)
                    if (null != bodyStream) {
                        val resource = CacheWebResource()
                        resource.setStatusCodeAndReasonPhrase(statusCode.toInt(), reasonPhrase)
                        // The whole body is read into memory; the stream is closed along with the
                        // snapshot when use exits.
                        resource.setOriginBytes(bodyStream.readBytes());
                        resource.setResponseHeaders(responseHeaders)
                        return resource
                    } else {
                        snapshot.close()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 解析http请求Header的一行
     * @param line 每一行的字符串
     * @return  <字段， 值>
     */
    private fun getHeader(line: String): Pair<String, String>? {
        // Splits at the first colon and trims the name and the value. For example, "Content-Type:
        // text/html" gives ("Content-Type", "text/html").
        val i = line.indexOf(":")
        if (i == -1) {
            return null
        }
        val field: String = line.substring(0, i).trim()
        val value: String = line.substring(i + 1).trim()
        return Pair(field, value)
    }

    fun cacheToDisk(key: String, webResource: ICacheWebResource) {
        if (null != mDiskLruCache && mDiskLruCache!!.isClosed) {
            FusionLog.log("mDiskLruCache  isClosed")
            return
        }
        var editor: DiskLruCache.Editor? = null
        try {
            // edit returns null while another edit of the same key is open, and the store is then
            // skipped. A null cache also returns here.
            editor = mDiskLruCache?.edit(key) ?: return
            val metaSink = editor.newOutputStream(ENTRY_METADATA).sink()
            val bufferedMetaSink = metaSink.buffer()
            //store statusCode + reason phrase + header + data
            val statusCode : String = java.lang.String.valueOf(webResource.getStatusCode())
            bufferedMetaSink.writeUtf8(statusCode).writeByte('\n'.code)
            bufferedMetaSink.writeUtf8(webResource.getReasonPhrase() ?: "").writeByte('\n'.code)
            //header
            val responseHeader = webResource.getResponseHeaders()
            if (null != responseHeader) {
                // The count line carries only the number, so the reader finds an empty remainder
                // after it.
                bufferedMetaSink.writeDecimalLong(responseHeader.size.toLong()).writeByte('\n'.code)
                for ((name, value) in responseHeader) {
                    // getHeader splits at the first colon, so a value that contains colons is read
                    // back intact.
                    bufferedMetaSink.writeUtf8("$name").writeUtf8(": ").writeUtf8(value).writeByte('\n'.code)
                }
            } else {
                bufferedMetaSink.writeDecimalLong(0).writeByte('\n'.code)
            }
            bufferedMetaSink.flush()
            bufferedMetaSink.close()
            //store data
            val bodySink = editor.newOutputStream(ENTRY_BODY).sink()
            val bufferedBodySink = bodySink.buffer()
            // The entry is committed only when the body is non-empty, so an empty or null body
            // never becomes a readable entry; the edit is then aborted, which frees the key.
            webResource.getOriginBytes()?.takeIf { it.isNotEmpty() }?.apply {
                bufferedBodySink.write(this)
                bufferedBodySink.flush()
                editor.commit()
            }
            bufferedBodySink.close()
            // Does nothing after a commit. Otherwise it discards the partial entry and releases
            // the key for later edits.
            editor.abortUnlessCommitted()
        } catch (e: Exception) {
            FusionLog.log("cache to disk failed. cause by: " + e.message)
            e.printStackTrace()
            try {
                // After any failure, the open edit is aborted and the key removed so a
                // half-written entry is not left readable; errors in this cleanup are swallowed.
                editor?.abortUnlessCommitted()
                mDiskLruCache?.remove(key)
            } catch (ignored: Exception) {
            }
        }
    }
    @Suppress("unused")
    fun deleteFromDisk(key: String) {
        // Because && binds tighter than ||, this reads as (cache present and closed) or key empty.
        if (null != mDiskLruCache && mDiskLruCache!!.isClosed || key.isEmpty()) {
            FusionLog.log("mDiskLruCache  isClosed or key is empty")
            return
        }
        try {
            mDiskLruCache?.remove(key)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
