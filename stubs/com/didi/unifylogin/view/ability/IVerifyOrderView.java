package com.didi.unifylogin.view.ability;

import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;

/** Stand-in (stubs/, see README) for the login SDK: the order check screen. */
public interface IVerifyOrderView extends ILoginBaseFragment {

    void showOrderError(String error);
}
