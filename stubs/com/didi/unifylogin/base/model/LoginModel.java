package com.didi.unifylogin.base.model;

import android.content.Context;

import com.didi.unifylogin.base.net.LoginNet;

/** Stand-in (stubs/, see README) for the login SDK: the sign-in service's calls. */
public final class LoginModel {

    private LoginModel() {
    }

    public static LoginNet getNet(Context context) {
        return LoginNet.getInstance(context);
    }
}
