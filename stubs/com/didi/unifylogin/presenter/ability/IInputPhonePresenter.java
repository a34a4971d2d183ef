package com.didi.unifylogin.presenter.ability;

/** Stand-in (stubs/, see README) for the login SDK: the phone input's presenter. */
public interface IInputPhonePresenter extends ILoginHomePresenter {

    /** Signs in the phone of the messenger by the login way (1: a code). */
    void goLogin(int loginType);
}
