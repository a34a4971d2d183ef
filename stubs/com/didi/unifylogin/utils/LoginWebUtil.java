package com.didi.unifylogin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.didi.unifylogin.api.LoginFacadeApi;
import com.didi.unifylogin.api.LoginInitParam;
import com.didi.unifylogin.listener.LoginListeners;

/** Stand-in (stubs/, see README) for the login SDK: a web page over a login screen, shown by the app's web-view listener. */
public final class LoginWebUtil {

    private LoginWebUtil() {
    }

    public static void showWebView(Activity activity, String url, String title, String params, boolean withTitle) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Log.i("LoginWebUtil", "web page: " + url);
        LoginInitParam param = LoginFacadeApi.param();
        if (param != null && param.webViewListener != null) {
            param.webViewListener.callWebView(new LoginListeners.WebViewModel(activity, url));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
