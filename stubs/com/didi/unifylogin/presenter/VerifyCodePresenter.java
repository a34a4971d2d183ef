package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.LoginNet;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.net.pojo.response.CodeMtResponse;
import com.didi.unifylogin.base.net.pojo.response.SignInResponse;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.simplifycode.LoginServiceCallback;
import com.didi.unifylogin.view.ability.IVerifyCodeView;

/**
 * Stand-in (stubs/, see README) for the login SDK: the code of a sign-in (signed in, or on to the
 * risk check the service asks for), or of a phone change or retrieval (on to messenger's next state).
 */
public class VerifyCodePresenter extends BaseCodePresenter {

    public VerifyCodePresenter(IVerifyCodeView view, Context context) {
        super(view, context);
    }

    @Override
    public void requestSms(int codeType) {
        LoginModel.getNet(context).codeMt(messenger.getSceneNum(), messenger.getCell(), new LoginServiceCallback<CodeMtResponse>(view) {
            @Override
            public boolean handleResponse(CodeMtResponse response) {
                if (response.errno != 0) {
                    return false;
                }
                setCodeType(response.code_type);
                view.resetCodeStatus();
                view.showShortCompleted(R.string.login_unify_send_sms_code_success);
                startGetSmsTime = System.currentTimeMillis();
                return true;
            }
        });
    }

    @Override
    public void nextOperate() {
        String code = view.getCode();
        messenger.setCode(code);
        view.showLoading(context.getString(R.string.login_unify_code_verifying));
        if (messenger.getScene() != LoginScene.SCENE_CODE_LOGIN) {
            LoginModel.getNet(context).checkCode(messenger.getSceneNum(), messenger.getCell(), code, new LoginServiceCallback<BaseResponse>(view) {
                @Override
                public boolean handleResponse(BaseResponse response) {
                    if (response.errno != 0) {
                        view.showCodeError();
                        return false;
                    }
                    transform(messenger.getNextState());
                    return true;
                }
            });
            return;
        }
        LoginModel.getNet(context).loginByCode(messenger.getSceneNum(), messenger.getCell(), code, new LoginServiceCallback<SignInResponse>(view) {
            @Override
            public boolean handleResponse(SignInResponse response) {
                if (response.errno == LoginNet.RISK) {
                    LoginStore.getInstance().setVerifyInfoResponse(response.verifyInfo);
                    LoginStore.getInstance().setCustomerServicePhone(response.customerServicePhone);
                    transform(LoginState.STATE_LOGIN_SELECT_VERIFY_TYPE);
                    return true;
                }
                if (response.errno != 0) {
                    view.showCodeError();
                    return false;
                }
                LoginStore.getInstance().signIn(response.uid, messenger.getCell(), response.ticket, response.newUser);
                view.onFlowFinish(Activity.RESULT_OK);
                return true;
            }
        });
    }
}
