/*
 * Copies streams into other streams, byte arrays or strings, and closes streams while discarding
 * errors. The copy helpers read until end of stream and leave both streams open. Closing them is
 * left to the caller, for instance through closeQuietly or flushAndCloseStream.
 */
package com.didichuxing.pkg.download.tools

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset

internal object StreamUtils {

    val EMPTY_BYTES = ByteArray(0)
    const val DEFAULT_BUFFER_SIZE = 8192

    /**
     * 流的读写 stream可以正常进行读写拷贝
     */
    @JvmOverloads
    internal fun copyStream(input: InputStream, output: OutputStream,
                   bufferSize: Int = DEFAULT_BUFFER_SIZE) {
        val buffer = ByteArray(bufferSize)
        var n = input.read(buffer)
        while (n != -1) {
            output.write(buffer, 0, n)
            n = input.read(buffer)
        }
    }

    internal fun copyStream(input: InputStream, output: OutputStream, buffer: ByteArray?) {
        if (buffer == null) {
            // A null buffer falls back to a newly allocated buffer of DEFAULT_BUFFER_SIZE.
            copyStream(input, output)
        } else {
            var n = input.read(buffer)
            while (n != -1) {
                output.write(buffer, 0, n)
                n = input.read(buffer)
            }
        }
    }

    /**
     * 读取流转byte
     */
    @JvmOverloads
    internal fun copyStreamToByteArray(input: InputStream, estimatedSize: Int = input.available()): ByteArray {
        // available() is only an estimate and may be 0. It only sizes the initial buffer, which
        // grows as needed, and negative values are clamped to 0.
        val bytes = OptimizedByteArrayOutputStream(Math.max(0, estimatedSize))
        copyStream(input, bytes)
        return bytes.toByteArray()
    }

    @JvmOverloads
    internal fun copyStreamToString(input: InputStream, approxStringLength: Int = input.available(), charsetName: String = "UTF-8"): String {
        val bytes = OptimizedByteArrayOutputStream(Math.max(0, approxStringLength))
        copyStream(input, bytes, if (approxStringLength <= 0) DEFAULT_BUFFER_SIZE else approxStringLength)
        val charset = Charset.forName(charsetName)
        // Decodes only the first size() bytes of the internal buffer, which skips the copy
        // toByteArray would make; anything past size() is unused capacity.
        return String(bytes.getBuffer(), 0, bytes.size(), charset)
    }

    /**
     * When the buffer is exactly full, toByteArray returns the internal array itself, so the
     * caller shares it with the stream; otherwise it returns a trimmed copy.
     */
    class OptimizedByteArrayOutputStream(initialBufferSize: Int) : ByteArrayOutputStream(initialBufferSize) {
        @Synchronized
        override fun toByteArray(): ByteArray {
            // don't clone buffer
            return if (count == buf.size) buf else super.toByteArray()
        }

        fun getBuffer(): ByteArray {
            // don't clone buffer
            return buf
        }
    }

    /**
     * Closes silently the closer. Any exception is caught and ignored.
     *
     * @param closeable the closer to close, may be null.
     */
    internal fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
            // do nothing
        }
    }

    internal fun flushAndCloseStream(outStream: OutputStream?) {
        if (outStream != null) {
            try {
                outStream.flush()
            } catch (e: IOException) {
            }
            // Close is still attempted when flush failed, and IOExceptions from either step are
            // discarded.
            try {
                outStream.close()
            } catch (e: IOException) {
            }
        }
    }
}
