/*
 * Listens for the passport refresh broadcast and, when a remote toggle allows it, forwards the
 * refreshed token with its type and appid to DeviceTokenManager2. Broadcasts with missing extras
 * are reported as an OmegaSDK event and dropped. Valid ones are handed off in two steps. First
 * comes a five-second delay on the main thread, then a task on SecurityController, which collects
 * the session id and sends the request. The outer try keeps any exception raised while onReceive
 * runs from leaving it.
 */
package com.didi.security.uuid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.didi.security.uuid.newtoken.DeviceTokenManager2;
import com.didi.security.wireless.Logger;
import com.didi.security.wireless.SecurityController;
import com.didi.security.wireless.SecurityLib;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passport Token刷新事件广播接收者
 */
public class PassportRefreshReceiver extends BroadcastReceiver {
    private static final String TAG = "PassportRefreshReceiver";

    /**
     * Intent Action
     */
    private static final String ACTION_PASSPORT_EVENT = "com.passport.ACTION_REFRESH_EVENT";
    /**
     * Token
     */
    private static final String EXTRA_TOKEN = "token";
    /**
     * 刷新类型
     */
    private static final String EXTRA_TYPE = "type";
    /**
     * AppId
     */
    private static final String EXTRA_APPID = "appid";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A broadcast with any other action, or with no action, is ignored.
            if (!ACTION_PASSPORT_EVENT.equals(intent.getAction())) {
                return;
            }
            // The toggle defaults to off when no remote value exists.
            if (!Apollo.getToggle("wsg_fingerprint_passport_token_upload", false).allow()) {
                return;
            }
            final String token = intent.getStringExtra(EXTRA_TOKEN);
            final String type = intent.getStringExtra(EXTRA_TYPE);
            final String appid = intent.getStringExtra(EXTRA_APPID);
            // All three extras must be non-empty; if any is missing, handling ends here after the
            // report.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(type) || TextUtils.isEmpty(appid)) {
                Map<String, Object> params = new HashMap<>();
                try {
                    // The rid is optional in the report; a failing native call is swallowed so the
                    // event is still sent.
                    params.put("rid", SecurityLib.nativeGetRid());
                } catch (Throwable ignore) {
                }
                params.put("code", 1);
                params.put("message", "Empty:" + (TextUtils.isEmpty(token) ? token : "***") + "&" + type + "&" + appid);
                OmegaSDK.trackEvent("tech_wsg_passport_token_refresh_exception", params);
                Logger.e(TAG, "Token is missing or empty");
                return;
            }
            if (TextUtils.isEmpty(token)) {
                return;
            }
            Logger.e(TAG, "Token received");
            // The token, type and appid are captured as finals so the delayed tasks can use them
            // after onReceive has returned.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing is sent while the device token is in downgrade mode.
                    if (SecurityLib.isDeviceTokenDowngrade()) {
                        return;
                    }
                    SecurityController.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Without a collected session id there is nothing to attach the
                            // request to, so it stops here.
                            String sessionId = com.didi.security.wireless.SecurityManager.collect("dmui_sessionid");
                            if (TextUtils.isEmpty(sessionId)) {
                                return;
                            }
                            JSONObject extra = new JSONObject();
                            try {
                                extra.put("passport_token", token);
                                extra.put("token_refresh_type", type);
                                extra.put("appid", appid);
                            } catch (JSONException e) {
                                // This rethrow happens on the controller's thread, outside the
                                // outer try in onReceive.
                                throw new RuntimeException(e);
                            }
                            DeviceTokenManager2.handlePassportDfpRequest(sessionId, extra, 0);
                        }
                    });
                }
            }, 5000);
        } catch (Throwable t) {
            //no op
        }
    }
}
