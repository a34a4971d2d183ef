/*
 * Reuses the one-key login screen to bind a phone to a third-party account, keeping the parent's
 * views and flow. After the parent's updateView, it rewrites the texts and visibility. It also
 * marks the messenger as needing a bind and sets the third-party one-bind scene, so later steps
 * run under that scene. Both click handlers are set after super.initListener, and since
 * setOnClickListener keeps only the last listener, they replace the parent's.
 */
package com.didi.unifylogin.view

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.base.net.LoginScene
import com.didi.unifylogin.utils.LangLoginUtil
import com.didi.unifylogin.utils.LoginLog
import com.didi.unifylogin.utils.LoginOmegaUtil
import com.didi.unifylogin.utils.LoginState

/**
 *  说明：一键绑定
 */
class OneKeyBindFragment : OneKeyLoginFragment() {

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return super.initView(inflater, container)
    }

    override fun updateView() {
        super.updateView()
        // Every change here runs after super.updateView, so it overrides what the parent set on
        // the same views.
        mLoginTopInfoView.setLogoShow(false)
        mLoginTopInfoView.setTitle(LangLoginUtil.getString(context, R.string.login_unify_one_key_bind_title))
        mLoginTopInfoView.setSubTitleStyle(context, 3, 30f)
        mLoginTopInfoView.setSubTitle(LangLoginUtil.getString(context, R.string.login_unify_one_key_bind_subtitle))
        mNewOtherWayLayout?.visibility = View.VISIBLE
        mLoginWithProblemText.visibility = View.GONE
        mNewPhoneWay.text = LangLoginUtil.getString(context, R.string.login_unify_one_key_bind_other_phone)
        mNextButton.btnText = LangLoginUtil.getString(context, R.string.login_unify_one_key_bind_btn_text)
        messenger?.setNeedBind(true)
        messenger.setScene(LoginScene.SCENE_THIRD_ONE_BIND_LOGIN)
        LoginLog.write(TAG + "updateView")
    }

    override fun setOtherClause(textSpannedLaw: SpannableStringBuilder?) {
        // Discards whatever the caller built into the clause text before the parent's handling
        // runs on it.
        textSpannedLaw?.clear()
        super.setOtherClause(textSpannedLaw)
    }

    override fun initListener() {
        super.initListener()
        mNewPhoneWay.setOnClickListener {
            LoginOmegaUtil("pub_authorized_login_bind_othernumber_ck")
                    .add("social", messenger?.channel)
                    .send()
            // Sends this button to the bind-other-phone state instead of the parent's handling.
            presenter.transform(LoginState.STATE_BIND_THIRD_PHONE)
        }

        mNextButton.setOnClickListener {
            LoginOmegaUtil("pub_authorized_login_oauth_ck")
                    .add("policy_state", if (isAgreeLaw()) "1" else "0")
                    .add("social", messenger?.channel)
                    .send()

            presenter.nextOperate()
        }
    }

    override fun getNowState(): LoginState = LoginState.STATE_THIRD_ONE_KEY_BIND

}
