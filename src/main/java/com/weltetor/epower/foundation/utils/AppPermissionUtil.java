/*
 * Requests the two location permissions and routes their outcome back to the calling activity,
 * which must implement LocPermissionListener because handleLocPMSResult casts to it directly. The
 * activity calls requestDefaultPMS, then forwards onRequestPermissionsResult to
 * handleLocPMSResult, which notifies the listener and records a refusal in SettingManager. The
 * settings path opens the app's system details page with toPermissionSetting and forwards
 * onActivityResult to handleLocSettingResult. The two request codes keep these two results apart.
 */
package com.weltetor.epower.foundation.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.didioil.biz_core.storage.SettingManager;
import com.weltetor.epower.R;

public class AppPermissionUtil {

    public static final int DEFAULT_REQUEST_CODE = 1000;
    public static final int REQUEST_SETTING_CODE = 2000;

    public static final String[] DEFAULT_PMS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public interface LocPermissionListener {

        void onGrantPermission();

        void onSettingComplete(boolean toAccess);
    }

    /**
     * Returns true only when both location permissions are already held. Otherwise the system
     * request starts with DEFAULT_REQUEST_CODE, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public static boolean requestDefaultPMS(FragmentActivity context) {
        return checkGrantPermissions(context, DEFAULT_REQUEST_CODE, DEFAULT_PMS);
    }

    public static void handleLocPMSResult(FragmentActivity context, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // onGrantPermission is called whatever the user chose. The refusal flag is set if
            // either location permission is still missing afterwards.
            case DEFAULT_REQUEST_CODE:
                ((LocPermissionListener) context).onGrantPermission();
                if (!isLocPermissionGranted(context)) {//若拒绝授权
                    SettingManager.getInstance().setRefusePermission(true);
                }
                break;
        }
    }

    /**
     * Not cancelable, so the dialog closes only through a button: confirm opens the settings page,
     * and cancel reports onSettingComplete(true) to a listener activity.
     */
    private static void showLocDialog(FragmentActivity context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.permission_description_location)
                .setPositiveButton(R.string.permission_description_dialog_confirm, (dialog, which) -> {
                    toPermissionSetting(context);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.permission_description_dialog_cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (context instanceof LocPermissionListener) {
                        ((LocPermissionListener) context).onSettingComplete(true);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    public static void toPermissionSetting(FragmentActivity context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivityForResult(intent, REQUEST_SETTING_CODE);
    }

    public static void handleLocSettingResult(FragmentActivity context, int requestCode) {
        switch (requestCode) {
            // Returning from the settings page reports onSettingComplete(false). No permission
            // state is passed along, so the listener has to query it itself, e.g. with
            // isLocPermissionGranted.
            case REQUEST_SETTING_CODE:
                if (context instanceof LocPermissionListener) {
                    ((LocPermissionListener) context).onSettingComplete(false);
                }
                break;
        }
    }

    public static boolean isLocPermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(Context context, String pms) {
        return ActivityCompat.checkSelfPermission(context, pms) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission not granted and requests the whole array, including ones
     * already held. An empty array returns true without any request.
     */
    public static boolean checkGrantPermissions(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

}
