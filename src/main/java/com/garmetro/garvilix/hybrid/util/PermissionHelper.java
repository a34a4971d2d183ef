/*
 * Builds the list of permissions to request and hands it to ActivityCompat, whose answer comes
 * back to the given activity's permission callback under requestCode.
 */
package com.garmetro.garvilix.hybrid.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for runtime permissions.
 */
public class PermissionHelper {

    private final Context context;

    private PermissionHelper(Context context) {
        // The application context is held so the helper keeps no activity alive; it is used only
        // for permission checks.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static PermissionHelper getInstance(Context context) {
        return new PermissionHelper(context);
    }

    /**
     * With onlyMissing, permissions already granted are not asked again, and nothing is asked
     * when all are granted.
     */
    public void requestPermissions(Activity activity, int requestCode, boolean onlyMissing, String[] permissions) {
        List<String> asked = new ArrayList<>();
        for (String permission : permissions) {
            if (!onlyMissing || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                asked.add(permission);
            }
        }
        // Skips the request when nothing is left to ask, so an all-granted set with onlyMissing
        // brings no callback.
        if (!asked.isEmpty()) {
            ActivityCompat.requestPermissions(activity, asked.toArray(new String[0]), requestCode);
        }
    }
}
