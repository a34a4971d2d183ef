/*
 * Builds the half-screen login header: it inflates its layout, binds the logo and title views, and
 * reapplies the stored texts and visibility flags. The normal header background comes from a theme
 * attribute or, if that is missing, from a remote image. If LoginPreferredConfig supplies a
 * resource adapter, the header switches to the guide layout and loads the adapter's image URL.
 * Load time is reported for one login source, and a failed or cleared load falls back to a theme
 * drawable or a fixed remote image. The adapter's listener is then told the header is shown.
 */
package com.didi.unifylogin.utils.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.didi.one.unifylogin.login.R
import com.didi.sdk.util.UiThreadHandler
import com.didi.unifylogin.api.LoginPreferredConfig
import com.didi.unifylogin.base.view.BaseViewUtil
import com.didi.unifylogin.store.LoginStore
import com.didi.unifylogin.utils.LoginLog
import com.didi.unifylogin.utils.ViewUtil
import com.didichuxing.omega.sdk.init.OmegaSDK

/**
 * @desc： 半屏头图
 */
class HalfScreenTopInfoView : LoginTopInfoView {
    /**
     * The shorter constructors pass a null attribute set and a default style of 0 down to the
     * three-argument form.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    )

    override fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.login_unify_half_screen_top_layout, this)
        // The inflated views are bound to the header fields, then the stored logo id, texts and
        // show flags are reapplied to them.
        mLogoImage = view.findViewById(R.id.iv_top_image)
        mTitleText = view.findViewById(R.id.tv_top_title)
        mSubTitleText = view.findViewById(R.id.tv_top_subtitle)
        mLogoImage!!.setImageResource(logoImageId)
        setTitle(titleTextStr)
        setSubTitle(subTitleTextStr)
        setTitleShow(showTitle)
        setSubTitleShow(showSubTitle)
        setLogoShow(true)
        // Declared var because it is reused below as the guide image's fallback drawable.
        var background = BaseViewUtil.getThemeDrawable(context, R.attr.login_unify_half_screen_back_image)
        val rlNormal = view.findViewById<RelativeLayout>(R.id.rl_normal)
        val rlGuide = view.findViewById<RelativeLayout>(R.id.rl_guide)
        if (background != null) {
            rlNormal.background = background
        } else {
            // A CustomTarget receives the drawable so it can become the layout background rather
            // than ImageView content; the empty onLoadCleared leaves the last background in place.
            Glide.with(context)
                    .load("https://images.example/login_unify_half_screen_top_bg.webp")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                        ) {
                            rlNormal.background = resource
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
        }
        // A non-null adapter switches to guide mode: the guide layout is shown and the normal one
        // is hidden, though its background load above has already been started.
        val resDataAdapter = LoginPreferredConfig.getResDataAdapter()
        if (resDataAdapter != null) {
            rlGuide.visibility = View.VISIBLE
            rlNormal.visibility = View.GONE
            // The guide fallback from the theme is captured by the callbacks below; a null value
            // sends them to the remote default image instead.
            background = BaseViewUtil.getThemeDrawable(context, R.attr.login_unify_half_screen_guide_image)
            val guideImage = view.findViewById<ImageView>(R.id.iv_guide_bg)
            try {
                val url = resDataAdapter.parse()
                // elapsedRealtime is monotonic, so the measured time ignores wall-clock changes;
                // for example, start 1000 and end 1350 report 350 ms.
                val startTime = SystemClock.elapsedRealtime()
                Glide.with(context)
                        .load(url)
                        .into(object : CustomTarget<Drawable>() {
                            override fun onResourceReady(
                                    resource: Drawable,
                                    transition: Transition<in Drawable>?
                            ) {
                                val endTime = SystemClock.elapsedRealtime()
                                guideImage.setImageDrawable(resource)
                                // Timing is tracked only for the "zhunxing" source, with state 1
                                // for a loaded image and 0 for a failure.
                                if (LoginStore.getInstance().source == "zhunxing") {
                                    val params: MutableMap<String, Any> = HashMap()
                                    params["time"] = (endTime - startTime)
                                    params["url"] = url
                                    params["state"] = 1
                                    OmegaSDK.trackEvent("tech_zhunxing_login_bgloading_time", params)
                                }
                                LoginLog.write(TAG, "Glide onResourceReady, load url: $url, used time: ${endTime - startTime}")
                            }

                            // When Glide clears the target, the guide image falls back the same
                            // way as on failure.
                            override fun onLoadCleared(placeholder: Drawable?) {
                                if (background != null) {
                                    guideImage.setImageDrawable(background)
                                } else {
                                    // Posting starts the fallback load later on the UI thread
                                    // instead of inside this Glide callback.
                                    UiThreadHandler.post {
                                        ViewUtil.loadImg(
                                                context,
                                                "https://images.example/login_unify_img_new_user_guide_bg.webp",
                                                view = guideImage
                                        )
                                    }
                                }
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                // Failures are timed and logged the same way as successes, then
                                // the fallback image is applied.
                                val endTime = SystemClock.elapsedRealtime()
                                if (LoginStore.getInstance().source == "zhunxing") {
                                    val params: MutableMap<String, Any> = HashMap()
                                    params["time"] = (endTime - startTime)
                                    params["url"] = url
                                    params["state"] = 0
                                    OmegaSDK.trackEvent("tech_zhunxing_login_bgloading_time", params)
                                }
                                LoginLog.write(TAG, "Glide onLoadFailed, load url: $url, used time: ${endTime - startTime}")
                                if (background != null) {
                                    guideImage.setImageDrawable(background)
                                } else {
                                    UiThreadHandler.post {
                                        ViewUtil.loadImg(
                                                context,
                                                "https://images.example/login_unify_img_new_user_guide_bg.webp",
                                                view = guideImage
                                        )
                                    }
                                }
                            }
                        })
            } catch (e: Exception) {
                // An exception from parse() or from starting the load is only printed, and the
                // onShow notification below still runs.
                e.printStackTrace()
            }
            LoginLog.write(TAG, "onShow, resDataAdapter: $resDataAdapter")
            // onShow fires right after the load is started, before the image has arrived or
            // failed.
            resDataAdapter.listener.onShow()
        }
    }

    companion object {
        /**
         * simpleName is a nullable String, so TAG can be null.
         */
        val TAG = HalfScreenTopInfoView::class.simpleName
    }
}
