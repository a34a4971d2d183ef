/*
 * Shows the one-key login screen as a half-height panel over a see-through backdrop. It reuses the
 * parent `OneKeyLoginFragment` by filling that class's inherited view fields from this layout's
 * ids in `initView`. `updateView` hides the title bar, and it slides the content panel up from
 * below only on its first run, which `firstDisplay` tracks. `initListener` adds three ways to
 * leave: the mask, the top close icon and the guide close icon. Each calls
 * `baseActivity.onBackPressed()`, while taps on the content panel are swallowed so they never
 * reach the mask.
 */
package com.didi.unifylogin.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.api.LoginPreferredConfig
import com.didi.unifylogin.base.view.FragmentBgStyle
import com.didi.unifylogin.store.LoginStore
import com.didi.unifylogin.utils.LoginLog
import com.didi.unifylogin.utils.LoginState

class OneKeyHalfScreenFragment : OneKeyLoginFragment() {
    /**
     * Guide close icon; unlike the normal close icon, it also notifies the resource adapter's
     * listener before going back.
     */
    private var guideCloseIv: ImageView? = null
    private var maskView: RelativeLayout? = null

    private var normalCloseIv: ImageView? = null

    /**
     * Stays true until the first `updateView` call, so the entrance animation plays once and not
     * on later refreshes.
     */
    private var firstDisplay = true

    /**
     * Assigns the inherited fields from this layout. If `inflater` is null, `contentView` is null,
     * so every field is set to null and null is returned.
     */
    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        val contentView =
            inflater?.inflate(R.layout.login_unify_fragment_one_key_half_screen, container, false)
        // Area around the panel; a click on it goes back unless the check in `initListener` blocks
        // it.
        maskView = contentView?.findViewById(R.id.mask_view)
        homeContentView = contentView?.findViewById(R.id.login_home_content_view)
        mLoginTopInfoView = contentView?.findViewById(R.id.login_top_view)
        normalCloseIv = contentView?.findViewById(R.id.iv_top_close)
        guideCloseIv = contentView?.findViewById(R.id.iv_guide_close)
        mPrePhoneText = contentView?.findViewById(R.id.text_pre_phone)
        mVendorInfo = contentView?.findViewById(R.id.tv_vendor_info)

        lawLayout  = contentView?.findViewById(R.id.law_layout)
        lawCheckRl = contentView?.findViewById(R.id.rl_law)
        lawCbExtend = contentView?.findViewById(R.id.ll_cb_extend)
        lawCb = contentView?.findViewById(R.id.cb_law)
        lawLinkTv = contentView?.findViewById(R.id.tv_law)
        lawTipView = contentView?.findViewById(R.id.law_tip_view)

        //可选协议
        optLawCheckRl = contentView?.findViewById(R.id.rl_optional_law)
        optLawCbExtend = contentView?.findViewById(R.id.ll_cb_optional_extend)
        optLawCb = contentView?.findViewById(R.id.cb_optional_law)
        optLawLinkTv = contentView?.findViewById(R.id.tv_optional_law)

        mNextButton = contentView?.findViewById(R.id.btn_next)

        mNewOtherWayLayout = contentView?.findViewById(R.id.login_unify_new_other_way_layout)
        mNewPhoneWay = contentView?.findViewById(R.id.login_unify_other_phone_way)
        mLoginWithProblemText = contentView?.findViewById(R.id.login_unify_new_problem_text)

        return contentView
    }

    override fun updateView() {
        super.updateView()
        titleBar.visibility = View.GONE
        if (firstDisplay) {
            // `fromY` of 1 relative to self starts the panel one full own-height below its place.
            // For example, a 600 px tall panel starts 600 px lower and moves up to 0 over 400 ms.
            val translateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f
            )
            translateAnimation.duration = 400
            homeContentView.startAnimation(translateAnimation)
            // Cleared after the animation starts, so later `updateView` calls skip this block.
            firstDisplay = false
        }
    }

    override fun getNowState() = LoginState.STATE_ONE_KEY_HALF_SCREEN

    override fun initListener() {
        super.initListener()
        // A click on the mask is ignored only when a resource adapter is configured and the
        // store's source equals "zhunxing". Otherwise it goes back.
        maskView?.setOnClickListener {
            if (LoginPreferredConfig.getResDataAdapter() != null
                && LoginStore.getInstance().source == "zhunxing") {
                return@setOnClickListener
            }
            baseActivity.onBackPressed()
        }
        // 拦截内容区域的点击，避免传递到遮罩层
        homeContentView?.setOnClickListener { }
        normalCloseIv?.setOnClickListener {
            baseActivity.onBackPressed()
        }
        // Logs the adapter, calls its listener's `onClose` if both exist, and only then lets the
        // activity handle back.
        guideCloseIv?.setOnClickListener {
            LoginLog.write(TAG, "onClose, resDataAdapter: ${LoginPreferredConfig.getResDataAdapter()}")
            val resDataAdapter = LoginPreferredConfig.getResDataAdapter()
            resDataAdapter?.listener?.onClose()
            baseActivity.onBackPressed()
        }
    }

    /**
     * Transparent style lets the screen below show through around the half-height panel.
     */
    override fun getFragmentBgStyle() = FragmentBgStyle.TRANSPARENT_STYLE

    /**
     * Sliding is turned off for this panel.
     */
    override fun canSlide() = false
}
