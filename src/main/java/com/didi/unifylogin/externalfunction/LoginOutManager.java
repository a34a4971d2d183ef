/*
 * Signs the current user out and then refreshes the list of available login types. If a login is
 * active, it sends an asynchronous sign-off request carrying the stored token and the reason, and
 * sends a logout event. It then calls the store's logout cleanup, notifies both kinds of
 * registered logout listeners, and requests the login types again. The local cleanup and the
 * listener calls do not wait for the server's sign-off answer.
 */
package com.didi.unifylogin.externalfunction;

import android.content.Context;

import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.request.LoginTypeParam;
import com.didi.unifylogin.base.net.pojo.request.SignOffParam;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.net.pojo.response.LoginTypeResponse;
import com.didi.unifylogin.listener.ListenerManager;
import com.didi.unifylogin.listener.LoginListeners;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginLog;
import com.didi.unifylogin.utils.LoginOmegaUtil;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

/**
 * 统一退出登录的类
 */
public class LoginOutManager {

    private static final String TAG = "LoginOutManager";

    /**
     * The default reason reaches only the intact listeners and the log.
     */
    public void loginOut(Context context) {
        // 被其他手机登陆了 or 退出登陆
        loginOut(context, "kickOffbyOther");
    }

    public void loginOut(Context context, String reason) {
        if (!OneLoginFacade.getStore().isLoginNow()) {
            // 此时没有登陆, 直接退出
            LoginLog.write("loginOut but cur is not login");
            return;
        }

        // The ticket is read here, before loginOutClean runs below, so the request carries the
        // session being ended.
        SignOffParam param = new SignOffParam(context, LoginScene.SCENE_LOGINOUT.getSceneNum())
                .setTicket(LoginStore.getInstance().getToken())
                .setSignOutReason(reason);

        // The sign-off outcome never changes the steps that follow; both callbacks only log.
        LoginModel.getNet(context).signOff(param, new RpcService.Callback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                LoginLog.write("loginOut respone " + baseResponse.errno);
            }

            @Override
            public void onFailure(IOException exception) {
                LoginLog.write("loginOut failure: " + exception.getMessage());
            }
        });

        new LoginOmegaUtil("pub_pas_login_log_out_sw").send();

        LoginStore.getInstance().loginOutClean();

        for (LoginListeners.LoginOutListener listener : ListenerManager.getLoginOutListeners()) {
            listener.onSuccess();
        }

        // Unlike the plain listeners above, these also receive the reason string.
        for (LoginListeners.IntactLoginOutListener listener : ListenerManager.getIntactLoginOutListeners()) {
            listener.onSuccess(reason);
        }

        LoginLog.writeWithStackTrace(TAG, "loginOut , reason is : " + reason);

        getLoginType(context);
    }

    /**
     * A null response is ignored, and a nonzero errno is only logged. In either case the
     * previously stored login types stay unchanged.
     */
    private void getLoginType(Context context) {
        LoginTypeParam loginTypeParam = new LoginTypeParam(context);
        LoginModel.getNet(context).getLoginType(loginTypeParam, new RpcService.Callback<LoginTypeResponse>() {
            @Override
            public void onSuccess(LoginTypeResponse loginTypeResponse) {
                if (loginTypeResponse == null) {
                    return;
                }
                if (loginTypeResponse.errno != 0) {
                    LoginLog.write(TAG, "loginOut - getLoginType response " + loginTypeResponse.errno);
                } else {
                    LoginLog.write(TAG, "loginOut - getLoginType success " + loginTypeResponse.errno);
                    // Only errno 0 replaces the stored types and records the server-given request
                    // time.
                    LoginStore.getInstance().setAvailableLoginType(loginTypeResponse.getLoginTypeList());
                    LoginStore.getInstance().setLoginTypeRequestTime(loginTypeResponse.getTime());
                }
            }

            @Override
            public void onFailure(IOException exception) {
                LoginLog.write(TAG, "loginOut - getLoginType failure " + exception.getMessage());
            }
        });
    }
}
