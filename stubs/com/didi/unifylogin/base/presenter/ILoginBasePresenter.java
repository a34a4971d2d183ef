package com.didi.unifylogin.base.presenter;

import com.didi.unifylogin.utils.LoginState;

/** Stand-in (stubs/, see README) for the login SDK: a login screen's presenter. */
public interface ILoginBasePresenter {

    /** Goes on to the screen of the state. */
    void transform(LoginState state);
}
