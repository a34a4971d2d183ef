/*
 * Entry activity for recovering an account's phone number. It starts the base flow in the retrieve
 * scene at the confirm-phone state and, on success, saves the new number and shows a success
 * toast. The stored phone is captured at creation, and when it matches the old or new number from
 * the flow, the login is cleared and the set-cell listener is told after a 2000 ms delay.
 * setOldPhoneFrom is set to 2 while the activity is alive and back to 1 in onDestroy.
 */
package com.didi.unifylogin.entrance;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.UiThreadHandler;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.base.view.BaseViewUtil;
import com.didi.unifylogin.listener.ListenerManager;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginLog;
import com.didi.unifylogin.utils.LoginProgressDialog;
import com.didi.unifylogin.utils.LoginState;

/**
 * 号码找回的入口
 */
public class RetrievePhoneActivity extends AbsLoginBaseActivity{

    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number stored when the activity opens, later compared in onFlowFinish with the
        // numbers the flow returns.
        phone = LoginStore.getInstance().getPhone();
        LoginStore.getInstance().setOldPhoneFrom(2);
    }

    @Override
    public void onFlowFinish(final int result, FragmentMessenger messenger) {
        LoginLog.write(TAG + " onFlowFinish result: " + result);
        if (result == Activity.RESULT_OK) {
            // 先改变缓存里面的新手机号
            LoginProgressDialog.dismissProgressDialogFragmentSafely();
            // The new number is saved before the match check below, so the stored phone is updated
            // even when no logout follows.
            LoginStore.getInstance().setAndSavePhone(messenger.getNewCell());
            BaseViewUtil.showShortWarning(getApplicationContext(), getString(R.string.login_unify_retrieve_success));

            // An empty captured phone skips this branch and finishes at once.
            if (!TextUtils.isEmpty(phone) && (phone.equals(messenger.getCell()) || phone.equals(messenger.getNewCell()))) {
                // 通知业务方手机号变更
                LoginStore.getInstance().loginOutClean();
                // The new number is saved again after loginOutClean, so whatever the clean does,
                // the store ends up holding the new number.
                LoginStore.getInstance().setAndSavePhone(messenger.getNewCell());

                // The listener call and finish wait 2000 ms; every other path finishes at once
                // with the flow's result.
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (ListenerManager.getSetCellListener() != null) {
                            ListenerManager.getSetCellListener().onSuccess(RetrievePhoneActivity.this);
                        }

                        setResult(result);
                        finish();
                    }
                }, 2000);
            } else {
                setResult(result);
                finish();
            }
        } else {
            setResult(result);
            finish();
        }
    }

    @Override
    public void onCancel() {
        // Cancel is only logged: no listener is told and the activity is not finished here.
        LoginLog.write(TAG + " onCancel");
    }

    @Override
    public LoginScene getInitScene() {
        return LoginScene.SCENE_RETRIEVE;
    }

    @Override
    public LoginState getInitState() {
        return LoginState.STATE_CONFIRM_PHONE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the flag that onCreate set to 2 once the activity is destroyed.
        LoginStore.getInstance().setOldPhoneFrom(1);
    }
}
