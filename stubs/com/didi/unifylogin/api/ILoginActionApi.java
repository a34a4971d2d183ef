package com.didi.unifylogin.api;

import android.content.Context;

import com.didi.unifylogin.listener.LoginListeners;

/** Stand-in (stubs/, see README) for the login SDK: the login actions. */
public interface ILoginActionApi {

    void go2Login(Context context);

    void loginOut(Context context);

    void go2ChangePhone(Context context, LoginListeners.SetCellListener listener);

    void go2ModifyPassword(Context context, LoginListeners.ModifyPasswordListener listener);
}
