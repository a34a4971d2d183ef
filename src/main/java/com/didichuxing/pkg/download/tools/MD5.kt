/*
 * Computes the MD5 of a file's content as lowercase hex.
 */
package com.didichuxing.pkg.download.tools

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest

internal object MD5 {

    /**
     * 文件内容的 md5，32 位小写十六进制；file 不是文件时返回 null
     */
    @Throws(IOException::class)
    fun getFileMD5(file: File): String? {
        // A directory or a missing file returns null instead of throwing; a read error still
        // throws IOException.
        if (!file.isFile) {
            return null
        }
        val digest = MessageDigest.getInstance("MD5")
        // Reads in 8 KB blocks, and use closes the stream even when a read fails.
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8192)
            var read: Int
            while (input.read(buffer).also { read = it } != -1) {
                digest.update(buffer, 0, read)
            }
        }
        val hex = StringBuilder()
        for (b in digest.digest()) {
            // "and 0xff" turns a signed byte into 0 to 255, so -1 prints as ff rather than
            // ffffffff. %02x pads 10 to 0a.
            hex.append(String.format("%02x", b.toInt() and 0xff))
        }
        return hex.toString()
    }
}
