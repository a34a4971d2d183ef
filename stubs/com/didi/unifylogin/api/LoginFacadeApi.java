package com.didi.unifylogin.api;

import android.app.Application;
import android.content.Context;

import com.didioil.biz_core.utils.UIUtils;

/**
 * Stand-in (stubs/, see README) for the login SDK: keeps the application and the app's init
 * parameters. Before init the store still works, on the app that UIUtils holds.
 */
public class LoginFacadeApi implements ILoginFacade {

    private static volatile Context sContext;
    private static volatile LoginInitParam sParam;

    @Override
    public void init(Application application, LoginInitParam param) {
        sContext = application.getApplicationContext();
        sParam = param;
    }

    public static Context context() {
        return sContext != null ? sContext : UIUtils.getApp();
    }

    /** The app's init parameters; null before init. */
    public static LoginInitParam param() {
        return sParam;
    }
}
