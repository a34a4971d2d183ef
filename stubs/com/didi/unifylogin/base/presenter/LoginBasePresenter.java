package com.didi.unifylogin.base.presenter;

import android.content.Context;

import com.didi.unifylogin.base.manager.LoginFragmentManager;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;
import com.didi.unifylogin.utils.LoginState;

/** Stand-in (stubs/, see README) for the login SDK: a presenter with its screen and the flow's messenger. */
public class LoginBasePresenter<V extends ILoginBaseFragment> implements ILoginBasePresenter {

    protected final String TAG = getClass().getSimpleName();
    protected V view;
    protected Context context;
    protected FragmentMessenger messenger;

    public LoginBasePresenter(V view, Context context) {
        this.view = view;
        this.context = context;
        this.messenger = view.getMessenger();
    }

    @Override
    public void transform(LoginState state) {
        LoginFragmentManager.direcTransform(view.getNowState(), state, view);
    }
}
