package com.didi.unifylogin.api;

import android.app.Application;

import com.didichuxing.foundation.spi.ServiceLoader;

/**
 * Stand-in (stubs/, see README) for the login SDK's facade. Its parts are the providers that the
 * app's ServiceRegistry lists for the ILogin* services, each made once.
 */
public final class OneLoginFacade {

    private static ILoginFacade sFacade;
    private static ILoginStoreApi sStore;
    private static ILoginActionApi sAction;
    private static ILoginFunctionApi sFunction;
    private static ILoginConfigApi sConfig;

    private OneLoginFacade() {
    }

    public static synchronized void init(Application application, LoginInitParam param) {
        if (sFacade == null) {
            sFacade = ServiceLoader.load(ILoginFacade.class).get();
        }
        sFacade.init(application, param);
    }

    public static synchronized ILoginStoreApi getStore() {
        if (sStore == null) {
            sStore = ServiceLoader.load(ILoginStoreApi.class).get();
        }
        return sStore;
    }

    public static synchronized ILoginActionApi getAction() {
        if (sAction == null) {
            sAction = ServiceLoader.load(ILoginActionApi.class).get();
        }
        return sAction;
    }

    public static synchronized ILoginFunctionApi getFunction() {
        if (sFunction == null) {
            sFunction = ServiceLoader.load(ILoginFunctionApi.class).get();
        }
        return sFunction;
    }

    public static synchronized ILoginConfigApi getConfigApi() {
        if (sConfig == null) {
            sConfig = ServiceLoader.load(ILoginConfigApi.class).get();
        }
        return sConfig;
    }
}
