package com.didi.unifylogin.api;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.config.ConfigType;
import com.didi.unifylogin.listener.LoginListeners;

import java.util.Map;

/**
 * Stand-in (stubs/, see README) for the login SDK: the settings the screens read, from what the
 * app set through LoginConfigApi; the rest at the SDK's plain defaults. Of the A/B switches, the
 * law box is reminded by a dialog (TREATMENT); the others are off.
 */
public final class LoginPreferredConfig {

    private LoginPreferredConfig() {
    }

    public static boolean isShowLoginWithProblem() {
        return LoginConfigApi.sShowLoginWithProblem;
    }

    public static boolean isSupportJump() {
        return false;
    }

    public static boolean isHomeCanBacke() {
        return true;
    }

    public static boolean isDefLawSelected() {
        return false;
    }

    public static boolean getIsLawCbUseCache() {
        return LoginConfigApi.sLawCbUseCache;
    }

    /** The law clause's string id; -1 when the app set none. */
    public static int getLawHintResId() {
        return LoginConfigApi.sLawStrRes == 0 ? -1 : LoginConfigApi.sLawStrRes;
    }

    /** The law clause as text; the app gives a string id instead. */
    public static String getLawHint() {
        return null;
    }

    public static LoginListeners.PolicyListener getPolicyListener() {
        return null;
    }

    public static String getLawUrl() {
        return LoginConfigApi.sLawUrl;
    }

    public static int getLawHintTextColorId() {
        return R.color.login_unify_color_theme;
    }

    public static ConfigType isRemindLawByDialog() {
        return ConfigType.TREATMENT;
    }

    public static LoginTextAdapter getTextAdapter(FragmentMessenger messenger) {
        return LoginConfigApi.sTextAdapter;
    }

    public static boolean isEnablePrefetchRefresh() {
        return false;
    }

    public static boolean isSensitiveInfoEncrypt() {
        return false;
    }

    public static boolean isPasswordEncrypt() {
        return LoginConfigApi.sPasswordEncrypt;
    }

    public static LoginResDataAdapter getResDataAdapter() {
        return null;
    }

    /** The law document's id, sent with a sign-in as the scene of the law the user agreed to. */
    public static String getLawScene() {
        return LoginConfigApi.sLawDocId;
    }

    public static String getPISScene() {
        return "pis";
    }

    public static Map<String, Object> getOmegaMap() {
        return LoginConfigApi.OMEGA_MAP;
    }
}
