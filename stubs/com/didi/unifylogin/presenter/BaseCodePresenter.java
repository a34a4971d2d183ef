package com.didi.unifylogin.presenter;

import android.content.Context;

import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.view.ability.IVerifyCodeView;

/** Stand-in (stubs/, see README) for the login SDK: the code screen's presenter: sends the code and checks it. */
public abstract class BaseCodePresenter extends LoginBasePresenter<IVerifyCodeView> {

    /** When the last code went out (ms). */
    protected long startGetSmsTime;

    public BaseCodePresenter(IVerifyCodeView view, Context context) {
        super(view, context);
    }

    /** Checks the code typed. */
    public abstract void nextOperate();

    /** Sends a code (0: by SMS). */
    public abstract void requestSms(int codeType);

    public void notReceiveCode() {
        view.showNoCodeDialog();
    }

    public void setCodeType(int codeType) {
        messenger.setCodeType(codeType);
    }
}
