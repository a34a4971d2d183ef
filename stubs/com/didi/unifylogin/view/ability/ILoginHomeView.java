package com.didi.unifylogin.view.ability;

import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;
import com.didi.unifylogin.callback.CallbackManager;

/** Stand-in (stubs/, see README) for the login SDK: a login home screen, with its law box. */
public interface ILoginHomeView extends ILoginBaseFragment {

    boolean isAgreeLaw();

    void showLawTip();

    void showLawDialog(CallbackManager.LawDialogCallback callback);

    void updateCheckState(boolean state);
}
