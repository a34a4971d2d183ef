package com.didi.unifylogin.entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.didi.unifylogin.api.LoginFunctionApi;
import com.didi.unifylogin.base.manager.LoginFragmentManager;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.request.GetVerifyTypesParam;
import com.didi.unifylogin.base.net.pojo.response.GetVerifyTypesResponse;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.config.ConfigType;
import com.didi.unifylogin.listener.ListenerManager;
import com.didi.unifylogin.listener.LoginListeners;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.strategy.IssuedRecommendStrategy;
import com.didi.unifylogin.strategy.LoginWayHelper;
import com.didi.unifylogin.utils.LoginState;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

/**
 * Stand-in (stubs/, see README) for the login SDK's entrance: the flows the app starts. Sign-in
 * begins where the recommend strategies point (the phone input, as the app has no one-key
 * login); a phone change at the verify types of the signed-in phone; a password change at the
 * password screen. Each ends by telling the app's listener: signed in (with the uid), or the
 * phone or the password changed; leaving first tells it onCancel.
 */
public class OneLoginActivity extends AbsLoginBaseActivity {

    private static final String EXTRA_SCENE = "scene";

    public static void start(Context context, LoginScene scene) {
        Intent intent = new Intent(context, OneLoginActivity.class).putExtra(EXTRA_SCENE, scene.name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The half-screen sign-in's A/B switch: off. */
    public static ConfigType isHalfScreenLogin() {
        return ConfigType.CONTROL;
    }

    @Override
    public LoginScene getInitScene() {
        String scene = getIntent().getStringExtra(EXTRA_SCENE);
        return scene == null ? LoginScene.SCENE_CODE_LOGIN : LoginScene.valueOf(scene);
    }

    @Override
    public LoginState getInitState() {
        switch (getInitScene()) {
            case SCENE_SET_PHONE:
                return LoginState.STATE_SELECT_VERIFY_TYPE;
            case SCENE_SET_PWD:
                return LoginState.STATE_SET_PWD;
            default:
                return LoginState.STATE_INPUT_PHONE;
        }
    }

    @Override
    protected void startFlow() {
        if (getInitScene() == LoginScene.SCENE_CODE_LOGIN) {
            new IssuedRecommendStrategy(new LoginWayHelper(this, way -> LoginFragmentManager.transform(this, null,
                    way >= 3 ? LoginState.STATE_ONE_KEY_HALF_SCREEN : way == 2 ? LoginState.STATE_ONE_KEY : LoginState.STATE_INPUT_PHONE)))
                    .doStrategy();
        } else if (getInitScene() == LoginScene.SCENE_SET_PHONE) {
            // the types come before their screen, which lists the messenger's
            GetVerifyTypesParam param = new GetVerifyTypesParam(this, LoginScene.SCENE_SET_PHONE.getSceneNum());
            param.setCell(String.valueOf(getMessenger().getCell())).setTicket(LoginStore.getInstance().getToken());
            showTimeOutLoading(null, true);
            LoginModel.getNet(this).getVerifyTypes(param, new RpcService.Callback<GetVerifyTypesResponse>() {
                @Override
                public void onSuccess(GetVerifyTypesResponse response) {
                    hideTimeOutLoading();
                    if (response.errno != 0) {
                        onFailure(new IOException(response.error));
                        return;
                    }
                    getMessenger().setVerifyTypes(response.getData());
                    OneLoginActivity.super.startFlow();
                }

                @Override
                public void onFailure(IOException e) {
                    hideTimeOutLoading();
                    onCancel();
                    finish();
                }
            });
        } else {
            super.startFlow();
        }
    }

    @Override
    public void onFlowFinish(int result, FragmentMessenger messenger) {
        if (result == Activity.RESULT_OK) {
            switch (getInitScene()) {
                case SCENE_SET_PHONE:
                    LoginStore.getInstance().setAndSavePhone(messenger.getNewCell());
                    LoginListeners.SetCellListener setCell = ListenerManager.getSetCellListener();
                    if (setCell != null) {
                        setCell.onSuccess(this);
                    }
                    break;
                case SCENE_SET_PWD:
                    LoginListeners.ModifyPasswordListener password = ListenerManager.getModifyPasswordListener();
                    if (password != null) {
                        password.onSuccess(this);
                    }
                    break;
                default:
                    LoginFunctionApi.notifySuccess(this, LoginStore.getInstance().getUid());
                    break;
            }
        } else {
            onCancel();
        }
        super.onFlowFinish(result, messenger);
    }

    @Override
    public void onCancel() {
        switch (getInitScene()) {
            case SCENE_SET_PHONE:
                LoginListeners.SetCellListener setCell = ListenerManager.getSetCellListener();
                if (setCell != null) {
                    setCell.onCancel();
                }
                break;
            case SCENE_SET_PWD:
                LoginListeners.ModifyPasswordListener password = ListenerManager.getModifyPasswordListener();
                if (password != null) {
                    password.onCancel();
                }
                break;
            default:
                LoginFunctionApi.notifyCancel();
                break;
        }
    }
}
