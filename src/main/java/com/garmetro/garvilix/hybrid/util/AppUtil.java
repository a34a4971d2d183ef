/*
 * Reports whether a package is installed by asking the PackageManager for its info; a null context
 * or name, or an unknown package, gives false.
 */
package com.garmetro.garvilix.hybrid.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtil {

    private AppUtil() {
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
