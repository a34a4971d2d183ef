/*
 * Hands a DowngradeConfig to a callback once, from whichever of two racers claims the static flag
 * first. One racer is a 2-second timer that delivers a default config; the other is a worker
 * thread that makes a blocking native request and parses its reply. When the downgrade log switch
 * from DowngradeApolloHelper is on, the worker also reports the request's duration, reply and
 * error as a tracking event. The callback runs on the timer or worker thread, not the main thread.
 */
package com.didi.security.wireless;

import android.content.Context;
import android.text.TextUtils;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DowngradeConfigHelper {
    /**
     * Once set, it stays set for the process, so a later requestDowngradeConfig call delivers
     * nothing.
     */
    private static volatile boolean isCallback = false;

    public interface IDowngradeConfigCallback {
        void onConfig(DowngradeConfig downgradeConfig);
    }

    public static void requestDowngradeConfig(final Context context, final IDowngradeConfigCallback callback) {
        // falls back to a default config if the request has not answered in time
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (shouldCallback()) {
                    callback.onConfig(new DowngradeConfig());
                }
            }
        }, 2000L);
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    long now = System.currentTimeMillis();
                    result = SecurityLib.nativeSyncRequestDowngradeConfig(context);
                    if (DowngradeApolloHelper.isDowngradeLogOpen()) {
                        // A null or empty reply counts as code 1, and only then is the native
                        // error text fetched.
                        boolean hasError = TextUtils.isEmpty(result);
                        long time = System.currentTimeMillis() - now;
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("code", hasError ? 1 : 0);
                        map.put("error", hasError ? SecurityLib.nativeGetDowngradeApiError() : "");
                        map.put("time", time);
                        map.put("data", result);
                        OmegaSDK.trackEvent("tech_wsg_downgrade_config", map);
                    }
                } catch (Throwable e) {
                }
                // If the timer has already delivered the default, this reply is dropped after
                // logging.
                if (shouldCallback()) {
                    DowngradeConfig config = new DowngradeConfig();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Expects {"data":{"data":"..."}}; for example {"data":{"data":"1"}}
                            // sets isDeviceTokenDowngrade and "0" sets isWsgDowngrade, while any
                            // other value or a parse error leaves the config as constructed.
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                                if (jsonObject != null) {
                                    String dd = jsonObject.getString("data");
                                    if ("0".equals(dd)) {
                                        config.isWsgDowngrade = true;
                                    } else if ("1".equals(dd)) {
                                        config.isDeviceTokenDowngrade = true;
                                    }
                                }
                            }
                        } catch (Throwable e) {
                        }
                    }
                    callback.onConfig(config);
                }
            }
        }.start();
    }

    // lets only the first caller deliver the config
    private static boolean shouldCallback() {
        // The unlocked read skips the lock once the flag is set; the second read inside the lock
        // makes check-and-set atomic, so two racers cannot both get true.
        if (!isCallback) {
            synchronized (DowngradeConfigHelper.class) {
                if (!isCallback) {
                    isCallback = true;
                    return true;
                }
            }
        }
        return false;
    }
}
