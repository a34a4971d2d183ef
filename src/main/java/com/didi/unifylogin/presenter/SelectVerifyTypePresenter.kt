/*
 * Drives the screen where a user picks how to verify their identity during login, retrieval or
 * multi-factor flows. The view asks for the available types through getVerifyTypes or
 * getCommonVerifyTypes, then passes the chosen entry back to toVerify, which either moves to
 * another login state or runs face, bank-card, order or code checks. State is shared through
 * messenger and LoginStore: face success stores the session id, and toCommonVerify later sends
 * that id together with the verify type saved by toVerify. Network results land in
 * LoginServiceCallback subclasses that update the view or finish the flow.
 */
package com.didi.unifylogin.presenter

import android.app.Activity
import android.content.Context
import android.view.View

import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.api.LoginPreferredConfig
import com.didi.unifylogin.base.manager.LoginFragmentManager
import com.didi.unifylogin.base.model.LoginModel
import com.didi.unifylogin.base.net.LoginScene
import com.didi.unifylogin.base.net.pojo.request.CommonVerifyParam
import com.didi.unifylogin.base.net.pojo.request.GetVerifyTypesParam
import com.didi.unifylogin.base.net.pojo.request.MfaCodeMtParam
import com.didi.unifylogin.base.net.pojo.response.BaseResponse
import com.didi.unifylogin.base.net.pojo.response.CodeMtResponse
import com.didi.unifylogin.base.net.pojo.response.GetVerifyTypesResponse
import com.didi.unifylogin.base.presenter.LoginBasePresenter
import com.didi.unifylogin.listener.ListenerManager
import com.didi.unifylogin.listener.LoginListeners
import com.didi.unifylogin.listener.pojo.FaceParam
import com.didi.unifylogin.presenter.ability.ISelectVerifyTypePresenter
import com.didi.unifylogin.store.LoginStore
import com.didi.unifylogin.utils.CertificationController
import com.didi.unifylogin.utils.LoginOmegaUtil
import com.didi.unifylogin.utils.LoginState
import com.didi.unifylogin.utils.RsaEncryptUtil
import com.didi.unifylogin.utils.simplifycode.LoginServiceCallback
import com.didi.unifylogin.view.ability.ISelectVerifyTypeView

class SelectVerifyTypePresenter(view: ISelectVerifyTypeView, context: Context) : LoginBasePresenter<ISelectVerifyTypeView>(view, context), ISelectVerifyTypePresenter {

    /**
     * Saves the type on messenger before dispatching, because toCommonVerify later reads it back.
     * Type 1 splits by scene: the retrieve scene checks identity and every other scene starts face
     * verification. Types 4 and 5 share the code path. Any other value does nothing and gives the
     * user no feedback.
     */
    override fun toVerify(data: GetVerifyTypesResponse.Data) {
        messenger.verifyType = data.type
        when (data.type) {
            1 -> if (messenger.scene == LoginScene.SCENE_RETRIEVE) {
                verifyIdentity()
            } else {
                verifyFace(data)
            }
            2 -> verifyBankCard()
            3 -> verifyOrder()
            4, 5 -> verifyCode()
            else -> {
            }
        }
    }

    override fun getVerifyTypes() {
        // The cell goes either RSA-encrypted or plain, never both, depending on the preferred
        // config; the ticket comes from the stored login token.
        val param = GetVerifyTypesParam(context, messenger.sceneNum)
        if (LoginPreferredConfig.isSensitiveInfoEncrypt()) {
            param.setCellEncrypted(RsaEncryptUtil.getRSAData(context, messenger.cell))
        } else {
            param.setCell(messenger.cell)
        }
        view.showLoading(null)
        param.setTicket(LoginStore.getInstance().token)
        LoginModel.getNet(context).getVerifyTypes(param, object : LoginServiceCallback<GetVerifyTypesResponse>(view) {
            override fun handleResponse(response: GetVerifyTypesResponse): Boolean {
                when (response.errno) {
                    0 -> {
                        // helpLink is only overwritten when the response carries a non-empty one,
                        // so an earlier value survives an empty link.
                        if (!response.helpLink.isNullOrEmpty()) {
                            messenger.helpLink = response.helpLink
                        }
                        // A null data list becomes an empty list, so on errno 0 the view is
                        // refreshed every time, even with nothing to show.
                        if (response.data != null) {
                            view.refreshTypes(response.data!!)
                        } else {
                            view.refreshTypes(emptyList())
                        }
                    }
                    // This errno shows a dialog that goes back when confirmed. The display event
                    // is sent right after the dialog is built, and the click event only when the
                    // button is pressed.
                    41009 -> {
                        view.showInfoDialog(context.getString(R.string.login_unify_verify_dialog_not_find_account_title),
                                context.getString(R.string.login_unify_verify_dialog_not_find_account_message),
                                context.getString(R.string.login_unify_verify_dialog_know_button),
                                View.OnClickListener {
                                    LoginOmegaUtil("pub_unable_retrieve_account_popup_ok_ck").send()
                                    view.goBack()
                                })
                        LoginOmegaUtil("pub_unable_retrieve_account_popup_sw").send()
                        return true
                    }
                    else -> return false
                }
                return true
            }
        })
    }

    /**
     * Builds the same request as getVerifyTypes plus the verify session id and MFA scene. Unlike
     * that method, errno 0 does not list types. It shows the server message and ends the flow with
     * RESULT_OK.
     */
    override fun getCommonVerifyTypes() {
        val param = GetVerifyTypesParam(context, messenger.sceneNum)
        if (LoginPreferredConfig.isSensitiveInfoEncrypt()) {
            param.setCellEncrypted(RsaEncryptUtil.getRSAData(context, messenger.cell))
        } else {
            param.setCell(messenger.cell)
        }
        param.setVerifySessionId(LoginStore.getInstance().verifySessionId)
        param.setMfaScene(messenger.mfaScene)
        view.showLoading(null)
        param.setTicket(LoginStore.getInstance().token)
        LoginModel.getNet(context).getCommonVerifyTypes(param, object : LoginServiceCallback<GetVerifyTypesResponse>(view) {
            override fun handleResponse(response: GetVerifyTypesResponse): Boolean {
                when (response.errno) {
                    0 -> {
                        view.showLongToast(response.error)
                        view.onFlowFinish(Activity.RESULT_OK)
                        return true
                    }
                    // This is the only branch that hands the whole response to the view, so the
                    // options can be shown again.
                    41096 -> {
                        view.refreshResponse(response)
                        return true
                    }
                    else -> {
                        // Every other errno cancels the whole flow before returning false.
                        view.onFlowFinish(Activity.RESULT_CANCELED)
                        return false
                    }
                }
            }
        })
    }

    /**
     * Sends the face session id that verifyFace stored in messenger.sessionId, so face success
     * must come first. The verify type goes as text, for example 1 becomes "1".
     */
    override fun toCommonVerify() {
        val param = CommonVerifyParam(context, messenger.sceneNum)
        param.verifySessionId = LoginStore.getInstance().verifySessionId
        param.mfaScene = messenger.mfaScene
        param.faceSessionId = messenger.sessionId
        param.verifyType = messenger.verifyType.toString()
        LoginModel.getNet(context).toCommonVerify(param, object : LoginServiceCallback<BaseResponse>(view) {
            override fun handleResponse(response: BaseResponse): Boolean {
                when (response.errno) {
                    0 -> {
                        view.showShortCompleted(R.string.login_unify_verify_success)
                        view.onFlowFinish(Activity.RESULT_OK)
                    }
                    else -> {
                        view.onFlowFinish(Activity.RESULT_CANCELED)
                        return false
                    }
                }
                return true
            }
        })
    }

    private fun verifyIdentity() {
        transform(LoginState.STATE_CHECK_IDENTITY)
    }

    /**
     * The multi-factor scene takes faceSessionId from the data and other scenes take sessionId;
     * the chosen id, access token and biz code are handed to the registered face listener.
     */
    private fun verifyFace(data: GetVerifyTypesResponse.Data) {
        val faceSessionId = if (messenger.scene == LoginScene.SCENE_MULTI_FACTOR) {
            data.faceSessionId
        } else {
            data.sessionId
        }
        val param = FaceParam()
        param.sessionId = faceSessionId
        param.accessToken = data.accessToken
        param.bizCode = data.bizCode
        ListenerManager.getFaceListener().callFaceListener(param, object : LoginListeners.FaceCallback {
            override fun onResult(result: Int) {
                LoginOmegaUtil("pub_change_phone_face_result_sw").send()
                if (result !in 0..9) { // 大于等于0且小于等于9表示为刷脸成功，这里取反
                    LoginOmegaUtil.trackEvent("tone_p_x_login_face_failtoast")
                    // Worked case: a result of 101 is outside 0..9, so it is tracked as a failure,
                    // then shows a timeout and fetches the types again. Any other failure, such as
                    // 10 or -1, only sends the tracking event and leaves the screen as it is.
                    if (result == 101) {
                        view.showError(R.string.login_unify_request_timeout)
                        if (messenger.scene == LoginScene.SCENE_MULTI_FACTOR) { // 多因子刷脸超时，重新请求验证类型接口
                            getCommonVerifyTypes()
                        } else {
                            getVerifyTypes()
                        }
                    }
                } else {
                    // The id is stored only on success, so toCommonVerify sends the id of the
                    // session that actually passed.
                    messenger.sessionId = faceSessionId
                    if (messenger.scene == LoginScene.SCENE_MULTI_FACTOR) {
                        toCommonVerify()
                    } else {
                        transform(LoginState.STATE_NEW_PHONE)
                    }
                }
            }
        })
    }

    /**
     * Requests a code with code type 0 inside the MFA session. On success the returned code type,
     * prompt and voice support flag are copied into messenger before moving from the view's
     * current state to the code state. Any failure cancels the flow.
     */
    private fun requestCodeMt() {
        val param = MfaCodeMtParam(context, messenger.sceneNum)
        param.codeType = 0
        param.verifySessionId = LoginStore.getInstance().verifySessionId
        param.mfaScene = messenger.mfaScene
        if (LoginPreferredConfig.isSensitiveInfoEncrypt()) {
            param.cellEncrypted = RsaEncryptUtil.getRSAData(context, messenger.cell)
        } else {
            param.cell = messenger.cell
        }
        view.showLoading(null)
        LoginModel.getNet(context).mfaCodeMt(param, object : LoginServiceCallback<CodeMtResponse>(view) {
            override fun handleResponse(response: CodeMtResponse): Boolean {
                when (response.errno) {
                    0 -> {
                        messenger.codeType = response.code_type
                        messenger.prompt = response.prompt
                        messenger.voiceSupport = response.voiceSupport
                        if (response.code_type == 0) { // code_type为0时提示短信验证码发送成功
                            view.showShortCompleted(R.string.login_unify_send_sms_code_success)
                        }
                        LoginFragmentManager.direcTransform(view.nowState, LoginState.STATE_CODE, view)
                    }
                    else -> {
                        view.onFlowFinish(Activity.RESULT_CANCELED)
                        return false
                    }
                }
                return true
            }
        })
    }

    /**
     * Hands the current activity and shared messenger to the four-elements certification check;
     * this presenter does not handle its result.
     */
    private fun verifyBankCard() {
        val activity = view.baseActivity as Activity
        CertificationController.checkFourElements(activity, messenger)
    }

    private fun verifyOrder() {
        transform(LoginState.STATE_MERCHANT_VERIFY)
    }

    /**
     * The multi-factor scene first asks the server for a code and only changes state if that
     * succeeds. Other scenes move straight to the code state without a request here.
     */
    private fun verifyCode() {
        if (messenger.scene == LoginScene.SCENE_MULTI_FACTOR) {
            requestCodeMt()
        } else {
            transform(LoginState.STATE_CODE)
        }
    }
}
