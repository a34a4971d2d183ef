/*
 * A login step that asks the user for two order numbers and hands them to a presenter for
 * checking. The presenter is created in bindPresenter and holds this fragment as its view, so it
 * can call showOrderError back. initView inflates the layout and stores the widgets, updateView
 * fills in the subtitle, the labels and the help link, and initListener wires the inputs to the
 * confirm button. The widget fields stay null until initView has run.
 */
package com.didi.unifylogin.view

import android.app.Activity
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
import android.widget.LinearLayout
import android.widget.TextView

import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.base.view.AbsLoginBaseFragment
import com.didi.unifylogin.base.view.BaseViewUtil
import com.didi.unifylogin.base.view.FragmentBgStyle
import com.didi.unifylogin.presenter.VerifyOrderPresenter
import com.didi.unifylogin.presenter.ability.IVerifyOrderPresenter
import com.didi.unifylogin.utils.LoginOmegaUtil
import com.didi.unifylogin.utils.LoginState
import com.didi.unifylogin.utils.LoginWebUtil
import com.didi.unifylogin.utils.simplifycode.LoginTextWatcher
import com.didi.unifylogin.view.ability.IVerifyOrderView

import java.util.Calendar

class VerifyOrderFragment : AbsLoginBaseFragment<IVerifyOrderPresenter>(), IVerifyOrderView {

    /**
     * Widget references are assigned only in initView, so code that runs earlier sees null here.
     */
    private var orderOneTv : TextView? = null
    private var orderOneEt : EditText? = null
    private var orderTwoTv : TextView? = null
    private var orderTwoEt : EditText? = null
    private var orderTwoBorderLl : LinearLayout? = null
    private var orderTwoErrorTv : TextView? = null
    private var getOrderTv : TextView? = null

    override fun bindPresenter(): IVerifyOrderPresenter {
        return VerifyOrderPresenter(this, context)
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        val view = inflater?.inflate(R.layout.login_unify_fragment_verify_order, container, false)
        mLoginTopInfoView = view?.findViewById(R.id.v_top_info)
        orderOneTv = view?.findViewById(R.id.tv_order_one)
        orderOneEt = view?.findViewById(R.id.et_order_one)
        orderTwoTv = view?.findViewById(R.id.tv_order_two)
        orderTwoEt = view?.findViewById(R.id.et_order_two)
        orderTwoBorderLl = view?.findViewById(R.id.ll_order_two_border)
        orderTwoErrorTv = view?.findViewById(R.id.tv_error)
        mNextButton = view?.findViewById(R.id.btn_confirm)
        getOrderTv = view?.findViewById(R.id.tv_get_order)
        mLoginTopInfoView?.setSubTitleStyle(context, 2, 20f)
        return view
    }

    override fun updateView() {
        super.updateView()
        // Subtitle shows the range from 45 days ago until today
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so one is added to show a one-based month.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val currentDate = String.format(resources.getString(R.string.login_unify_verify_order_time_format), year, month, day)
        // Calendar is lenient by default, so a day below one rolls back into earlier months. For
        // example, on 10 March of a non-leap year, 10 - 45 = -35 resolves to 24 January.
        calendar.set(Calendar.DAY_OF_MONTH, day - 45)
        val beginYear = calendar.get(Calendar.YEAR)
        val beginMonth = calendar.get(Calendar.MONTH) + 1
        val beginDay = calendar.get(Calendar.DAY_OF_MONTH)
        val beginTime = String.format(resources.getString(R.string.login_unify_verify_order_time_format), beginYear, beginMonth, beginDay)
        val subTitle = String.format(resources.getString(R.string.login_unify_verify_new_order_subtitle), beginTime, currentDate)
        setTopViewSubTitle(subTitle)

        if (orderOneTv != null){
            orderOneTv?.text = String.format(resources.getString(R.string.login_unify_verify_new_order_order_number), 1)
        }

        if (orderTwoTv != null){
            orderTwoTv?.text = String.format(resources.getString(R.string.login_unify_verify_new_order_order_number), 2)
        }

        // The help text is built only when the layout provides this view, which keeps the later !!
        // calls from failing.
        if (getOrderTv != null){
            val how_to_get_order = getOrderTv!!.resources.getString(R.string.login_unify_verify_new_order_how_to_get_order)
            val purposeStr = getOrderTv!!.resources.getString(R.string.login_unify_verify_new_order_explain_purpose)

            val spannableString = SpannableStringBuilder()
            spannableString.append(purposeStr)
            spannableString.append(how_to_get_order)
            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan
            // below.
            getOrderTv!!.movementMethod = LinkMovementMethod.getInstance()
            getOrderTv!!.highlightColor = Color.parseColor("#00000000")
            // The color and click spans cover only the appended help text. With a 10-character
            // purpose and an 8-character help text, the range is 10 to 18, so the purpose text
            // stays plain and cannot be clicked. EXCLUSIVE_EXCLUSIVE keeps text inserted at either
            // edge outside the span.
            spannableString.setSpan(
                    ForegroundColorSpan(BaseViewUtil.getThemeColor(activity as Context, R.attr.login_unify_color_basic_theme)),
                    purposeStr.length, how_to_get_order.length + purposeStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            val clickableSpan  = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    LoginWebUtil.showWebView(baseActivity as Activity, "https://help.example/p/order-guide", null, null, false)
                }

                // Link text is drawn without the default underline and keeps the theme color set
                // by the earlier span.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }
            spannableString.setSpan(clickableSpan,
                    purposeStr.length , how_to_get_order.length + purposeStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            getOrderTv!!.text = spannableString
        }
    }

    override fun initListener() {
        super.initListener()
        // Each edit re-evaluates whether the confirm button may be enabled.
        orderOneEt?.addTextChangedListener(object : LoginTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                setButtonEnable()
            }
        })

        orderTwoEt?.addTextChangedListener(object : LoginTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                // After showOrderError, the next edit to the second field hides the message and
                // restores the normal border. INVISIBLE keeps the message's space, so the layout
                // does not jump.
                if (orderTwoErrorTv?.visibility == View.VISIBLE) {
                    orderTwoErrorTv?.visibility = View.INVISIBLE
                    orderTwoBorderLl?.setBackgroundResource(R.drawable.login_unify_edit_layout_bg)
                }
                setButtonEnable()
            }
        })

        // A tracking event is sent first, then both raw field texts go to the presenter. Checking
        // is left to the presenter, which reports failures through showOrderError.
        mNextButton.setOnClickListener {
            LoginOmegaUtil("pub_login_confirm_ck").send()
            presenter.submitOrder(orderOneEt?.text.toString(), orderTwoEt?.text.toString())
        }
    }

    private fun setButtonEnable() {
        // The button is enabled only while both fields hold at least one character.
        mNextButton.isEnabled = orderOneEt?.text.toString().length > 0 && orderTwoEt?.text.toString().length > 0
    }

    override fun showOrderError(error: String) {
        // If the error view is missing, nothing is shown and the border is left unchanged.
        // Otherwise, the message appears and the second field's border switches to the error
        // background until the user edits that field again.
        orderTwoErrorTv?.let {
            it.visibility = View.VISIBLE
            it.text = error
            orderTwoBorderLl?.setBackgroundResource(R.drawable.login_unify_edit_error_layout_bg)
        }

    }

    /**
     * The login flow identifies this screen by this state.
     */
    override fun getNowState(): LoginState {
        return LoginState.STATE_MERCHANT_VERIFY
    }

    override fun getFragmentBgStyle(): FragmentBgStyle {
        return FragmentBgStyle.LOGIN_STYLE
    }
}
