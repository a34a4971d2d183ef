package com.didi.unifylogin.utils;

import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;
import com.didi.unifylogin.api.LoginPreferredConfig;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (stubs/, see README) for the login SDK: a login event, with the app's values added, handed to Omega. */
public class LoginOmegaUtil {

    private final String eventId;
    private final Map<String, Object> attrs = new HashMap<>();

    public LoginOmegaUtil(String eventId) {
        this.eventId = eventId;
        attrs.putAll(LoginPreferredConfig.getOmegaMap());
    }

    public LoginOmegaUtil(String eventId, AbsThirdPartyLoginBase login) {
        this(eventId);
        attrs.put("channel", login.getChannel());
    }

    public LoginOmegaUtil add(String key, Object value) {
        attrs.put(key, value);
        return this;
    }

    public void send() {
        OmegaSDK.trackEvent(eventId, attrs);
    }

    public static void trackEvent(String eventId) {
        new LoginOmegaUtil(eventId).send();
    }
}
