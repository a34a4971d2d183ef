/*
 * Keeps the cached list of available login types fresh, then continues the recommendation chain.
 * The validity flag in `LoginStore` is first cleared. If the list is missing or its stored request
 * time is an hour old or more, it is fetched again. Otherwise the flag is set back to true at
 * once. On a successful fetch, the list, the server time and the validity flag are stored, and the
 * login-type callback is notified. `nextStrategy` runs right after the request is issued, without
 * waiting for the response. So the next strategies can run while the flag is still false.
 */
package com.didi.unifylogin.strategy

import com.didi.unifylogin.base.model.LoginModel
import com.didi.unifylogin.base.net.pojo.request.LoginTypeParam
import com.didi.unifylogin.base.net.pojo.response.LoginTypeResponse
import com.didi.unifylogin.callback.CallbackManager
import com.didi.unifylogin.config.ConfigType
import com.didi.unifylogin.entrance.OneLoginActivity
import com.didi.unifylogin.store.LoginStore
import com.didi.unifylogin.utils.LoginLog
import com.didichuxing.foundation.rpc.RpcService

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

class IssuedRecommendStrategy : AbsRecommendStrategy {

    constructor(helper: LoginWayHelper) : super(helper)

    companion object {
        private const val TAG: String = "IssuedRecommendStrategy"
        // 60 * 60 * 1000 = 3,600,000 ms, one hour.
        private const val LOGIN_TYPE_EXPIRE_TIME : Long =  60 * 60 * 1000
    }

    override fun doStrategy() {
        //重置有效标志位
        LoginStore.getInstance().setAndSaveLoginTypeValidity(false);
        if (LoginStore.getInstance().availableLoginType == null || isTimeOut()) {
            //重新获取接口 逻辑放到这里
            val param = LoginTypeParam(activity.baseContext)
            LoginModel.getNet(activity.baseContext).getLoginType(param, object : RpcService.Callback<LoginTypeResponse?> {
                override fun onSuccess(response: LoginTypeResponse?) {
                        if (response == null) {
                            LoginLog.write(TAG, "response is null");
                        } else if (response.errno != 0) {
                            LoginLog.write(TAG, "expired and retry - getLoginType response " + response.errno);
                        } else {
                            LoginLog.write(TAG, "expired and retry - getLoginType success " + response.errno);
                            LoginStore.getInstance().availableLoginType = response.loginTypeList;

                            // This server time string is what `isTimeOut` parses on the next run.
                            LoginStore.getInstance().loginTypeRequestTime = response.time;
                            //设置为有效
                            LoginStore.getInstance().setAndSaveLoginTypeValidity(true);
                            // The callback fires only on a successful fetch, and is skipped when
                            // none is registered.
                            CallbackManager.loginTypeCallback?.onSuccess();
                        }
                    }

                override fun onFailure(e: IOException?) {
                    // Failures are only logged: no retry, and the flag stays false.
                    LoginLog.write(TAG, "expired and retry - getLoginType failure " + e?.message)
                }
            })
        } else {
            LoginStore.getInstance().setAndSaveLoginTypeValidity(true);
        }
        // Called on both branches, before any network response arrives.
        nextStrategy()
    }

    override fun nextStrategy() {
        // Only the `TREATMENT` value of the half-screen config leads to
        // `HalfScreenRecommendStrategy`; any other value goes to `NewUserRecommendStrategy`.
        if (OneLoginActivity.isHalfScreenLogin() == ConfigType.TREATMENT) {
            HalfScreenRecommendStrategy(helper).doStrategy()
        } else {
            NewUserRecommendStrategy(helper).doStrategy()
        }
    }

    private fun isTimeOut(): Boolean {
        //判断是否过期
        if (LoginStore.getInstance().loginTypeRequestTime.isNullOrEmpty().not()) {
            val currentTime = System.currentTimeMillis()
            // Parsing uses the device's default locale and time zone.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // If the parsed time is 3,600,000 ms or more before now, the `>=` check reports timed
            // out; at 3,599,999 ms it does not.
            val serverDate = formatter.parse(LoginStore.getInstance().loginTypeRequestTime)
            //验证是否过期
            return currentTime- serverDate.time >= LOGIN_TYPE_EXPIRE_TIME;
        }
        return true;
    }
}
