/*
 * Callback interfaces plus two nullable slots held in the companion and shared process-wide.
 * Assigning a listener replaces the previous one, and LawDialogCallback has no slot.
 */
package com.didi.unifylogin.callback

class CallbackManager {

    interface LoginTypeCallback {
        fun onSuccess()
    }

    interface VerifyIdentityCallback {
        //验证身份成功
        fun onSuccess()
    }

    interface LawDialogCallback {
        //同意协议
        fun onAgree()
    }

    companion object {

        //登录类型回调
        var loginTypeCallback: LoginTypeCallback? = null

        //回调方法，用于回传验证身份后的操作
        var verifyIdentityCallback: VerifyIdentityCallback? = null

    }

}
