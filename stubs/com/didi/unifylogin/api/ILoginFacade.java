package com.didi.unifylogin.api;

import android.app.Application;

/** Stand-in (stubs/, see README) for the login SDK: starts the SDK. */
public interface ILoginFacade {

    void init(Application application, LoginInitParam param);
}
