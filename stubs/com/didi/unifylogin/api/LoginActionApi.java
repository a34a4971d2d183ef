package com.didi.unifylogin.api;

import android.content.Context;

import com.didi.unifylogin.listener.LoginListeners;

/**
 * Stand-in (stubs/, see README) for the login SDK's actions: they open the plain screens of
 * SimpleLoginActivity. Signing out clears the store.
 */
public class LoginActionApi implements ILoginActionApi {

    private static LoginListeners.SetCellListener sSetCellListener;
    private static LoginListeners.ModifyPasswordListener sModifyPasswordListener;

    @Override
    public void go2Login(Context context) {
        SimpleLoginActivity.start(context, SimpleLoginActivity.SCENE_LOGIN);
    }

    @Override
    public void loginOut(Context context) {
        LoginStoreApi.signOut(context.getApplicationContext());
    }

    @Override
    public void go2ChangePhone(Context context, LoginListeners.SetCellListener listener) {
        synchronized (LoginActionApi.class) {
            sSetCellListener = listener;
        }
        SimpleLoginActivity.start(context, SimpleLoginActivity.SCENE_SET_PHONE);
    }

    @Override
    public void go2ModifyPassword(Context context, LoginListeners.ModifyPasswordListener listener) {
        synchronized (LoginActionApi.class) {
            sModifyPasswordListener = listener;
        }
        SimpleLoginActivity.start(context, SimpleLoginActivity.SCENE_MODIFY_PASSWORD);
    }

    /** The listener of the last go2ChangePhone, handed out once. */
    static synchronized LoginListeners.SetCellListener takeSetCellListener() {
        LoginListeners.SetCellListener listener = sSetCellListener;
        sSetCellListener = null;
        return listener;
    }

    /** The listener of the last go2ModifyPassword, handed out once. */
    static synchronized LoginListeners.ModifyPasswordListener takeModifyPasswordListener() {
        LoginListeners.ModifyPasswordListener listener = sModifyPasswordListener;
        sModifyPasswordListener = null;
        return listener;
    }
}
