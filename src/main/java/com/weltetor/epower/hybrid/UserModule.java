/*
 * Exposes login and logout to web pages. requestLogin replies with the stored phone, ticket and
 * uid, either at once when already logged in or after LoginController reports success; on success
 * it also initialises push and notifies it of the login. Login failure and logout both finish the
 * current activity and bring up MainActivity.
 */
package com.weltetor.epower.hybrid;

import android.app.Activity;
import android.content.Intent;

import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.didi.unifylogin.api.OneLoginFacade;
import com.weltetor.epower.login.LoginCallback;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.push.PushHelper;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserModule extends AbstractHybridModule {

    public UserModule(HybridableContainer hybridableContainer) {
        super(hybridableContainer);
    }

    @JsInterface("requestLogin")
    public void login(JSONObject data, CallbackFunction callbackFunction) {
        // An existing session skips the login flow and push setup entirely.
        if (LoginController.getInstance().isLoginNow()) {
            callbackLoginSuccessInfo(callbackFunction);
            return;
        }
        LoginController.getInstance().login(getActivity(), new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                callbackLoginSuccessInfo(callbackFunction);
                PushHelper.init();
                PushHelper.notifyLoginSuccess();
            }

            @Override
            public void onLoginFailed() {
                // On failure the page receives a plain false rather than a JSON object.
                callbackFunction.onCallBack(false);
                // The current page is finished first, then MainActivity is started with
                // FLAG_ACTIVITY_SINGLE_TOP, which reuses it if it is already at the top of the
                // task instead of creating another.
                Activity activity = UserModule.this.getActivity();
                activity.finish();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        });
    }

    private void callbackLoginSuccessInfo(CallbackFunction callbackFunction) {
        Map<String, Object> resp = new HashMap<>();
        resp.put("phone", LoginController.getInstance().getPhone());
        resp.put("ticket", LoginController.getInstance().getTicket());
        resp.put("uid", LoginController.getInstance().getUid());
        callbackFunction.onCallBack(new JSONObject(resp));
    }

    @JsInterface("requestLogout")
    public void logout(JSONObject data, CallbackFunction callbackFunction) {
        // Logs out through OneLoginFacade before leaving the page, and no reply is sent through
        // the callback.
        OneLoginFacade.getAction().loginOut(getActivity());
        Activity activity = UserModule.this.getActivity();
        activity.finish();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
