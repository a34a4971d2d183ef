package com.didi.unifylogin.api;

import com.didi.unifylogin.listener.LoginListeners;

/** Stand-in (stubs/, see README) for the login SDK: what the app hands to OneLoginFacade.init. */
public class LoginInitParam {

    public final int appId;

    public LoginListeners.NetModeListener netModeListener;

    public LoginListeners.WebViewListener webViewListener;

    public LoginInitParam(int appId) {
        this.appId = appId;
    }
}
