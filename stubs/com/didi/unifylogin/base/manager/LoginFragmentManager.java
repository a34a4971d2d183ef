package com.didi.unifylogin.base.manager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;
import com.didi.unifylogin.utils.LoginLog;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.view.ConfirmPhoneFragment;
import com.didi.unifylogin.view.InputPhoneFragment;
import com.didi.unifylogin.view.LoginSelectVerifyTypeFragment;
import com.didi.unifylogin.view.LoginVerifyOrderFragment;
import com.didi.unifylogin.view.MultiIdentityFragment;
import com.didi.unifylogin.view.NewPhoneFragment;
import com.didi.unifylogin.view.OneKeyBindFragment;
import com.didi.unifylogin.view.OneKeyHalfScreenFragment;
import com.didi.unifylogin.view.OneKeyLoginFragment;
import com.didi.unifylogin.view.SelectVerifyTypeFragment;
import com.didi.unifylogin.view.SetPasswordFragment;
import com.didi.unifylogin.view.VerifyCodeFragment;
import com.didi.unifylogin.view.VerifyOrderFragment;

/**
 * Stand-in (stubs/, see README) for the login SDK: each LoginState's fragment, shown in the flow's
 * activity. The face check, the captcha and the third-party phone binding have no screen in this
 * build (the stand-in service never asks for them).
 */
public final class LoginFragmentManager {

    private static LoginState sNowState;

    private LoginFragmentManager() {
    }

    private static Fragment newFragment(LoginState state) {
        switch (state) {
            case STATE_INPUT_PHONE:
                return new InputPhoneFragment();
            case STATE_CODE:
                return new VerifyCodeFragment();
            case STATE_CONFIRM_PHONE:
                return new ConfirmPhoneFragment();
            case STATE_NEW_PHONE:
                return new NewPhoneFragment();
            case STATE_SET_PWD:
                return new SetPasswordFragment();
            case STATE_SELECT_VERIFY_TYPE:
                return new SelectVerifyTypeFragment();
            case STATE_MERCHANT_VERIFY:
                return new VerifyOrderFragment();
            case STATE_LOGIN_SELECT_VERIFY_TYPE:
                return new LoginSelectVerifyTypeFragment();
            case STATE_MULTI_IDENTITY:
                return new MultiIdentityFragment();
            case STATE_PERSON_ORDER_VERIFY:
                return new LoginVerifyOrderFragment();
            case STATE_ONE_KEY:
                return new OneKeyLoginFragment();
            case STATE_ONE_KEY_HALF_SCREEN:
                return new OneKeyHalfScreenFragment();
            case STATE_THIRD_ONE_KEY_BIND:
                return new OneKeyBindFragment();
            default:
                return null;
        }
    }

    /** Whether the half-screen login shows. */
    public static boolean isHalfScreen() {
        return sNowState == LoginState.STATE_ONE_KEY_HALF_SCREEN;
    }

    public static void direcTransform(LoginState from, LoginState to, ILoginBaseFragment fragment) {
        transform(fragment.getBaseActivity(), from, to);
    }

    /** Shows the screen of the state (from null: as the flow's first screen) while the flow's activity is there. */
    public static void transform(AbsLoginBaseActivity activity, LoginState from, LoginState to) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Fragment fragment = to == null ? null : newFragment(to);
        if (fragment == null) {
            LoginLog.write("LoginFragmentManager", "no screen for " + to + " in this build");
            return;
        }
        LoginLog.write("LoginFragmentManager", from + " -> " + to);
        sNowState = to;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_unify_fragment_container, fragment, to.name());
        if (from != null) {
            transaction.addToBackStack(to.name());
        }
        transaction.commitAllowingStateLoss();
    }
}
