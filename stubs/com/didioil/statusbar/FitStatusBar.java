package com.didioil.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

import com.didi.commoninterfacelib.statuslightning.StatusBarLightingCompat;

/**
 * Stand-in for the status bar library (stubs/, see README): fitDark gives a page with a white top
 * bar a white status bar with dark icons and text.
 */
public final class FitStatusBar {

    private static final FitStatusBar INSTANCE = new FitStatusBar();

    private FitStatusBar() {
    }

    public static FitStatusBar get() {
        return INSTANCE;
    }

    public void fitDark(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
        }
        StatusBarLightingCompat.setStatusBarBgLightning(activity, true);
    }
}
