package com.didi.unifylogin.view.ability;

/** Stand-in (stubs/, see README) for the login SDK: the buttons of a recycled number's card. */
public interface SecondaryNumberActionCallBack {

    void closeClick();

    void ownAccountClick();

    void otherAccountClick();
}
