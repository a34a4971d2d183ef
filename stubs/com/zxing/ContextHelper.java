package com.zxing;

import android.app.Application;
import android.content.pm.PackageManager;

import com.didioil.biz_core.utils.UIUtils;

/**
 * Stand-in for the scan library's context helper (stubs/, see README): the app's version name,
 * read from the package manager; "" when the app is not known yet or has no version name.
 */
public final class ContextHelper {

    private ContextHelper() {
    }

    public static String getAppVersion() {
        Application app = UIUtils.getApp();
        if (app == null) {
            return "";
        }
        try {
            String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
