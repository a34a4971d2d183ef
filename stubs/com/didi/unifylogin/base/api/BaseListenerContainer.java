package com.didi.unifylogin.base.api;

import com.didi.unifylogin.api.LoginFacadeApi;
import com.didi.unifylogin.api.LoginInitParam;
import com.didi.unifylogin.listener.LoginListeners;

/** Stand-in (stubs/, see README) for the login SDK: what every request carries, the screens' language and the app's id. */
public final class BaseListenerContainer {

    private static final LoginListeners.NetParamListener NET_PARAMS = new LoginListeners.NetParamListener() {
        @Override
        public String getLanguage() {
            return "zh-CN";
        }

        @Override
        public int getAppId() {
            LoginInitParam param = LoginFacadeApi.param();
            return param == null ? 0 : param.appId;
        }
    };

    private BaseListenerContainer() {
    }

    public static LoginListeners.NetParamListener getNetParamListener() {
        return NET_PARAMS;
    }
}
