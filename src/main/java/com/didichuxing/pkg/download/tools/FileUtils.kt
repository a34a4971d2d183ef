/*
 * Groups stateless helpers for copying, moving, deleting, reading and writing files, extracting
 * zip archives and packing a directory into a jar. Most helpers stand alone, but some are built on
 * others. moveDirectory falls back on copyFiles and deleteDirectory, and deleteDirectory,
 * cleanDirectory and forceDelete recurse through one another to empty a tree bottom-up. Failures
 * are reported in different ways: some methods throw IOException, unzip returns a success flag
 * with a message, readAsBytes and readAsString return null, and the delete-by-set helpers ignore
 * failures.
 */
package com.didichuxing.pkg.download.tools

import android.text.TextUtils
import com.didichuxing.pkg.download.log.LogUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.HashSet
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.zip.Deflater
import java.util.zip.ZipInputStream

object FileUtils {

    /**
     * Callback that decides from an entry name whether that entry is kept.
     */
    interface FileFilter {
        fun filter(entryName: String): Boolean
    }

    /**
     * Tries an atomic rename first; if it fails, copies the tree and then deletes the source, so a
     * partial failure can leave both directories present.
     */
    @Throws(IOException::class)
    fun moveDirectory(srcDir: File, destDir: File) {
        val rename = srcDir.renameTo(destDir)
        if (!rename) {
            copyFiles(srcDir, destDir)
            deleteDirectory(srcDir)
            // deleteDirectory can leave the source behind without throwing only in unusual cases,
            // so the source's existence is checked again to report that a move half-failed.
            if (srcDir.exists()) {
                throw IOException("Failed to delete original directory '$srcDir' after copy to '$destDir'")
            }
        }
    }

    /**
     * Both streams are opened from nullable File arguments, so a null input or output makes the
     * FileInputStream or FileOutputStream constructor throw before anything is copied.
     */
    @Throws(IOException::class)
    internal fun copyFile(input: File?, output: File?) {
        FileInputStream(input).use { fis ->
            FileOutputStream(output).use { fos ->
                copyFile(fis, fos)
                fis.close()
                fos.close()
            }
        }
    }

    /**
     * Copies in 4 KB chunks until read returns -1; neither stream is closed here, so closing stays
     * with the caller.
     */
    @Throws(IOException::class)
    private fun copyFile(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(1024 * 4)
        var n = input.read(buffer)
        while (n != -1) {
            output.write(buffer, 0, n)
            n = input.read(buffer)
        }
        output.flush()
    }

    /**
     * Precondition failures come back as (false, message) so the caller can show a reason, while
     * unsafe or unwritable entries throw instead; on success the result is (true, "").
     */
    @Throws(Exception::class)
    internal fun unzip(zipFile: File, outDir: File): Pair<Boolean, String> {
        if (!zipFile.exists()) {
            return Pair(false, "需要解压的压缩包不存在")
        }
        if (!zipFile.isFile) {
            return Pair(false, "需要解压的压缩包不是file类型")
        }
        if (!outDir.exists()) {
            if (!outDir.mkdirs()) {
                return Pair(false, "创建解压路径失败")
            }
        }
        val buffer = ByteArray(8192)
        // The canonical form of outDir resolves symlinks and dots once, so each entry can be
        // compared against it as plain text.
        val outDirPath = outDir.canonicalPath
        val zis = ZipInputStream(BufferedInputStream(FileInputStream(zipFile)))
        try {
            var entry = zis.nextEntry
            while (entry != null) {
                val fileName = entry.name
                //ZipError: insecurity zipFile!
                if (fileName.contains("../")) {
                    throw Exception("insecurity zipFile!")
                }
                // Entry names are resolved against outDir and canonicalised, which also catches
                // absolute names and other escape routes that the "../" text check misses.
                val outFile = File(outDir, fileName)
                val outPath = outFile.canonicalPath
                // The separator suffix stops a sibling prefix from passing: with outDir /data/x,
                // the entry a/b.txt gives /data/x/a/b.txt and is accepted, but /data/xy/c gives a
                // path that starts with /data/x without /data/x/ and is rejected.
                if (outPath != outDirPath && !outPath.startsWith(outDirPath + File.separator)) {
                    throw Exception("insecurity zipFile!")
                }
                // File entries may come before any entry for their folder, so the parent directory
                // is created for files as well as for directory entries.
                val dir = if (entry.isDirectory) {
                    outFile
                } else {
                    outFile.parentFile
                }
                if (!dir.isDirectory && !dir.mkdirs()) {
                    throw FileNotFoundException("Failed to ensure directory: ${dir.absolutePath}")
                }
                if (!entry.isDirectory) {
                    val fos = FileOutputStream(outFile)
                    try {
                        // zis.read returns -1 at the end of the current entry, not at the end of
                        // the archive, so this loop copies exactly one entry.
                        var count = zis.read(buffer)
                        while (count != -1) {
                            fos.write(buffer, 0, count)
                            count = zis.read(buffer)
                        }
                    } finally {
                        fos.close()
                    }
                }
                entry = zis.nextEntry
            }
        } finally {
            zis.close()
        }
        return Pair(true, "")
    }

    @Throws(IOException::class)
    internal fun jar(dir: File, outFile: File) {
        // A missing source directory yields no jar and no error.
        if (!dir.exists()) return
        if (!outFile.exists()) {
            outFile.createNewFile()
        }
        JarOutputStream(BufferedOutputStream(FileOutputStream(outFile))).use { out ->
            out.setLevel(Deflater.BEST_SPEED)
            // An empty base makes top-level children appear by bare name (child), while nested
            // files get slash-joined paths (child/grand).
            jarInner(out, dir, "")
            out.close()
        }
    }

    /**
     * Walks the tree depth-first, writing one entry per file and an explicit "base/" entry only
     * for empty directories, because non-empty folders are implied by their files' paths.
     */
    @Throws(IOException::class)
    private fun jarInner(out: JarOutputStream, f: File, base: String) {
        if (f.isDirectory) {
            val files = f.listFiles()
            if (files != null) {
                if (files.isEmpty()) {
                    out.putNextEntry(JarEntry("$base/"))
                }
                for (i in files.indices) {
                    val curFile = files[i]
                    jarInner(out, curFile, if (base == "") curFile.name else base + "/" + curFile.name)
                }
            }
        } else {
            val entry = JarEntry(base)
            // The file's modification time is copied into the entry.
            entry.time = f.lastModified()
            out.putNextEntry(entry)
            val ins = BufferedInputStream(FileInputStream(f))
            ins.use {
                val buffer = ByteArray(1024)
                var count: Int = ins.read(buffer)
                while (count > 0) {
                    out.write(buffer, 0, count)
                    count = ins.read(buffer)
                }
                out.flush()
            }
            out.closeEntry()
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and decodes it with Kotlin's default
     * String(ByteArray) charset, UTF-8.
     */
    @Throws(IOException::class)
    internal fun readFile(file: File?): String {
        ByteArrayOutputStream().let { baos ->
            FileInputStream(file).let { fis ->
                val buffer = ByteArray(1024)
                var count: Int = fis.read(buffer)
                while (count > 0) {
                    baos.write(buffer, 0, count)
                    count = fis.read(buffer)
                }
                baos.flush()
                val bytes = baos.toByteArray()
                baos.close()
                fis.close()
                return String(bytes)
            }
        }
    }

    @Throws(IOException::class)
    internal fun readStreamAsString(fis: InputStream): String {
        return String(readStreamAsBytes(fis))
    }

    /**
     * Drains the stream and closes it, so the caller passes ownership of the stream to this
     * method.
     */
    @Throws(IOException::class)
    internal fun readStreamAsBytes(fis: InputStream): ByteArray {
        ByteArrayOutputStream().let { baos ->
            val buffer = ByteArray(1024)
            var count: Int = fis.read(buffer)
            while (count > 0) {
                baos.write(buffer, 0, count)
                count = fis.read(buffer)
            }
            baos.flush()
            val bytes = baos.toByteArray()
            baos.close()
            fis.close()
            return bytes
        }
    }

    /**
     * A null destination returns silently, while a file that cannot be opened is logged and
     * rethrown.
     */
    @Throws(IOException::class)
    internal fun writeFile(bytes: ByteArray?, dst: File?) {
        if (dst == null) return
        val bio: BufferedOutputStream
        try {
            bio = BufferedOutputStream(FileOutputStream(dst))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            throw e
        }
        try {
            bio.write(bytes)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            // use flushes and then closes the buffered stream, which writes any buffered bytes to
            // the file.
            bio.use { it.flush() }
        }
    }

    /**
     * Recursively mirrors copyFrom into copyTo; a file target is replaced first, and a directory
     * target that is a plain file is removed before the directory is created.
     */
    @Throws(IOException::class)
    internal fun copyFiles(copyFrom: File?, copyTo: File?): Boolean {
        require(copyFrom != null && copyTo != null && copyFrom.exists())
        var result = true
        // stays false when copyTo was created here, so a failed copy removes it again
        var destExists = true
        try {
            if (!copyFrom.isDirectory) {
                deleteFile(copyTo)
                destExists = false
                copyTo.parentFile?.mkdirs()
                copyTo.createNewFile()
                result = copy(copyFrom, copyTo)
            } else {
                if (copyTo.exists() && !copyTo.isDirectory) {
                    deleteFile(copyTo)
                }
                if (!copyTo.exists()) {
                    copyTo.mkdirs()
                    destExists = false
                }
                val files = copyFrom.listFiles()
                if (files != null) {
                    for (file in files) {
                        result = copyFiles(file, File(copyTo, file.name))
                        if (!result) {
                            // Stops at the first child that fails; the finally block still runs on
                            // this early return.
                            return result
                        }
                    }
                }
            }
        } finally {
            // Only removes copyTo when this call created it and the copy failed, so a target that
            // already existed is never deleted here.
            if (!destExists && !result && copyTo.exists()) {
                deleteFile(copyTo)
            }
        }
        return result
    }

    /**
     * Sizes the buffer from available() and fills it with one read call; any exception still
     * closes both streams through the finally block.
     */
    @Throws(IOException::class)
    internal fun copy(copyFrom: File?, copyTo: File?): Boolean {
        require(copyFrom != null && copyTo != null && !copyFrom.isDirectory && !copyTo.isDirectory)
        var inStream: DataInputStream? = null
        var outStream: DataOutputStream? = null
        try {
            inStream = DataInputStream(BufferedInputStream(FileInputStream(copyFrom)))
            val bytes = ByteArray(inStream.available())
            inStream.read(bytes)
            outStream = DataOutputStream(BufferedOutputStream(FileOutputStream(copyTo)))
            outStream.write(bytes)
            return true
        } finally {
            StreamUtils.closeQuietly(inStream)
            StreamUtils.closeQuietly(outStream)
        }
    }

    /**
     * Deletes every file whose absolute path is not in hashSet, and deletes directories that are
     * already empty. A non-empty directory is only recursed into, so it stays even if all its
     * files are removed. Failed deletions are ignored.
     */
    internal fun deleteMatchConditionFile(file: File?, hashSet: HashSet<String>) {
        file ?: return
        if (!file.exists()) {
            return
        }
        if (file.isFile) {
            if (!hashSet.contains(file.absolutePath)) {
                file.delete()
            }
        } else {
            val files = file.listFiles()
            if (files == null || files.isEmpty()) {
                file.delete()
            } else {
                for (curFile in files) {
                    deleteMatchConditionFile(curFile, hashSet)
                }
            }
        }
    }

    /**
     * Best-effort recursive delete with no error reporting, used by copyFiles to clear a target
     * before copying.
     */
    private fun deleteFile(file: File?) {
        file ?: return
        if (!file.exists()) {
            return
        }
        if (file.isFile) {
            file.delete()
        } else {
            val files = file.list()
            if (files == null || files.isEmpty()) {
                file.delete()
            } else {
                // file.list() and listFiles() can each return null if the directory cannot be
                // read, so both results are checked.
                val listFiles = file.listFiles()
                if (listFiles == null) {
                    file.delete()
                    return
                }
                for (curFile in listFiles) {
                    deleteFile(curFile)
                    curFile.delete()
                }
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }


    /**
     * Returns null for a null, missing or directory argument, and also when reading throws
     * IOException, so callers cannot tell an error from a missing file.
     */
    internal fun readAsBytes(file: File?): ByteArray? {
        if (file == null || !file.exists() || file.isDirectory) {
            return null
        }
        var bytes: ByteArray? = null
        var inp: InputStream? = null
        try {
            inp = FileInputStream(file)
            bytes = StreamUtils.copyStreamToByteArray(inp)
        } catch (e: IOException) {
        } finally {
            StreamUtils.closeQuietly(inp)
        }
        return bytes
    }

    internal fun readAsString(file: File?): String? {
        if (file == null || !file.exists() || file.isDirectory) {
            return null
        }
        var inp: InputStream? = null
        try {
            inp = FileInputStream(file)
            return StreamUtils.copyStreamToString(inp)
        } catch (e: IOException) {
        } finally {
            StreamUtils.closeQuietly(inp)
        }
        return null
    }

    /**
     * Encodes the text as UTF-8 and then passes it down the overload chain String to bytes to File
     * to openOutputStream; append=false truncates the file.
     */
    @JvmOverloads
    @Throws(IOException::class)
    internal fun write(content: String, file: File, append: Boolean = false) {
        val bytes = content.toByteArray(charset("utf-8"))
        write(bytes, file, append)

    }

    @JvmOverloads
    @Throws(IOException::class)
    internal fun write(content: String, path: String, append: Boolean = false) {
        val bytes = content.toByteArray(charset("utf-8"))
        write(bytes, path, append)
    }

    @JvmOverloads
    @Throws(IOException::class)
    internal fun write(data: ByteArray, path: String, append: Boolean = false) {
        write(data, File(path), append)
    }

    /**
     * The stream is always closed, and any close failure is ignored, but a write failure still
     * propagates.
     */
    @JvmOverloads
    @Throws(IOException::class)
    internal fun write(data: ByteArray, file: File, append: Boolean = false) {
        var out: OutputStream? = null
        try {
            out = openOutputStream(file, append)
            write(data, out)
        } finally {
            closeQuietly(out)
        }
    }

    @JvmOverloads
    @Throws(IOException::class)
    internal fun openOutputStream(file: File, append: Boolean = false): OutputStream {
        // An existing target must be a writable regular file; otherwise its parent directories are
        // created.
        if (file.exists()) {
            if (file.isDirectory) {
                throw IOException("File '$file' exists but is a directory")
            }
            if (!file.canWrite()) {
                throw IOException("File '$file' cannot be written to")
            }
        } else {
            val parent = file.parentFile
            if (parent != null) {
                // mkdirs returns false when the directory already exists, so isDirectory is
                // checked too, which avoids treating an existing parent as a failure.
                if (!parent.mkdirs() && !parent.isDirectory) {
                    throw IOException("Directory '$parent' could not be created")
                }
            }
        }
        return BufferedOutputStream(FileOutputStream(file, append))
    }

    /**
     * A null stream throws NullPointerException through !!, not IOException.
     */
    @Throws(IOException::class)
    internal fun write(data: ByteArray?, out: OutputStream?) {
        out!!.write(data)
    }

    internal fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }

    /**
     * Empties the directory first, because File.delete only removes empty directories; a missing
     * directory is a no-op.
     */
    @Throws(IOException::class)
    internal fun deleteDirectory(directory: File) {
        if (!directory.exists()) {
            return
        }
        cleanDirectory(directory)
        if (!directory.delete()) {
            val message = "Unable to delete directory $directory."
            throw IOException(message)
        }
    }

    /**
     * A missing path or a path that is not a directory is only logged, not thrown, but an
     * unreadable listing throws.
     */
    @Throws(IOException::class)
    internal fun cleanDirectory(directory: File) {
        if (!directory.exists()) {
            val message = "$directory does not exist"
            LogUtils.log(message)
            return
        }

        if (!directory.isDirectory) {
            val message = "$directory is not a directory"
            LogUtils.log(message)
            return
        }

        val files = directory.listFiles()
            ?: throw IOException("Failed to list contents of $directory")

        // Keeps deleting the remaining entries after a failure and then rethrows only the last
        // IOException.
        var exception: IOException? = null
        for (file in files) {
            try {
                forceDelete(file)
            } catch (ioe: IOException) {
                exception = ioe
            }
        }
        if (null != exception) {
            throw exception
        }
    }

    @Throws(IOException::class)
    internal fun forceDelete(file: File) {
        // Directories are handled by deleteDirectory, which empties them first; a file that does
        // not exist counts as already deleted.
        if (file.isDirectory) {
            deleteDirectory(file)
        } else {
            if (!file.exists()) {
                return
            }
            if (!file.delete()) {
                val message = "Unable to delete file: $file"
                throw IOException(message)
            }
        }
    }

    internal fun isFileExists(path: String): Boolean {
        // An empty path counts as not existing, without touching the file system.
        return if (TextUtils.isEmpty(path)) {
            false
        } else File(path).exists()
    }


    /**
     * Replaces the cache directory with the temp directory: the old cache is removed with errors
     * ignored, and the result is whether renameTo succeeded. If deletion partly fails, the rename
     * can fail against the leftover directory.
     */
    internal fun copyFullBundle(moduleCacheDir: File, moduleTempDir: File): Boolean {
        if (moduleCacheDir.exists()) {
            try {
                deleteDirectory(moduleCacheDir)
            } catch (e: IOException) {
            }
        }
        return moduleTempDir.renameTo(moduleCacheDir)
    }
}
