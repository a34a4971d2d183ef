/*
 * Shows the order-number verification step. Once the views are inflated, updateView takes the
 * entry of type 6 from the verify info held in LoginStore and uses it for the title, subtitle and
 * help text. The confirm button is enabled only while the input is non-empty. A tap sends the
 * typed text to VerifyPersonInfoPresenter.verify with the same type 6. The help line is a single
 * clickable span that opens the entry's help link, or a fixed help page when no link is sent.
 */
package com.didi.unifylogin.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.base.net.pojo.response.GetVerifyInfoResponse
import com.didi.unifylogin.base.view.AbsLoginBaseFragment
import com.didi.unifylogin.base.view.BaseViewUtil
import com.didi.unifylogin.base.view.FragmentBgStyle
import com.didi.unifylogin.presenter.VerifyPersonInfoPresenter
import com.didi.unifylogin.store.LoginStore
import com.didi.unifylogin.utils.LoginOmegaUtil
import com.didi.unifylogin.utils.LoginState
import com.didi.unifylogin.utils.LoginWebUtil
import com.didi.unifylogin.utils.customview.LoginCustomButton
import com.didi.unifylogin.utils.customview.LoginTopInfoView
import com.didi.unifylogin.utils.simplifycode.LoginTextWatcher
import com.didi.unifylogin.view.ability.IVerifyPersonInfoView

/**
 * 校验通过乘客订单验证
 */
class LoginVerifyOrderFragment : AbsLoginBaseFragment<VerifyPersonInfoPresenter>(), IVerifyPersonInfoView {
    /**
     * 标题
     */
    private var topView: LoginTopInfoView? = null
    /**
     * 订单号输入
     */
    private var orderEt: EditText? = null
    /**
     * 确定按钮
     */
    private var btnConfirm: LoginCustomButton? = null
    private var orderTip: TextView? = null
    /**
     * Set by updateView. It stays null when the stored list has no type 6 entry; the title is then
     * left as the layout has it and the help text falls back to a string resource.
     */
    var data: GetVerifyInfoResponse.VerifyCommentBean? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup): View {
        val ret = inflater.inflate(R.layout.login_unify_fragment_verify_new_order, container, false)
        topView = ret.findViewById(R.id.cod_top_info_view)
        orderEt = ret.findViewById(R.id.et_order)
        btnConfirm = ret.findViewById(R.id.verify_btn_confirm)
        orderTip = ret.findViewById(R.id.tv_get_order)
        return ret
    }

    override fun initListener() {
        btnConfirm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The text is passed untrimmed, and 6 is the same type used to pick the entry in
                // updateView.
                presenter.verify(orderEt?.text.toString(), 6)
                LoginOmegaUtil("pub_login_confirm_ck").send()
            }
        })
        orderEt?.addTextChangedListener(object : LoginTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so deleting the last character disables confirm again.
                setButtonEnable()
            }
        })
    }

    private fun setButtonEnable() {
        // Whether the button starts enabled before any edit depends on the layout, not on this
        // method.
        btnConfirm?.isEnabled = orderEt?.text.toString().isNotEmpty()
    }

    override fun updateView() {
        super.updateView()
        // There is no break, so if several entries have type 6 the last one wins; with types [1,
        // 6, 6] the third entry is kept.
        for (verifyCommentBean in LoginStore.getInstance().verifyInfoResponse.list) {
            if (verifyCommentBean.type == 6) {
                data = verifyCommentBean
            }
        }
        //标题
        data?.let {
            topView?.apply {
                setTitle(it.nextTitle)
                setSubTitle(it.nextSubTitle)
                setSubTitleStyle(context, 2, 20F)
            }
        }
        showKeyBoardDelay(orderEt, false)
        orderTip?.run {
            // A null or empty help text from the server counts as missing, so the localized
            // default string is shown instead.
            val text = if (data?.nextHelpText.isNullOrEmpty()) {
                resources.getString(R.string.login_unify_verify_new_order_how_to_get_order)
            } else {
                data?.nextHelpText
            }
            val ss = SpannableStringBuilder()
            ss.append(text)
            // The colour span and the click span both run from 0 to the full length, so the whole
            // line acts as one link.
            ss.setSpan(
                ForegroundColorSpan(BaseViewUtil.getThemeColor(activity as Context,
                    R.attr.login_unify_color_basic_theme)),
                0,
                ss.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The link is read when tapped, not when the span is built, so it reflects
                    // data at click time.
                    val link = if (data?.nextHelpLink.isNullOrEmpty()) {
                        "https://help.example/p/order"
                    } else {
                        data?.nextHelpLink
                    }
                    LoginWebUtil.showWebView(baseActivity, link, null, null, false)
                }

                // Not calling super stops ClickableSpan from applying its own link colour, which
                // keeps the theme colour span visible; only the underline is turned off.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 0, ss.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            movementMethod = LinkMovementMethod.getInstance()
            // Sets the colour drawn behind the link while it is pressed.
            highlightColor = Color.parseColor("#00000000")
            setText(ss)
        }
    }

    override fun getFragmentBgStyle(): FragmentBgStyle {
        return FragmentBgStyle.LOGIN_STYLE
    }

    override fun getNowState(): LoginState {
        return LoginState.STATE_PERSON_ORDER_VERIFY
    }

    override fun bindPresenter(): VerifyPersonInfoPresenter {
        return VerifyPersonInfoPresenter(this, context)
    }

    /**
     * A failed verify leaves the typed order number in place.
     */
    override fun codeError() {
    }
}
