/*
 * Contract for showing or hiding tips about location permission.
 */
package com.weltetor.epower.foundation;

public interface LocationPermissionHandler {
    /**
     * lbs无权限后的提示操作
     */
    void showPermissionTips();

    /**
     * lbs有权限后的提示操作
     */
    void hidePermissionTips();
}
