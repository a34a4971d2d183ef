package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.response.SignInResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.simplifycode.LoginServiceCallback;
import com.didi.unifylogin.view.ability.IVerifyPersonInfoView;

/** Stand-in (stubs/, see README) for the login SDK: a login risk check (1 the ID card, 6 an order); passed, the phone is signed in. */
public class VerifyPersonInfoPresenter extends LoginBasePresenter<IVerifyPersonInfoView> {

    public VerifyPersonInfoPresenter(IVerifyPersonInfoView view, Context context) {
        super(view, context);
    }

    public void verify(String value, int type) {
        view.showLoading(context.getString(R.string.login_unify_code_verifying));
        LoginModel.getNet(context).verifyPersonInfo(messenger.getSceneNum(), messenger.getCell(), type, value,
                new LoginServiceCallback<SignInResponse>(view) {
                    @Override
                    public boolean handleResponse(SignInResponse response) {
                        if (response.errno != 0) {
                            view.codeError();
                            return false;
                        }
                        LoginStore.getInstance().signIn(response.uid, messenger.getCell(), response.ticket, response.newUser);
                        view.onFlowFinish(Activity.RESULT_OK);
                        return true;
                    }
                });
    }
}
