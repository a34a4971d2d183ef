package com.didi.unifylogin.view;

import android.app.Activity;
import android.text.InputType;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.presenter.ILoginBasePresenter;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.phone.PhoneUtils;
import com.didi.unifylogin.utils.simplifycode.LoginServiceCallback;

/** Stand-in (stubs/, see README): the new phone, after a check; the service moves the account to it and the flow ends. */
public class NewPhoneFragment extends PlainInputFragment<ILoginBasePresenter> {

    @Override
    protected ILoginBasePresenter bindPresenter() {
        return new LoginBasePresenter<>(this, context);
    }

    @Override
    protected void updateView() {
        mLoginTopInfoView.setTitle(getString(R.string.login_unify_new_phone_title));
        input.setHint(R.string.login_unify_new_phone_hint);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void submit() {
        String newCell = PhoneUtils.toNormalPhone(input.getText().toString());
        showLoading(null);
        LoginModel.getNet(context).setCell(messenger.getSceneNum(), LoginStore.getInstance().getToken(), messenger.getCell(), newCell,
                new LoginServiceCallback<BaseResponse>(this) {
                    @Override
                    public boolean handleResponse(BaseResponse response) {
                        if (response.errno != 0) {
                            showInputError(response.error);
                            return true;
                        }
                        messenger.setNewCell(newCell);
                        onFlowFinish(Activity.RESULT_OK);
                        return true;
                    }
                });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_NEW_PHONE;
    }
}
