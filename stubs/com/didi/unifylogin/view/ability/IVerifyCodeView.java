package com.didi.unifylogin.view.ability;

import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;

/** Stand-in (stubs/, see README) for the login SDK: the code input screen. */
public interface IVerifyCodeView extends ILoginBaseFragment {

    String getCode();

    void showCodeError();

    void resetCodeStatus();

    void showNoCodeDialog();
}
