/*
 * Receives the permission names and grant results that InlineFragment routes back.
 */
package com.weltetor.epower.foundation.inlineactivityresult;

/**
 * 权限申请回调接口。
 */
public interface PermissionResultListener {
    void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults);
}
