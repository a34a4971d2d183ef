/*
 * Runs the code screen of a multi-factor check. requestSms asks the server to send a code to the
 * messenger's cell. nextOperate then submits the code the user typed, and its result ends the flow
 * with an activity result or keeps the screen open for a retry. Both requests carry the verify
 * session id from LoginStore and the messenger's mfa scene, so those must be set before either
 * runs. A successful send updates the shared messenger, which later screens read.
 */
package com.didi.unifylogin.presenter

import android.app.Activity
import android.content.Context

import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.api.LoginPreferredConfig
import com.didi.unifylogin.base.model.LoginModel
import com.didi.unifylogin.base.net.pojo.request.CommonVerifyParam
import com.didi.unifylogin.base.net.pojo.request.MfaCodeMtParam
import com.didi.unifylogin.base.net.pojo.response.BaseResponse
import com.didi.unifylogin.base.net.pojo.response.CodeMtResponse
import com.didi.unifylogin.store.LoginStore
import com.didi.unifylogin.utils.LoginOmegaUtil
import com.didi.unifylogin.utils.RsaEncryptUtil
import com.didi.unifylogin.utils.simplifycode.LoginServiceCallback
import com.didi.unifylogin.view.ability.IVerifyCodeView

class MultiFactorPresenter(view: IVerifyCodeView, context: Context) : BaseCodePresenter(view, context) {

    override fun nextOperate() {
        view.showLoading(context.getString(R.string.login_unify_code_verifying))
        // The typed code is kept on the messenger as well as placed in the request.
        messenger.code = view.getCode()
        val req = CommonVerifyParam(context, messenger.getSceneNum())
        req.verifySessionId = LoginStore.getInstance().getVerifySessionId()
        req.verifyType = messenger.verifyType.toString()
        req.mfaScene = messenger.mfaScene
        req.code = view.getCode()
        LoginModel.getNet(context).toCommonVerify(req, object : LoginServiceCallback<BaseResponse>(view) {
            override fun handleResponse(response: BaseResponse): Boolean {
                LoginOmegaUtil("pub_passport_mfa_sms_result_sw").add("error", response.errno).send()
                // Errno 0 finishes with RESULT_OK. 41073 shows the server's message and marks the
                // code wrong, but leaves the flow open for another try. Any other errno finishes
                // with RESULT_CANCELED and returns false.
                when (response.errno) {
                    0 -> {
                        view.showShortCompleted(R.string.login_unify_verify_success)
                        view.onFlowFinish(Activity.RESULT_OK)
                        return true
                    }
                    41073 -> {
                        view.showShortCompleted(response.error)
                        view.showCodeError()
                        return true
                    }
                    else -> {
                        view.onFlowFinish(Activity.RESULT_CANCELED)
                        return false
                    }
                }
            }
        })
    }

    override fun requestSms(codeType: Int) {
        val req = MfaCodeMtParam(context, messenger.getSceneNum())
        // The requested code type is ignored; MFA always asks for type 0.
        req.codeType = 0
        req.verifySessionId = LoginStore.getInstance().getVerifySessionId()
        req.mfaScene = messenger.mfaScene
        // The cell goes in exactly one field: RSA-encrypted in cellEncrypted when the config asks
        // for it, otherwise as plain text in cell.
        if (LoginPreferredConfig.isSensitiveInfoEncrypt()) {
            req.cellEncrypted = RsaEncryptUtil.getRSAData(context, messenger.getCell())
        } else {
            req.cell = messenger.getCell()
        }
        LoginModel.getNet(context).mfaCodeMt(req, object : LoginServiceCallback<CodeMtResponse>(view) {
            override fun handleResponse(response: CodeMtResponse): Boolean {
                if (response.errno == 0) {
                    // The server's code type replaces the local one, because the request always
                    // asked for 0.
                    setCodeType(response.code_type)
                    messenger.prompt = response.prompt
                    messenger.voiceSupport = response.voiceSupport
                    view.resetCodeStatus()
                    view.showShortCompleted(R.string.login_unify_send_sms_code_success)
                    // The send time is stamped only after a successful send.
                    startGetSmsTime = System.currentTimeMillis()
                    return true
                } else {
                    // A failed send ends the whole flow instead of offering a resend.
                    view.onFlowFinish(Activity.RESULT_CANCELED)
                    return false
                }
            }
        })
    }

    override fun notReceiveCode() {
        // Makes no network call and only opens the dialog.
        view.showNoCodeDialog()
    }
}
