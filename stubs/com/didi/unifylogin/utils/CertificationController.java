package com.didi.unifylogin.utils;

import android.app.Activity;

import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginNetConstants;

/** Stand-in (stubs/, see README) for the login SDK: the law page and the bank-card (four elements) page. */
public final class CertificationController {

    private CertificationController() {
    }

    /** Shows the law's page. */
    public static void loadLawStatus(Activity activity, String url) {
        LoginWebUtil.showWebView(activity, url, null, null, false);
    }

    /** Shows the bank-card check page. */
    public static void checkFourElements(Activity activity, FragmentMessenger messenger) {
        LoginWebUtil.showWebView(activity, LoginNetConstants.RELEASE_FOUR_ELEMENTS_URL, null, null, false);
    }

    /** Whether the bank-card page reported a pass; its result is not read back in this build. */
    public static boolean isAlreadyCheck() {
        return false;
    }
}
