package com.weltetor.epower.foundation;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application. It keeps the application context for code that has no other
 * way to reach it; the context is set before a subclass's onCreate body runs.
 */
public class BaseApplication extends Application {

    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        sAppContext = getApplicationContext();
        super.onCreate();
    }
}
