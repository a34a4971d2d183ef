/*
 * Shows the identity-number step. updateView takes the entry of type 1 from LoginStore's verify
 * info to set the title and configure the code input, then opens the keyboard on its first cell.
 * When the input reports complete, the code goes to VerifyPersonInfoPresenter.verify with type 1.
 * A rejected code comes back through codeError, which clears the cells for a new try.
 * Configuration changes recompute the input width.
 */
package com.didi.unifylogin.view

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.base.net.pojo.response.GetVerifyInfoResponse
import com.didi.unifylogin.base.view.AbsLoginBaseFragment
import com.didi.unifylogin.base.view.FragmentBgStyle
import com.didi.unifylogin.presenter.VerifyPersonInfoPresenter
import com.didi.unifylogin.store.LoginStore
import com.didi.unifylogin.utils.LoginDisplayMetrics
import com.didi.unifylogin.utils.LoginLog
import com.didi.unifylogin.utils.LoginOmegaUtil
import com.didi.unifylogin.utils.LoginState
import com.didi.unifylogin.utils.customview.CodeInputView
import com.didi.unifylogin.utils.customview.LoginTopInfoView
import com.didi.unifylogin.view.ability.IVerifyPersonInfoView

/**
 *  身份证校验
 */
class MultiIdentityFragment : AbsLoginBaseFragment<VerifyPersonInfoPresenter>(), IVerifyPersonInfoView {

    /**
     * Stays null if the list has no type 1 entry; the title, input setup and exposure event are
     * then all skipped.
     */
    private var data: GetVerifyInfoResponse.VerifyCommentBean? = null

    private var topView: LoginTopInfoView? = null
    private var codeInputView: CodeInputView? = null

    override fun updateView() {
        super.updateView()
        // 数据下发
        val verifyCommentBeanList: List<GetVerifyInfoResponse.VerifyCommentBean> =
                LoginStore.getInstance().verifyInfoResponse.list
        // forEach has no early exit, so with several type 1 entries the last one is kept.
        verifyCommentBeanList.forEach { verifyCommentBean ->
            if (verifyCommentBean.type == 1) {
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
            codeInputView?.apply {
                setInputType(3)
                // The allowed characters come from a string resource, so the accepted set can
                // differ by locale.
                setDigits(getString(R.string.login_unify_str_verification_digits))
            }
            LoginOmegaUtil("pub_passport_mfa_name_sw").send()
        }
        LoginLog.write(TAG + "updateView")
        // Runs even when data is null, so the keyboard opens on cell 0 either way.
        showKeyBoardDelay(codeInputView?.getCodeView(0), false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // screenWidthDp times density gives pixels before adapting; for example, 360 dp at density
        // 3.0 gives 1080 px passed to getAdaptWidth.
        val width = LoginDisplayMetrics.getAdaptWidth(context, (newConfig.screenWidthDp * LoginDisplayMetrics.getDensity(context)).toInt())
        codeInputView?.updateView(width)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup): View {
        val ret = inflater.inflate(R.layout.login_unify_fragment_verify_idcard, container, false)
        topView = ret.findViewById(R.id.cod_top_info_view)
        codeInputView = ret.findViewById(R.id.login_unify_code_input)
        return ret
    }

    override fun initListener() {
        codeInputView?.setInputCompleteListener(object : CodeInputView.InputCompleteListener {
            override fun onInputComplete(code: String?) {
                // Called by the input view once every cell is filled; the listener signature
                // allows a null code.
                presenter.verify(code, 1)
            }
        })
    }

    override fun codeError() {
        codeInputView?.clearCode()
    }

    override fun getFragmentBgStyle(): FragmentBgStyle {
        return FragmentBgStyle.LOGIN_STYLE
    }

    override fun getNowState(): LoginState {
        return LoginState.STATE_MULTI_IDENTITY
    }

    override fun bindPresenter(): VerifyPersonInfoPresenter {
        return VerifyPersonInfoPresenter(this, context)
    }
}
