/*
 * Sends two order numbers the user entered to the server as a verification step. The phone number,
 * held in `messenger`, is sent with the request. Before any request, spaces are stripped from both
 * entries, and matching entries are rejected locally. The request carries the scene number and the
 * cell, RSA-encrypted or plain depending on `LoginPreferredConfig`. A zero `errno` shows a success
 * message and moves to `messenger.nextState` two seconds later.
 */
package com.didi.unifylogin.presenter

import android.content.Context

import com.didi.one.unifylogin.login.R
import com.didi.sdk.util.UiThreadHandler
import com.didi.unifylogin.api.LoginPreferredConfig
import com.didi.unifylogin.base.model.LoginModel
import com.didi.unifylogin.base.net.pojo.request.VerifyOrderParam
import com.didi.unifylogin.base.net.pojo.response.BaseResponse
import com.didi.unifylogin.base.presenter.LoginBasePresenter
import com.didi.unifylogin.presenter.ability.IVerifyOrderPresenter
import com.didi.unifylogin.utils.LoginOmegaUtil
import com.didi.unifylogin.utils.RsaEncryptUtil
import com.didi.unifylogin.utils.simplifycode.LoginServiceCallback
import com.didi.unifylogin.view.ability.IVerifyOrderView
import com.google.gson.JsonArray

class VerifyOrderPresenter(
    view: IVerifyOrderView,
    context: Context
) : LoginBasePresenter<IVerifyOrderView>(view, context), IVerifyOrderPresenter {

    /**
     * 提交订单号到服务器校验
     */
    override fun submitOrder(orderOne: String, orderTwo: String) {
        var firstOrder = orderOne
        var secondOrder = orderTwo
        // `replace` removes every space, not just leading or trailing ones, so "12 34" and "1234"
        // both become "1234" and count as the same order.
        firstOrder = firstOrder.replace(" ", "")
        secondOrder = secondOrder.replace(" ", "")
        // Identical entries show the repeat error and return before the loading indicator or any
        // network call.
        if (firstOrder == secondOrder) {
            view.showOrderError(context.getString(R.string.login_unify_verify_new_order_repeat_error))
            return
        }

        view.showLoading(context.getString(R.string.login_unify_code_verifying))
        val param = VerifyOrderParam(context, messenger.sceneNum)
        // Only one of the two cell fields is filled, chosen by the config flag.
        if (LoginPreferredConfig.isSensitiveInfoEncrypt()) {
            param.setCellEncrypted(RsaEncryptUtil.getRSAData(context, messenger.cell))
        } else {
            param.setCell(messenger.cell)
        }
        // The list keeps argument order: the stripped orderOne first, then orderTwo.
        val array = JsonArray(2)
        array.add(firstOrder)
        array.add(secondOrder)
        param.setOrderList(array)
        LoginModel.getNet(context).verifyOrder(
            param,
            object : LoginServiceCallback<BaseResponse>(view) {
                override fun handleResponse(response: BaseResponse): Boolean {
                    LoginOmegaUtil("pub_verify_merchant_result_sw").add("error", response.error).send()
                    // Only `errno` 0 returns true; any other value returns false back to
                    // `LoginServiceCallback`.
                    if (response.errno == 0) {
                        view.showShortCompleted(context.getString(R.string.login_unify_verify_success))
                        //延迟两秒后进入下一状态
                        UiThreadHandler.postDelayed({
                            transform(messenger.nextState)
                        }, 2000)
                        return true
                    }
                    return false
                }
            })
    }
}
