package com.didi.commoninterfacelib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the common-interface library's permission helper (stubs/, see README).
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /** True when every one of the permissions is granted to the app. */
    public static boolean checkPermissionAllGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
