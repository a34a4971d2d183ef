package com.hjq.permissions;

/**
 * Stand-in for XXPermissions' settings-page callback (stubs/, see README): told, when the user
 * comes back from the settings page, whether the permission is now granted.
 */
public interface OnPermissionPageCallback {

    void onGranted();

    default void onDenied() {
    }
}
