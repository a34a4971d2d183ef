package com.didi.unifylogin.base.view.ability;

import android.view.View;

import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.utils.LoginState;

/** Stand-in (stubs/, see README) for the login SDK: what a presenter asks of its screen. */
public interface ILoginBaseFragment {

    LoginState getNowState();

    AbsLoginBaseActivity getBaseActivity();

    FragmentMessenger getMessenger();

    void showLoading(String msg);

    void hideLoading();

    void hideLoadingWithFail(String msg);

    void showBtnLoading();

    boolean isShowingBtnLoading();

    void showError(int msg);

    void showError(String msg);

    void showShortCompleted(int msg);

    void showShortCompleted(String msg);

    void showLongToast(String msg);

    void showInfoDialog(String title, String message, String button, View.OnClickListener listener);

    void goBack();

    /** Ends the flow with an Activity result (RESULT_OK -1, RESULT_CANCELED 0). */
    void onFlowFinish(int result);
}
