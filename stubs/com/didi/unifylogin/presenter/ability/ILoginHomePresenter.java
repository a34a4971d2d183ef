package com.didi.unifylogin.presenter.ability;

import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;
import com.didi.unifylogin.base.presenter.ILoginBasePresenter;

import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: a login home screen's presenter. */
public interface ILoginHomePresenter extends ILoginBasePresenter {

    List<AbsThirdPartyLoginBase> getThirdPartyLoginList();

    void nextOperate();

    void loginWithProblem();

    void onResume();
}
