/*
 * Collects stateless view helpers: setting a view's width, building a rounded two-colour gradient
 * drawable, joining strings into lines, and loading images with Glide. loadImg calls isDestroyed
 * first, so no load starts for an Activity that is finishing or destroyed.
 */
package com.didi.unifylogin.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

object ViewUtil {
    @JvmStatic
    fun setWidth(view: View, width: Int) {
        // layoutParams must already exist; assigning them back makes the view pick up the new
        // width on its next layout.
        val lp = view.layoutParams
        lp.width = width
        view.layoutParams = lp
    }

    /**
     * Each corner radius is written twice, as its x and y radius, in the order top-left,
     * top-right, bottom-right, bottom-left; for example (8, 8, 0, 0) rounds only the top corners.
     */
    fun getCornerDrawable(
            startColor: Int, endColor: Int, topLeftRadius: Float, topRightRadius: Float, bottomRightRadius: Float, bottomLeftRadius: Float
    ): GradientDrawable {
        //颜色渐变设置
        val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                        startColor,
                        endColor
                )
        )
        //圆角设置
        gradientDrawable.setCornerRadii(
                floatArrayOf(
                        topLeftRadius, topLeftRadius,
                        topRightRadius, topRightRadius,
                        bottomRightRadius, bottomRightRadius,
                        bottomLeftRadius, bottomLeftRadius
                )
        )
        //线性渐变
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT

        return gradientDrawable
    }


    /**
     * Null or empty entries are skipped, and a newline follows every kept entry except the last
     * index: ["a", "", "b"] gives "a\nb", while ["a", "b", ""] gives "a\nb\n".
     */
    fun getTextWithBlank(data: List<String>?): String {
        if (data != null && data.isNotEmpty()) {
            val builder = StringBuilder()
            for (index in data.indices) {
                val text: String? = data[index]
                if (!text.isNullOrEmpty()) {
                    builder.append(text)
                    if (index != data.size - 1) {
                        builder.append("\n")
                    }
                }
            }
            return builder.toString()
        }
        return ""
    }

    fun isDestroyed(activity: Activity?): Boolean {
        // A null activity counts as not destroyed.
        return activity != null && (activity.isFinishing || activity.isDestroyed)
    }

    fun loadImg(context: Context, url: String, view: ImageView) {
        if (context is Activity) {
            if (isDestroyed(context)) {
                return
            }
        }
        // DiskCacheStrategy.ALL keeps both the original and the transformed image in the disk
        // cache.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view)
    }
}
