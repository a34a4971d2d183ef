package com.didichuxing.upgrade.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Stand-in (stubs/, see README) for the upgrade SDK's file helper. From Android 7 the apk is handed
 * to the installer through the FileProvider "<package>.upgrade.fileprovider", which the manifest
 * declares over the app's files/upgrade folder.
 */
public final class FileUtils {

    private static final String TAG = "UpgradeSDK_File";

    private FileUtils() {
    }

    /** Opens the system installer on the apk at path. */
    public static void installApk(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            UpLogger.e(TAG, "nothing to install: " + path);
            return;
        }
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.fileprovider", apk);
            } catch (IllegalArgumentException e) {
                UpLogger.e(TAG, "no file provider for " + path + ": " + e.getMessage());
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UpLogger.e(TAG, "no installer: " + e.getMessage());
        }
    }
}
