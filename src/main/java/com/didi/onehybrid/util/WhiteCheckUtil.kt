/*
 * Detects a blank page by drawing the web view at a tenth of its size into a bitmap and checking
 * whether all its pixels match. startCheck posts the work to the main thread and isSingleColor
 * does the pixel test. A blank result is logged, flagged in the runtime info's extras and sent as
 * an event with the url and the scene.
 */
package com.didi.onehybrid.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.util.log.FusionLog
import com.didichuxing.omega.sdk.init.OmegaSDK

/**
 * White-screen check: draws the web view small and looks whether every pixel has one colour.
 * A blank page is reported, and recorded as "white_screen" in the page's extras.
 */
class WhiteCheckUtil {

    /**
     * The scene only labels a check: its name goes into the log line and into the event's scene
     * attribute.
     */
    enum class CheckScene {
        ON_PROGRESS_CHANGED, DOM_CONTENT_LOADED
    }

    fun startCheck(webView: IWebView, scene: CheckScene, url: String?, fusionRuntimeInfo: FusionRuntimeInfo) {
        // Drawing must happen on the main thread; callers run this from a worker.
        Handler(Looper.getMainLooper()).post {
            try {
                val view = webView.getView() ?: return@post
                // A view that has not been laid out has no size to draw, so the check ends without
                // a report.
                if (view.width <= 0 || view.height <= 0) {
                    return@post
                }
                val scale = 0.1f
                // At scale 0.1, a 1080x1920 view gives a 108x192 bitmap. coerceAtLeast(1) keeps a
                // view under 10 px wide from asking createBitmap for a zero size, which it
                // rejects.
                val bitmap = Bitmap.createBitmap(
                    (view.width * scale).toInt().coerceAtLeast(1),
                    (view.height * scale).toInt().coerceAtLeast(1),
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                canvas.scale(scale, scale)
                view.draw(canvas)
                val blank = isSingleColor(bitmap)
                // The bitmap is freed right after the test, because only the boolean is needed
                // from here on.
                bitmap.recycle()
                FusionLog.log("WhiteCheckUtil", "scene $scene url $url blank $blank")
                if (blank) {
                    fusionRuntimeInfo.mExtras["white_screen"] = 1
                    val attrs = HashMap<String, Any>()
                    attrs["url"] = url ?: ""
                    attrs["scene"] = scene.name
                    OmegaSDK.trackEvent("tech_fusion_white_screen", attrs)
                }
            } catch (e: Throwable) {
                // Any failure while drawing or reporting is printed and dropped, so that check
                // sends no event.
                e.printStackTrace()
            }
        }
    }

    private fun isSingleColor(bitmap: Bitmap): Boolean {
        // Compares each pixel with the top-left one and stops at the first difference. A page of
        // any single colour, not only white, counts as blank.
        val first = bitmap.getPixel(0, 0)
        for (x in 0 until bitmap.width) {
            for (y in 0 until bitmap.height) {
                if (bitmap.getPixel(x, y) != first) {
                    return false
                }
            }
        }
        return true
    }
}
