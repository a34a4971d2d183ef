package com.didi.unifylogin.view.ability;

import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;

/** Stand-in (stubs/, see README) for the login SDK: a login risk check's screen. */
public interface IVerifyPersonInfoView extends ILoginBaseFragment {

    /** What was typed did not pass. */
    void codeError();
}
