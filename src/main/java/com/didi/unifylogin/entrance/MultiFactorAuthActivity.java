/*
 * Entry activity for the second-factor check. It reads the scene and verify session id from the
 * launching intent, stores the session id in LoginStore, and starts the base flow in the
 * multi-factor scene at the verify-type selection state. The scene is passed on through the
 * initial FragmentMessenger. When the flow ends, it reports success or failure to the multi-factor
 * listener, sets the activity result and closes, while a cancel is only forwarded to that
 * listener.
 */
package com.didi.unifylogin.entrance;

import android.app.Activity;
import android.os.Bundle;

import com.didi.sdk.util.TextUtil;
import com.didi.sdk.util.UiThreadHandler;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.listener.ListenerManager;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginLog;
import com.didi.unifylogin.utils.LoginOmegaUtil;
import com.didi.unifylogin.utils.LoginState;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全二次验证部分的入口Activity
 */

public class MultiFactorAuthActivity extends AbsLoginBaseActivity {

    private int mfaScene = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read, and the session id is stored, before super.onCreate, so they are
        // already set when the base class runs its setup.
        mfaScene = getIntent().getIntExtra("mfa_scene", -1);
        String verify_session_id = getIntent().getStringExtra("verify_session_id");

        LoginStore.getInstance().setVerifySessionId(verify_session_id);

        super.onCreate(savedInstanceState);

        // A missing session id, a missing scene (still -1) or no login in progress counts as
        // illegal input. In that case the listener, if any, gets onFail and the activity finishes.
        if (TextUtil.isEmpty(verify_session_id) || mfaScene == -1 || !OneLoginFacade.getStore().isLoginNow()) {
            if (ListenerManager.getMultiFactorListener() != null) {
                ListenerManager.getMultiFactorListener().onFail(new Exception("illegal params"));
            }
            finish();
        }
        Map<String, Object> omegaMap = new HashMap<>();
        omegaMap.put("mfa_scene", mfaScene);
        // The scene is added to the config API's omega map before the call event below is sent.
        OneLoginFacade.getConfigApi().addOmegaMap(omegaMap);

        new LoginOmegaUtil("pub_passport_mfa_call_bt").send();
    }

    @Override
    protected FragmentMessenger getInitMessenger() {
        return super.getInitMessenger().setMfaScene(mfaScene);
    }

    @Override
    public void onFlowFinish(final int result, final FragmentMessenger messenger) {
        LoginLog.write(TAG + " onFlowFinish result: " + result);

        // Reporting and finishing are deferred by 2000 ms. Both outcomes then pass the flow's
        // result code to setResult before finishing.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (result == Activity.RESULT_OK) {
                    // Only a RESULT_OK outcome sends the success event, tagged with the verify
                    // type the messenger carries.
                    new LoginOmegaUtil("pub_passport_mfa_success_sw").add("verify_type", messenger.getVerifyType()).send();
                    if (ListenerManager.getMultiFactorListener() != null) {
                        ListenerManager.getMultiFactorListener().onSuccess(MultiFactorAuthActivity.this);
                    }
                } else {
                    if (ListenerManager.getMultiFactorListener() != null) {
                        ListenerManager.getMultiFactorListener().onFail(new Exception("verify failed"));
                    }
                }

                setResult(result);
                finish();
            }
        }, 2000);
    }

    @Override
    public void onCancel() {
        // Only logs and forwards the cancel to the listener; the activity does not finish itself
        // here.
        LoginLog.write(TAG + " onCancel");

        if (ListenerManager.getMultiFactorListener() != null) {
            ListenerManager.getMultiFactorListener().onCancel();
        }
    }

    @Override
    public LoginScene getInitScene() {
        return LoginScene.SCENE_MULTI_FACTOR;
    }

    @Override
    public LoginState getInitState() {
        return LoginState.STATE_SELECT_VERIFY_TYPE;
    }
}
