/*
 * Wraps the OneLoginFacade login SDK in a shared singleton. init configures the SDK: it maps the
 * app's server mode to a login environment, routes SDK web pages through RouteUtil, and sets fixed
 * login-page text and options. login opens the login page and registers a listener that reports a
 * single outcome to a LoginCallback. On success, that listener also saves privacy state, switches
 * the security user mode, broadcasts ACTION_ACCOUNT_LOGIN locally, and for new users posts device
 * info through LoginService. The remaining methods read uid, phone and token from the SDK store,
 * or log out and bring MainActivity back.
 */
package com.weltetor.epower.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.sdk.util.SingletonHolder;
import com.didi.sdk.util.SystemUtil;
import com.didi.security.wireless.adapter.SecurityWrapper;
import com.didi.thanos.cf.RouteUtil;
import com.didi.unifylogin.api.LoginConfigApi;
import com.didi.unifylogin.api.LoginInitParam;
import com.didi.unifylogin.api.LoginTextAdapter;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.base.net.LoginEnvironment;
import com.didi.unifylogin.listener.LoginListeners;
import com.didichuxing.foundation.rpc.RpcService;
import com.didioil.biz_core.utils.UIUtils;
import com.weltetor.epower.EnvSet;
import com.weltetor.epower.R;
import com.weltetor.epower.net.ApiUrlFactory;
import com.weltetor.epower.net.HttpServiceFactory;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.LocalLauncherActivity;
import com.weltetor.epower.utils.PrivacyUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginController {

    /**
     * Local broadcast action sent after a successful login, so that other components can refresh
     * their state.
     */
    public static final String ACTION_ACCOUNT_LOGIN = "ACTION_ACCOUNT_LOGIN";

    private LoginController() {
    }

    public static LoginController getInstance() {
        return SingletonHolder.getInstance(LoginController.class);
    }

    public void init(Application application) {
        LoginInitParam loginInitParam = new LoginInitParam(120717);

        // 网络环境监听器
        loginInitParam.netModeListener = () -> {
            int serverMode = EnvSet.getInstance().getServerMode();
            // Server mode 2 gives PRE_RELEASE, and 3 and 4 both give DEBUG; any other value,
            // including unknown ones, falls back to RELEASE.
            switch (serverMode) {
                case 2:
                    return LoginEnvironment.PRE_RELEASE;
                case 3:
                    return LoginEnvironment.DEBUG;
                case 4:
                    return LoginEnvironment.DEBUG;
                default:
                    return LoginEnvironment.RELEASE;
            }
        };

        // Web pages requested by the login SDK are opened through RouteUtil; if the model carries
        // no Activity, the request is dropped without any feedback.
        loginInitParam.webViewListener = webViewModel -> {
            Activity activity = webViewModel.getActivity();
            if (activity != null) {
                RouteUtil.jump(activity, webViewModel.getUrl());
            }
        };

        // 登录模块初始化
        OneLoginFacade.init(application, loginInitParam);
        // The new and old home subtitles return the same text, and the logo on the login home page
        // is the app's ic_logo mipmap.
        LoginConfigApi.setTextAdapter(new LoginTextAdapter() {
            @Override
            public String getHomeNewSubTitle(Context context) {
                return "站点经营，尽在掌握";
            }

            @Override
            public String getHomeOldSubTitle(Context context) {
                return "站点经营，尽在掌握";
            }

            @Override
            public int getHomeLogoResId(Context context) {
                return R.mipmap.ic_logo;
            }
        });
        // Hides the login-problem entry, then sets the privacy clause text and URL, enables login
        // by code, sets setIsLawCbUseCache to false and turns on password encryption.
        LoginConfigApi.setShowLoginWithProblem(false);
        OneLoginFacade.getConfigApi().setLawClauseConfig(R.string.login_privacy_allow, LocalLauncherActivity.FIX_LOGIN_URL, "50005446");
        OneLoginFacade.getConfigApi().setOptLoginByCode(true);
        OneLoginFacade.getConfigApi().setIsLawCbUseCache(false);
        OneLoginFacade.getConfigApi().setIsPasswordEncrypt(true);
    }

    public boolean isLoginNow() {
        return OneLoginFacade.getStore().isLoginNow();
    }

    /**
     * Opens the SDK login page, then adds a listener that removes itself after either success or
     * cancel, so each call reports at most one outcome; callback may be null.
     */
    public void login(Context context, final LoginCallback callback) {
        LoginListeners.LoginListener loginListener = new LoginListeners.LoginListener() {
            @Override
            public void onSuccess(Activity activity, String uid) {
                if (callback != null) {
                    callback.onLoginSuccess();
                }

                // The new-user check runs after the caller has been notified, and the upload does
                // not block the remaining steps.
                if (OneLoginFacade.getStore().isNewUser()) {
                    uploadNewUserInfo();
                }
                PrivacyUtils.saveState(1);
                SecurityWrapper.setUserMode(UIUtils.getApp(), SecurityWrapper.uMode.COM);
                // The broadcast goes through the context that was passed to login, so it reaches
                // receivers registered on the LocalBroadcastManager for that context.
                Intent intent = new Intent(ACTION_ACCOUNT_LOGIN);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // Self-removal stops listeners from piling up across repeated login calls;
                // otherwise an old callback would fire again on later logins.
                OneLoginFacade.getFunction().removeLoginListener(this);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onLoginFailed();
                }
                OneLoginFacade.getFunction().removeLoginListener(this);
            }
        };
        OneLoginFacade.getAction().go2Login(context);
        OneLoginFacade.getFunction().addLoginListener(loginListener);
    }

    public void logout(Context context) {
        // After the SDK logout, MainActivity is started with SINGLE_TOP, so an instance already on
        // top is reused instead of stacking a copy.
        OneLoginFacade.getAction().loginOut(context);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public String getUid() {
        return OneLoginFacade.getStore().getUid();
    }

    public String getPhone() {
        return OneLoginFacade.getStore().getPhone();
    }

    public String getTicket() {
        // The ticket is the SDK store's token under another name.
        return OneLoginFacade.getStore().getToken();
    }

    // 新用户登录后上报设备与用户信息
    private void uploadNewUserInfo() {
        // The JSON body carries the fixed os_type "android", the IMEI from SystemUtil and the
        // current uid.
        Map<String, Object> params = new HashMap<>();
        params.put("os_type", "android");
        params.put("imei", SystemUtil.getIMEI());
        params.put("uid", getUid());
        // A LoginService is built against ApiUrlFactory.getSlsDomain() on each call, and both
        // callbacks are empty, so any result or failure is ignored.
        HttpServiceFactory.getService(LoginService.class, ApiUrlFactory.getSlsDomain()).uploadUserInfo(params, new RpcService.Callback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }
}
