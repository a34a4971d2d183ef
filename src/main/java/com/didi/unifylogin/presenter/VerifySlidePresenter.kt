/*
 * Runs a slider captcha through `HMVerifySDKWrapper`, then sends its result to the server. SDK
 * code 0 passes `randstr` and `ticket` to `verifySlideRes`. Code 2 only hides loading, and any
 * other code switches to `LoginState.STATE_CAPTCHA`. `verifySlideRes` posts the slider data with
 * the RSA-encrypted cell and scene number from `messenger`. Server `errno` 0 moves to
 * `messenger.nextState`. `errno` 41055 starts `toSlide` again with a fresh `SlideCodeUtil` param,
 * so this repeats as long as the server keeps returning 41055.
 */
package com.didi.unifylogin.presenter

import android.content.Context

import com.didi.unifylogin.base.model.LoginModel
import com.didi.unifylogin.base.net.pojo.request.VerifySlideParam
import com.didi.unifylogin.base.net.pojo.response.BaseResponse
import com.didi.unifylogin.base.presenter.LoginBasePresenter
import com.didi.unifylogin.base.view.ability.ILoginBaseFragment
import com.didi.unifylogin.presenter.ability.IVerifySlidePresenter
import com.didi.unifylogin.utils.LoginLog
import com.didi.unifylogin.utils.LoginState
import com.didi.unifylogin.utils.RsaEncryptUtil
import com.didi.unifylogin.utils.SlideCodeUtil
import com.didi.unifylogin.utils.simplifycode.LoginServiceCallback
import com.didichuxing.dfbasesdk.hmverify.HMVerifySDKWrapper
import com.didichuxing.security.hmverify.slider.HMSliderVerifyCallback
import com.didichuxing.security.hmverify.slider.HMSliderVerifyData
import com.didichuxing.security.hmverify.slider.HMSliderVerifyParam

class VerifySlidePresenter(view: ILoginBaseFragment, context: Context) :
    LoginBasePresenter<ILoginBaseFragment>(view, context), IVerifySlidePresenter {

    override fun toSlide(param: HMSliderVerifyParam) {
        HMVerifySDKWrapper.verify(param, object : HMSliderVerifyCallback {
            override fun onData(data: HMSliderVerifyData) {
                // All four fields returned by the SDK are written to the login log before
                // branching.
                LoginLog.write(TAG, StringBuilder().append("HMSliderVerifyData: {")
                    .append(" code:").append(data.code)
                    .append(", message:").append(data.message)
                    .append(", ticket:").append(data.ticket)
                    .append(", randstr:").append(data.randstr)
                    .append(" }").toString())
                // Each `do { } while (false)` body runs exactly once, so these branches act as
                // plain blocks.
                when (data.code) {
                    0 -> do { // 拿到验证数据
                        verifySlideRes(data.randstr, data.ticket)
                    } while (false)
                    2 -> do {
                        view.hideLoading()
                    } while (false)
                    else -> transform(LoginState.STATE_CAPTCHA)
                }
            }
        })
    }


    override fun verifySlideRes(randStr: String, ticket: String) {
        // The cell is always encrypted here, with no check of `LoginPreferredConfig`.
        val param = VerifySlideParam(context, messenger.sceneNum)
            .setCellEncrypted(RsaEncryptUtil.getRSAData(context, messenger.cell))
            .setSliderRandStr(randStr)
            .setSliderTicket(ticket)

        LoginModel.getNet(context).verifySlider(param, object : LoginServiceCallback<BaseResponse>(view) {
            override fun handleResponse(response: BaseResponse?): Boolean {
                // A null response returns false without reading `errno`.
                if (response== null) {
                    return false;
                }
                when(response.errno){
                    0 -> {
                        transform(messenger.nextState)
                        return true
                    }
                    41055 -> {
                        toSlide(SlideCodeUtil.getVerifyParam(context))
                        return true
                    }
                }
                // Every `errno` other than 0 or 41055 falls through to false.
                return false
            }
        })
    }
}
