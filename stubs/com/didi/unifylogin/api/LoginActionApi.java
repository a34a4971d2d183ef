package com.didi.unifylogin.api;

import android.content.Context;

import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.entrance.OneLoginActivity;
import com.didi.unifylogin.externalfunction.LoginOutManager;
import com.didi.unifylogin.listener.ListenerManager;
import com.didi.unifylogin.listener.LoginListeners;

/**
 * Stand-in (stubs/, see README) for the login SDK's actions: sign-in, phone change and password
 * change open their flows in OneLoginActivity; signing out is LoginOutManager's.
 */
public class LoginActionApi implements ILoginActionApi {

    @Override
    public void go2Login(Context context) {
        OneLoginActivity.start(context, LoginScene.SCENE_CODE_LOGIN);
    }

    @Override
    public void loginOut(Context context) {
        new LoginOutManager().loginOut(context);
    }

    @Override
    public void go2ChangePhone(Context context, LoginListeners.SetCellListener listener) {
        ListenerManager.setSetCellListener(listener);
        OneLoginActivity.start(context, LoginScene.SCENE_SET_PHONE);
    }

    @Override
    public void go2ModifyPassword(Context context, LoginListeners.ModifyPasswordListener listener) {
        ListenerManager.setModifyPasswordListener(listener);
        OneLoginActivity.start(context, LoginScene.SCENE_SET_PWD);
    }
}
