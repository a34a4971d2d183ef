package com.didi.unifylogin.presenter.ability;

import com.didi.unifylogin.base.presenter.ILoginBasePresenter;

/** Stand-in (stubs/, see README) for the login SDK: the order check's presenter. */
public interface IVerifyOrderPresenter extends ILoginBasePresenter {

    void submitOrder(String orderOne, String orderTwo);
}
