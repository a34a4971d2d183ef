package com.didi.unifylogin.view.ability;

import com.didi.unifylogin.base.net.pojo.response.GateKeeperResponse;

import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: the phone input screen. */
public interface IInputPhoneView extends ILoginHomeView {

    String getPhone();

    void setPhone(String phone);

    void selectDoubleIdentity(List<GateKeeperResponse.Role> roles);

    void showPhoneError(String msg);

    void clearFocus();
}
