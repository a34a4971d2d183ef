/*
 * Downloads an http or https URL into a per-attempt temp folder under the app cache, copies it
 * into the public Downloads collection, and reports {"err":"0"} or {"err":"1"} to the H5 callback
 * at most once per call. downloadFile validates the request, cancels any earlier job and, below
 * API 29, may first ask for WRITE_EXTERNAL_STORAGE while parking the URL in pendingUrl.
 * startDownload records currentUrl and launches on the instance MainScope, where downloadWithRetry
 * runs downloadOnce on the IO dispatcher up to three times. It then hands the file to
 * saveViaMediaStore or saveToLegacyDownloadDir, which toast, call back and delete the temp folder.
 */
package com.weltetor.epower.hybrid

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.didi.onehybrid.container.HybridableContainer
import com.didi.onehybrid.jsbridge.CallbackFunction
import com.weltetor.epower.foundation.inlineactivityresult.InlineActivityResult
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * JsBridge.downloadFile 下载文件能力
 *
 * 协议（H5 → APP）：
 *   { url: string }
 *
 *   url—— 待下载文件 URL，仅支持 http / https
 *
 * 响应（APP → H5）：
 *   成功：{ err: "0" }
 *   失败：{ err: "1" }
 *
 * 行为：
 *  - 下载过程中在 contentView 居中显示半透明圆角 loading 卡片，直到下载 + 保存完成才回调结果
 *  - 失败自动重试 2 次（共 3 次），全部失败后 toast 提示并回调失败
 *  - 保存：Android Q+ 走 MediaStore，Android P-  走外部公共下载目录
 *  - API < 29 保存到外部公共目录前需先申请 WRITE_EXTERNAL_STORAGE 权限
 *  - 协程运行在实例级 MainScope（Dispatchers.Main）
 */
class DownloadFileModule(container: HybridableContainer) : AbstractHybridModule(container) {

    /**
     * 全进程共享的 OkHttpClient，双重校验锁懒加载。
     */
    companion object {
        /**
         * Counts retries, not attempts: repeat(MAX_RETRY + 1) gives three downloads in total.
         */
        private const val MAX_RETRY = 2
        private const val TEMP_DIR = "downloadFile"
        private const val FALLBACK_NAME_PREFIX = "file_"
        /**
         * Copy chunk size; cancellation is checked once per 8 KiB chunk.
         */
        private const val BUFFER_SIZE = 8 * 1024
        /**
         * Matched inside the permission callback so that results for other request codes are
         * ignored.
         */
        private const val REQUEST_CODE_STORAGE = 121

        /**
         * Each matched character becomes an underscore, e.g. "a/b:c.pdf" turns into "a_b_c.pdf".
         */
        private val ILLEGAL_NAME_CHARS = Regex("[/\\\\:*?\"<>|]")

        @Volatile
        private var sClient: OkHttpClient? = null

        /**
         * The first null check skips the lock once the client exists; the second, inside
         * synchronized, stops two racing threads from each building a client.
         */
        private val client: OkHttpClient
            get() = sClient ?: synchronized(DownloadFileModule::class.java) {
                sClient ?: OkHttpClient.Builder().build().also { sClient = it }
            }

        /** dp 转 px，供 loading 视图使用 */
        private fun Context.dpToPx(dp: Int): Int =
            (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * hostActivity 取自容器；scope 为实例级 MainScope。
     */
    private val hostActivity: Activity? = container.activity
    /**
     * MainScope runs on Dispatchers.Main with a SupervisorJob, so one failed download does not
     * cancel the scope for later calls.
     */
    private val scope = MainScope()
    /**
     * Kept so that a new downloadFile call can cancel the running job before starting its own.
     */
    private var downloadJob: Job? = null
    private var callback: CallbackFunction? = null
    /**
     * Reset on every downloadFile call; callbackResult sets it so later outcomes of the same call
     * are dropped.
     */
    private var callbackFired = false
    private var loadingView: View? = null

    /**
     * Set while the system permission dialog is open, so repeated calls don't stack a second
     * request.
     */
    private var permissionPending = false
    /**
     * Holds the most recent URL asked for during the dialog; the grant handler consumes and clears
     * it.
     */
    private var pendingUrl: String? = null

    // 当前下载地址，startDownload 时赋值
    private lateinit var currentUrl: String

    /**
     * Bridge entry point: validates the URL, resets per-call state, then downloads at once or
     * after a storage permission grant.
     */
    @Suppress("UNUSED")
    fun downloadFile(params: JSONObject?, cb: CallbackFunction?) {
        // A null params object or a missing key both yield an empty string here.
        val url = params?.optString("url", "") ?: ""
        // An empty or non-http(s) URL ends the call here, with no toast and no callback.
        if (TextUtils.isEmpty(url) || !isValidUrl(url)) return

        val activity = hostActivity ?: return
        if (activity.isFinishing) return
        // Cancelling makes the old job's catch delete its temp folder; the old callback is then
        // replaced below.
        downloadJob?.cancel()
        hideLoading()

        callback = cb
        callbackFired = false

        // From API 29 the MediaStore path needs no permission, so the check only applies below Q.
        val needsPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        if (!needsPermission || hasStoragePermission()) {
            startDownload(url)
            return
        }

        // The permission request below runs only for a FragmentActivity; any other host fails the
        // call with err "1".
        if (activity !is FragmentActivity) {
            showToast("文件保存失败")
            callbackResult("1")
            return
        }
        // Stored before the pending check, so a second call during the dialog swaps in its URL
        // without a second request.
        pendingUrl = url
        if (permissionPending) return
        permissionPending = true

        InlineActivityResult.init(activity)
            .requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE_STORAGE
            ) { requestCode, _, grantResults ->
                // 只处理本模块发起的存储权限请求
                if (requestCode != REQUEST_CODE_STORAGE) return@requestPermissions
                // Cleared first so a later call can open the dialog again, whatever the outcome.
                permissionPending = false
                val granted = grantResults.isNotEmpty() &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED
                // Reads and clears the parked URL together, so one grant starts at most one
                // download.
                val pendingUrl = this.pendingUrl
                this.pendingUrl = null
                // A grant with no parked URL does nothing, and a denial toasts and fails the call.
                if (granted && pendingUrl != null) {
                    // 防御权限弹窗期间 Activity 已销毁
                    if (!activity.isFinishing) {
                        startDownload(pendingUrl)
                    }
                } else if (!granted) {
                    showToast("文件保存失败")
                    callbackResult("1")
                }
            }
    }

    /**
     * currentUrl must be set before launch because downloadOnce reads it on every attempt.
     */
    private fun startDownload(url: String) {
        currentUrl = url
        downloadJob = scope.launch {
            // Runs on the main dispatcher, so the loading view is added on the UI thread before
            // any network work.
            showLoading()
            downloadWithRetry()
        }
    }

    /**
     * Retry loop. Example: attempt one gets HTTP 500 (lastHttpCode 500), attempts two and three
     * throw IOException (lastHttpCode back to 0), so the toast comes from the last IOException.
     * Only the final attempt's code counts.
     */
    private suspend fun downloadWithRetry() {
        var tempFile: File? = null
        var lastError: Exception? = null
        var lastHttpCode = 0
        try {
            repeat(MAX_RETRY + 1) {
                try {
                    // The return is a non-local return out of repeat, so the first download that
                    // saves without throwing ends the loop.
                    tempFile = downloadOnce()
                    hideLoading()
                    saveToDownloadDir(tempFile!!)
                    return
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    lastError = e
                    lastHttpCode = (e as? DownloadException)?.httpCode ?: 0
                }
            }
            hideLoading()
            showToast(buildFailureToast(lastError, lastHttpCode))
            callbackResult("1")
        } catch (e: CancellationException) {
            deleteTempFile(tempFile)
            throw e
        }
    }

    /**
     * Each attempt writes into a fresh cacheDir/downloadFile/<UUID> folder, so a retry never
     * reuses or collides with an earlier partial file.
     */
    private suspend fun downloadOnce(): File = withContext(Dispatchers.IO) {
        // 强制走网络，不使用缓存
        val request = Request.Builder()
            .url(currentUrl)
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()
        // Suspends until OkHttp answers; a transport failure arrives here as an IOException.
        val response = client.newCall(request).await()
        try {
            // Any non-2xx status, e.g. 404, becomes DownloadException(404) and feeds the retry
            // loop and the failure toast.
            if (!response.isSuccessful) throw DownloadException(response.code, "HTTP ${response.code}")
            // Code 0 marks the error as not coming from an HTTP status.
            val body = response.body ?: throw DownloadException(0, "响应体为空")
            val fileName = resolveFileName(currentUrl, response)

            val tempDir = File(hostActivity?.cacheDir, "$TEMP_DIR${File.separator}${UUID.randomUUID()}")
            // mkdirs failure uses code 0 and a message that buildFailureToast maps to the
            // save-failed toast.
            if (!tempDir.exists() && !tempDir.mkdirs()) throw DownloadException(0, "临时目录创建失败")

            val file = File(tempDir, fileName)
            // 写入失败或取消时清理半成品所在的临时目录
            try {
                body.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyWithCancelCheck(output)
                    }
                }
            } catch (e: Exception) {
                // Deletes the whole UUID folder, not just the file, so no empty folder is left
                // behind.
                file.parentFile?.deleteRecursively()
                throw e
            }
            file
        } finally {
            // Runs on success, HTTP error and copy failure alike, so the connection is always
            // released.
            response.close()
        }
    }

    /**
     * 分块读写，每块读取前检查协程是否已取消。
     */
    private suspend fun InputStream.copyWithCancelCheck(output: OutputStream) {
        val buf = ByteArray(BUFFER_SIZE)
        while (true) {
            // ensureActive throws CancellationException once the job is cancelled, stopping the
            // copy mid-stream.
            coroutineContext.ensureActive()
            val n = read(buf)
            // read returns -1 at end of stream; 0 bytes is written as a no-op and the loop
            // continues.
            if (n < 0) break
            output.write(buf, 0, n)
        }
    }

    /**
     * Bridges OkHttp's asynchronous enqueue into a suspend call that resumes once with the
     * response or the IOException.
     */
    private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
        enqueue(object : Callback {
            // 协程已取消时不再 resume，响应在此关闭；否则由调用方 downloadOnce() 关闭
            override fun onFailure(call: Call, e: IOException) {
                // The isActive check skips resuming a continuation that was already cancelled.
                if (cont.isActive) cont.resumeWithException(e)
            }

            override fun onResponse(call: Call, response: Response) {
                if (cont.isActive) cont.resume(response) else response.close()
            }
        })
        // Coroutine cancellation also cancels the underlying HTTP call unless OkHttp already did.
        cont.invokeOnCancellation {
            if (!isCanceled()) cancel()
        }
    }

    /**
     * 将临时文件转存到公共下载目录：
     *
     * - Android Q+ 走 [saveViaMediaStore]
     * - API < 29 走 [saveToLegacyDownloadDir]
     *
     * 临时文件不存在时直接按失败处理。
     */
    private suspend fun saveToDownloadDir(source: File) {
        // A missing temp file fails the call directly instead of going through a save path.
        if (!source.exists()) {
            showToast("文件保存失败")
            callbackResult("1")
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveViaMediaStore(source)
        } else {
            saveToLegacyDownloadDir(source)
        }
    }

    /**
     * 先插入 IS_PENDING 行，复制成功后清除 IS_PENDING 并返回 true；复制失败删除 pending 行返回 false；
     * 出现 [CancellationException] 时删除 pending 行并重抛，避免留下孤儿行。外层按结果 toast + 回调 + deleteTempFile。
     */
    private suspend fun saveViaMediaStore(source: File) {
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, source.name)
            put(MediaStore.Downloads.MIME_TYPE, "application/octet-stream")
            // IS_PENDING 1 keeps the row hidden from other apps until the copy finishes and it is
            // cleared.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val resolver = hostActivity?.contentResolver
        // insert may return null, e.g. when the provider rejects the row; that case fails without
        // copying.
        val uri = resolver?.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        if (resolver == null || uri == null) {
            showToast("文件保存失败")
            callbackResult("1")
            deleteTempFile(source)
            return
        }
        val success = withContext(Dispatchers.IO) {
            try {
                if (!copyTempToUri(source, uri)) {
                    // runCatching swallows any failure of the cleanup delete so the save still
                    // reports err "1".
                    resolver.runCatching { delete(uri, null, null) }
                    return@withContext false
                }
                // Clearing IS_PENDING publishes the finished file in Downloads.
                resolver.update(
                    uri,
                    ContentValues(1).apply { put(MediaStore.Downloads.IS_PENDING, 0) },
                    null,
                    null
                )
                true
            } catch (e: CancellationException) {
                resolver.runCatching { delete(uri, null, null) }
                throw e
            }
        }
        // Back on the main dispatcher after withContext, so the toast and callback run on the UI
        // thread.
        if (success) {
            showToast("保存成功")
            callbackResult("0")
        } else {
            showToast("文件保存失败")
            callbackResult("1")
        }
        deleteTempFile(source)
    }

    /**
     * API < 29 直接把临时文件复制到公共下载目录。
     */
    private suspend fun saveToLegacyDownloadDir(source: File) {
        // Deprecated from API 29, but this path is only reached below Q.
        @Suppress("DEPRECATION")
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (downloadDir == null || (!downloadDir.exists() && !downloadDir.mkdirs())) {
            showToast("文件保存失败")
            callbackResult("1")
            deleteTempFile(source)
            return
        }

        // Uses the resolved name, or "name (n).ext" with the first n that no existing file has,
        // so an existing file is never overwritten; a copy that fails or is cancelled is deleted.
        var targetFile = File(downloadDir, source.name)
        var n = 0
        while (targetFile.exists()) {
            val ext = source.name.removePrefix(source.nameWithoutExtension)
            targetFile = File(downloadDir, "${source.nameWithoutExtension} (${++n})$ext")
        }
        val success = withContext(Dispatchers.IO) {
            try {
                FileInputStream(source).use { input ->
                    FileOutputStream(targetFile).use { output ->
                        input.copyWithCancelCheck(output)
                    }
                }
                true
            } catch (e: IOException) {
                targetFile.delete()
                false
            } catch (e: CancellationException) {
                targetFile.delete()
                throw e
            }
        }
        if (success) {
            showToast("保存成功")
            callbackResult("0")
        } else {
            showToast("文件保存失败")
            callbackResult("1")
        }
        deleteTempFile(source)
    }

    // 复制临时文件到 MediaStore URI；无法打开输出流或发生 IO 异常时返回 false
    private suspend fun copyTempToUri(source: File, destUri: Uri): Boolean = try {
        // A null output stream from the resolver falls through the elvis to false without copying.
        FileInputStream(source).use { input ->
            hostActivity?.contentResolver?.openOutputStream(destUri)?.use { output ->
                input.copyWithCancelCheck(output)
                true
            } ?: false
        }
    } catch (e: IOException) {
        false
    }

    /**
     * 在 contentView 中央叠加 loading 卡片，已显示时不重复添加。
     */
    private fun showLoading() {
        val activity = hostActivity ?: return
        if (activity.isFinishing) return
        // An attached view has a parent, so a second showLoading while visible adds nothing.
        if (loadingView?.parent != null) return
        val container = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // 卡片本身不拦截点击与焦点
        val view = buildLoadingView(activity).apply {
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
        }
        loadingView = view
        // Size worked example: 110 dp at density 3.0 gives 110 × 3.0 + 0.5 = 330.5, truncated to
        // 330 px per side.
        container.addView(
            view,
            FrameLayout.LayoutParams(activity.dpToPx(110), activity.dpToPx(110)).apply {
                gravity = Gravity.CENTER
            }
        )
    }

    private fun hideLoading() {
        val view = loadingView ?: return
        // Removes the view even if the activity is finishing; the field is cleared regardless.
        hostActivity?.findViewById<ViewGroup>(android.R.id.content)?.removeView(view)
        loadingView = null
    }

    /**
     * 半透明黑色圆角卡片：spinner + 白色“下载中...”文字。
     */
    private fun buildLoadingView(ctx: Context): View {
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = ctx.dpToPx(12).toFloat()
                setColor(0x99000000.toInt())
            }
        }
        val spinner = ProgressBar(ctx)
        card.addView(
            spinner,
            LinearLayout.LayoutParams(ctx.dpToPx(36), ctx.dpToPx(36)).apply {
                gravity = Gravity.CENTER
            }
        )
        val label = TextView(ctx).apply {
            text = "下载中..."
            setTextColor(Color.WHITE)
            textSize = 13f
        }
        card.addView(
            label,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
                topMargin = ctx.dpToPx(8)
            }
        )
        return card
    }

    /**
     * 每次下载只回调 H5 一次。
     */
    private fun callbackResult(err: String) {
        // callbackFired is set before invoking, so a callback that throws still counts as
        // delivered.
        if (callbackFired) return
        val cb = callback ?: return
        callbackFired = true
        try {
            // Produces a JSON object such as {"err":"1"}.
            cb.onCallBack(JSONObject(mapOf("err" to err)))
        } catch (e: Exception) {
            // 回调异常忽略
        }
    }

    private fun showToast(msg: String) {
        hostActivity?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * 删除临时文件所在的 `downloadFile/UUID` 目录。
     */
    private fun deleteTempFile(file: File?) {
        // Removes the file's parent, i.e. the whole per-attempt UUID folder.
        file?.parentFile?.deleteRecursively()
    }

    /**
     * API 29 以下写公共下载目录前需要 WRITE_EXTERNAL_STORAGE 权限。
     */
    private fun hasStoragePermission(): Boolean {
        val activity = hostActivity ?: return false
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * 优先级：Content-Disposition → URL 路径末段 → 秒级时间戳，统一经 [ILLEGAL_NAME_CHARS] 清洗，
     * 确保落盘文件名合法。
     */
    private fun resolveFileName(url: String, response: Response): String {
        val raw = parseContentDispositionFilename(response.header("Content-Disposition"))
            ?: runCatching { Uri.parse(url).lastPathSegment }.getOrNull()
            ?: "$FALLBACK_NAME_PREFIX${System.currentTimeMillis() / 1000}"
        return ILLEGAL_NAME_CHARS.replace(raw, "_")
    }

    /**
     * 优先取 RFC 5987 `filename*=` 中 `''` 之后的值（不做解码）；否则取 `filename=`。
     */
    private fun parseContentDispositionFilename(disposition: String?): String? {
        if (disposition.isNullOrEmpty()) return null
        return try {
            // The 10 below is the length of "filename*=" and 9 is the length of "filename="; the
            // plain search cannot match the starred form because of the asterisk.
            val starMarker = disposition.indexOf("filename*=")
            if (starMarker >= 0) {
                val value = disposition.substring(starMarker + 10).trim()
                // Example: UTF-8''a%20b.pdf gives a%20b.pdf, still percent-encoded; without '' the
                // whole value is kept.
                val realValue = value.indexOf("''").let { if (it >= 0) value.substring(it + 2) else value }
                return realValue.trimQuotes()
            }
            val asciiMarker = disposition.indexOf("filename=")
            // Example: attachment; filename="r.pdf"; size=3 gives "r.pdf"; size=3, which
            // trimQuotes turns into r.pdf.
            asciiMarker.takeIf { it >= 0 }?.let { disposition.substring(it + 9).trim().trimQuotes() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 截掉分号后的参数，再去掉首尾引号。
     */
    private fun String.trimQuotes(): String {
        // Quotes are stripped only when both ends have one and at least two characters remain, so
        // a lone quote is kept.
        val stripped = substringBefore(';').trim()
        return if (stripped.length >= 2 && stripped.startsWith("\"") && stripped.endsWith("\"")) {
            stripped.substring(1, stripped.length - 1)
        } else {
            stripped
        }
    }

    private fun buildFailureToast(cause: Throwable?, httpCode: Int): String {
        // A non-zero HTTP code from the last attempt wins over the exception type.
        if (httpCode > 0) return "下载失败($httpCode)，请稍后重试"
        return when (cause) {
            is DownloadException -> when {
                cause.httpCode > 0 -> "下载失败(${cause.httpCode})，请稍后重试"
                cause.message?.contains("临时目录") == true -> "文件保存失败"
                else -> "下载失败，请稍后重试"
            }
            else -> "下载失败，请稍后重试"
        }
    }

    private fun isValidUrl(url: String): Boolean =
        url.startsWith("http://") || url.startsWith("https://")

    /**
     * @property httpCode HTTP 语义错误码（0 表示非 HTTP 语义，如临时目录创建失败）
     */
    private class DownloadException(val httpCode: Int, message: String) : RuntimeException(message)
}
