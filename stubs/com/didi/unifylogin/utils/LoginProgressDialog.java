package com.didi.unifylogin.utils;

import androidx.fragment.app.FragmentActivity;

import com.didi.one.unifylogin.login.R;

/** Stand-in (stubs/, see README) for the login SDK: the one loading dialog a login flow shows at a time. */
public final class LoginProgressDialog {

    private static TimeOutProgressDialogFragment sDialog;

    private LoginProgressDialog() {
    }

    public static void showProgressDialog(FragmentActivity activity, String msg, boolean cancelable) {
        dismissProgressDialogFragmentSafely();
        sDialog = new TimeOutProgressDialogFragment();
        sDialog.setContent(msg == null ? activity.getString(R.string.default_loading_txt) : msg, cancelable);
        sDialog.setShowTimeOut(activity.getString(R.string.login_unify_loading_timeout), true);
        sDialog.show(activity.getSupportFragmentManager(), null);
    }

    public static void dismissProgressDialogFragmentSafely() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
