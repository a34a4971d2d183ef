package com.didi.security.wireless;

import com.didichuxing.security.safecollector.WsgSecInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (stubs/, see README) for the security SDK's native collector: what it collects for a
 * key is the device's facts that the platform gives (WsgSecInfo), as a JSON text.
 */
public final class SecurityManager {

    private SecurityManager() {
    }

    public static String collect(String key) {
        try {
            return new JSONObject()
                    .put("key", key)
                    .put("os", WsgSecInfo.osType())
                    .put("os_version", WsgSecInfo.osVersion())
                    .put("brand", WsgSecInfo.brand())
                    .put("model", WsgSecInfo.model())
                    .put("app_version", WsgSecInfo.appVersionName())
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
