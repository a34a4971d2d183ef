package com.didi.unifylogin.listener;

import android.app.Activity;

import com.didi.unifylogin.base.net.LoginEnvironment;
import com.didi.unifylogin.listener.pojo.FaceParam;

/** Stand-in (stubs/, see README) for the login SDK: the callbacks it makes to the app. */
public final class LoginListeners {

    private LoginListeners() {
    }

    /** Told after a sign-in finished or was given up. */
    public interface LoginListener {
        void onSuccess(Activity activity, String uid);

        void onCancel();
    }

    /** Told after the user changed the account's phone number, or gave up. */
    public interface SetCellListener {
        void onSuccess(Activity activity);

        void onCancel();
    }

    /** Told after the user changed the account's password, or gave up. */
    public interface ModifyPasswordListener {
        void onSuccess(Activity activity);

        void onCancel();
    }

    /** Asked which server environment the app runs against. */
    public interface NetModeListener {
        LoginEnvironment get2Environment();
    }

    /** Asked to show a web page (the law clause) over the given activity. */
    public interface WebViewListener {
        void callWebView(WebViewModel model);
    }

    /** A web page to show and the activity it is shown from. */
    public static class WebViewModel {
        private final Activity activity;
        private final String url;

        public WebViewModel(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        public Activity getActivity() {
            return activity;
        }

        public String getUrl() {
            return url;
        }
    }

    /** Told after the user signed out. */
    public interface LoginOutListener {
        void onSuccess();
    }

    /** Told after the user signed out, with the reason. */
    public interface IntactLoginOutListener {
        void onSuccess(String reason);
    }

    /** Told the result of a multi-factor check. */
    public interface MultiFactorListener {
        void onSuccess(Activity activity);

        void onFail(Exception e);

        void onCancel();
    }

    /** Asked to run a face check; 0 to 9 mean passed, 101 a timeout. */
    public interface FaceListener {
        void callFaceListener(FaceParam param, FaceCallback callback);
    }

    public interface FaceCallback {
        void onResult(int result);
    }

    /** Asked for the language of the screens, as "zh-CN". */
    public interface GlobalizationListener {
        String getLanguage();
    }

    /** Asked for what every request carries: the language and the app's id. */
    public interface NetParamListener {
        String getLanguage();

        int getAppId();
    }

    /** Told when a campaign's next button is tapped. */
    public interface ResourceTrackListener {
        void onClick();
    }

    /** Asked for the policy page, in place of the law clause's own. */
    public interface PolicyListener {
        String getPolicyUrl();
    }
}
