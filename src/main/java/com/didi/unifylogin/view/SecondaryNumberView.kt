/*
 * A custom `RelativeLayout` that shows an account card, either with avatar and names or with
 * alternative text, plus a title, a subtitle and two action buttons. The constructor inflates the
 * layout into itself, caches the child views, and paints the rounded backgrounds once. `setData`
 * fills everything from an `AllBizStatusData`, loads a top banner image, and picks which of two
 * groups is visible. It also wires the close, next and register controls to
 * `SecondaryNumberActionCallBack` as `closeClick`, `ownAccountClick` and `otherAccountClick`.
 */
package com.didi.unifylogin.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.base.net.pojo.response.AllBizStatusData
import com.didi.unifylogin.base.utils.ScreenUtil
import com.didi.unifylogin.utils.ViewUtil
import com.didi.unifylogin.utils.setTextVisible
import com.didi.unifylogin.utils.customview.LoginCustomButton
import com.didi.unifylogin.view.ability.SecondaryNumberActionCallBack

/**
 * 二次号页面 View
 */
class SecondaryNumberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Read at click time by each listener, so `setActionCallBack` may come before or after
     * `setData`. While it is null, clicks do nothing.
     */
    private var actionCallBack: SecondaryNumberActionCallBack? = null

    private val contentView: View
    private val nameGroup: View
    private val otherGroup: View
    private val otherTitle: TextView
    private val otherDesc: TextView
    private val btnClose: ImageView
    private val topImage: View
    private val avatarImageView: ImageView
    private val title: TextView
    private val subTitle: TextView
    private val nickName: TextView
    private val realName: TextView
    private val btnNext: LoginCustomButton
    private val btnRegister: TextView

    init {
        // With `this` as root, inflate attaches the layout and returns `this`. So `view` is this
        // layout itself, and the empty listener below makes the whole view clickable.
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.login_unify_secondary_number_view, this
            )
        contentView = view.findViewById(R.id.login_home_content_view)
        nameGroup = view.findViewById(R.id.login_name_group)
        otherGroup = view.findViewById(R.id.other_group)
        otherTitle = view.findViewById(R.id.other_title)
        otherDesc = view.findViewById(R.id.other_desc)
        btnClose = view.findViewById(R.id.iv_top_close)
        topImage = view.findViewById(R.id.rl_login_top)
        avatarImageView = view.findViewById(R.id.iv_photo)
        title = view.findViewById(R.id.tv_top_title)
        subTitle = view.findViewById(R.id.tv_top_subtitle)
        nickName = view.findViewById(R.id.tv_name)
        realName = view.findViewById(R.id.tv_real_name)
        btnNext = view.findViewById(R.id.btn_next)
        btnRegister = view.findViewById(R.id.tv_register)

        // 消费点击事件，避免点击穿透到下层
        view.setOnClickListener { }



        setBackgroundResource(R.color.login_unify_color_secondary_number_bg)
        // One radius from `ScreenUtil.dp2px(context, 8f)` is used for all four corners of both the
        // content card and the register button backgrounds.
        val radius = ScreenUtil.dp2px(context,8f)
        contentView.background = ViewUtil.getCornerDrawable(Color.parseColor("#F6F8FA"), Color.parseColor("#F6F8FA"), radius, radius, radius, radius)
        btnRegister.background = ViewUtil.getCornerDrawable(Color.parseColor("#F5F7F8"), Color.parseColor("#F5F7F8"), radius, radius, radius, radius)

    }

    /**
     * Each call reloads the images, resets all texts and replaces the three click listeners, so
     * calling it again with new data fully redraws the view.
     */
    fun setData(data: AllBizStatusData) {
        // A `CustomTarget` is used so the loaded drawable becomes `topImage`'s background rather
        // than an image source. `onLoadCleared` is empty, so the last drawable stays in place.
        Glide.with(context).asDrawable().load("https://cdn.example/static/img/login_unify_half_screen_top_image.png")
            .into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    topImage.background = resource
                }

            })
        // The name group shows when `type` is 0 or `subContent` is null or empty. For example,
        // `type` 1 with an empty `subContent` still shows names. The other group shows only for a
        // non-zero `type` with text in `subContent`.
        if (data.type == 0 || data.subContent.isNullOrEmpty()) {
            nameGroup.visibility = View.VISIBLE
            otherGroup.visibility = View.GONE


            // 拿到头像的 bitmap
            Glide.with(context)
                .asBitmap()
                .load(data.avatarUrl)
                .centerCrop()
                .into(object : BitmapImageViewTarget(avatarImageView) {
                    // Overridden so the bitmap is wrapped in a circular drawable instead of being
                    // set as is. A null bitmap leaves the current image unchanged.
                    override fun setResource(resource: Bitmap?) {
                        if (resource == null) return
                        //创建图片,通过setCircular实现圆形效果
                        val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                        roundedBitmapDrawable.isCircular = true
                        //将圆形图片填充到ImageView
                        avatarImageView.setImageDrawable(roundedBitmapDrawable)
                    }
                })
            // The nickname is passed through a format string resource rather than shown raw.
            nickName.text = context.getString(R.string.login_unify_second_nickname_mask, data.nickName)
            realName.setTextVisible(context.getString(R.string.login_unify_second_realname_mask, data.realName))
        } else {
            nameGroup.visibility = View.GONE
            otherGroup.visibility = View.VISIBLE
            otherTitle.setTextVisible(data.subTitle)
            otherDesc.text = ViewUtil.getTextWithBlank(data.subContent)
        }
        // These four texts are set the same way in both branches.
        title.text = data.title
        subTitle.text = data.content
        btnNext.setBtnText(data.btnContentAgree)
        btnRegister.text = data.btnContentDisagree




        // Each listener calls through `actionCallBack?` when clicked, so the current callback at
        // that moment receives the event.
        btnClose.setOnClickListener {
            actionCallBack?.closeClick()
        }

        btnNext.setOnClickListener {
            actionCallBack?.ownAccountClick()
        }

        btnRegister.setOnClickListener {
            actionCallBack?.otherAccountClick()
        }
    }

    /**
     * Replaces any earlier callback; passing null turns all three actions into no-ops.
     */
    fun setActionCallBack(callback: SecondaryNumberActionCallBack?) {
        this.actionCallBack = callback
    }




}
