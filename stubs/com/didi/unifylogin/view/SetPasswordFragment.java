package com.didi.unifylogin.view;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.api.LoginPreferredConfig;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.presenter.ILoginBasePresenter;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.RsaEncryptUtil;
import com.didi.unifylogin.utils.simplifycode.LoginServiceCallback;

/**
 * Stand-in (stubs/, see README): the signed-in account's new password, typed twice; it goes to
 * the service encrypted when the app asks for it (setIsPasswordEncrypt).
 */
public class SetPasswordFragment extends PlainInputFragment<ILoginBasePresenter> {

    private static final int MIN_PASSWORD = 6;

    @Override
    protected ILoginBasePresenter bindPresenter() {
        return new LoginBasePresenter<>(this, context);
    }

    @Override
    protected void updateView() {
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        mLoginTopInfoView.setTitle(getString(R.string.login_unify_password_title));
        input.setHint(R.string.login_unify_password_hint);
        input.setInputType(password);
        inputAgain.setHint(R.string.login_unify_password_again_hint);
        inputAgain.setInputType(password);
        inputAgain.setVisibility(View.VISIBLE);
    }

    @Override
    protected void submit() {
        String password = input.getText().toString();
        if (password.length() < MIN_PASSWORD) {
            showInputError(getString(R.string.login_unify_password_short));
            return;
        }
        if (!password.equals(inputAgain.getText().toString())) {
            showInputError(getString(R.string.login_unify_password_differ));
            return;
        }
        boolean encrypt = LoginPreferredConfig.isPasswordEncrypt();
        showLoading(null);
        LoginModel.getNet(context).setPassword(messenger.getSceneNum(), LoginStore.getInstance().getToken(),
                encrypt ? RsaEncryptUtil.getRSAData(context, password) : password, encrypt, new LoginServiceCallback<BaseResponse>(this) {
                    @Override
                    public boolean handleResponse(BaseResponse response) {
                        if (response.errno != 0) {
                            showInputError(response.error);
                            return true;
                        }
                        onFlowFinish(Activity.RESULT_OK);
                        return true;
                    }
                });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_SET_PWD;
    }
}
