package com.didioil.biz_core.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/** Stand-in for the business-core library's app holder (stubs/, see README). */
public final class UIUtils {
    private static Application sApp;

    private UIUtils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }

    /** True for a build whose manifest marks it debuggable. */
    public static boolean isDebuggable() {
        return sApp != null && (sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
