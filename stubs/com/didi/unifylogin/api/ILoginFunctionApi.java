package com.didi.unifylogin.api;

import com.didi.unifylogin.listener.LoginListeners;

/** Stand-in (stubs/, see README) for the login SDK: login listeners. */
public interface ILoginFunctionApi {

    void addLoginListener(LoginListeners.LoginListener listener);

    void removeLoginListener(LoginListeners.LoginListener listener);
}
