package com.didi.unifylogin.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;
import com.didi.thirdpartylogin.base.ThirdPartyLoginManager;
import com.didi.unifylogin.api.LoginPreferredConfig;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.config.ConfigType;
import com.didi.unifylogin.entrance.RetrievePhoneActivity;
import com.didi.unifylogin.presenter.ability.IInputPhonePresenter;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.phone.PhoneUtils;
import com.didi.unifylogin.view.ability.IInputPhoneView;

import java.util.List;

/**
 * Stand-in (stubs/, see README) for the login SDK: the phone input's presenter. Next checks the
 * phone (empty, or not a mainland mobile number, shows the error), then the law box (its dialog
 * in the dialog group, else the tip), then goes on to the code.
 */
public class LoginPhonePresenter extends LoginBasePresenter<IInputPhoneView> implements IInputPhonePresenter {

    public LoginPhonePresenter(IInputPhoneView view, Context context) {
        super(view, context);
    }

    @Override
    public List<AbsThirdPartyLoginBase> getThirdPartyLoginList() {
        return ThirdPartyLoginManager.getThirdPartyLogins();
    }

    @Override
    public void nextOperate() {
        String phone = view.getPhone();
        if (TextUtils.isEmpty(phone)) {
            view.showPhoneError(context.getString(R.string.login_unify_phone_empty));
            return;
        }
        if (!PhoneUtils.isPhoneValid(phone)) {
            view.showPhoneError(context.getString(R.string.login_unify_phone_error));
            return;
        }
        if (!view.isAgreeLaw()) {
            if (LoginPreferredConfig.isRemindLawByDialog() == ConfigType.TREATMENT) {
                view.showLawDialog(() -> {
                    view.updateCheckState(true);
                    nextOperate();
                });
            } else {
                view.showLawTip();
            }
            return;
        }
        messenger.setCell(phone);
        goLogin(1);
    }

    /** Every phone signs in by code here; the code screen sends it. */
    @Override
    public void goLogin(int loginType) {
        transform(LoginState.STATE_CODE);
    }

    /** "Problems signing in" retrieves the account of a phone that is lost. */
    @Override
    public void loginWithProblem() {
        context.startActivity(new Intent(context, RetrievePhoneActivity.class));
    }

    @Override
    public void onResume() {
    }
}
