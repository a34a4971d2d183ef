package com.didi.unifylogin.base.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.manager.LoginFragmentManager;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginProgressDialog;
import com.didi.unifylogin.utils.LoginState;

/**
 * Stand-in (stubs/, see README) for the login SDK: the activity that hosts a flow's screens, one
 * at a time, from getInitState on; each next screen goes on the back stack. Back on the first
 * screen ends the flow as cancelled (onCancel).
 */
public abstract class AbsLoginBaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();
    private FragmentMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.login_unify_fragment_container);
        setContentView(container);
        messenger = getInitMessenger();
        if (savedInstanceState == null) {
            startFlow();
        }
    }

    /** Shows the first screen. */
    protected void startFlow() {
        LoginFragmentManager.transform(this, null, getInitState());
    }

    /** The flow's messenger: its scene, the signed-in phone, and the new-phone screen after a check. */
    protected FragmentMessenger getInitMessenger() {
        FragmentMessenger initMessenger = new FragmentMessenger();
        initMessenger.setScene(getInitScene());
        initMessenger.setCell(LoginStore.getInstance().getPhone());
        initMessenger.setNextState(LoginState.STATE_NEW_PHONE);
        return initMessenger;
    }

    public FragmentMessenger getMessenger() {
        return messenger;
    }

    public abstract LoginScene getInitScene();

    public abstract LoginState getInitState();

    /** The flow ended: result is Activity.RESULT_OK or RESULT_CANCELED. */
    public void onFlowFinish(int result, FragmentMessenger messenger) {
        setResult(result);
        finish();
    }

    /** The user left the flow before its end. */
    public void onCancel() {
    }

    public void showTimeOutLoading(String msg, boolean allowCancel) {
        LoginProgressDialog.showProgressDialog(this, msg, allowCancel);
    }

    public void hideTimeOutLoading() {
        LoginProgressDialog.dismissProgressDialogFragmentSafely();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        onCancel();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
