package com.didichuxing.apollo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Stand-in for the Apollo remote-config SDK (stubs/, see README). Toggles live in the local
 * toggle cache that the SDK keeps per namespace (SharedPreferences "apollo_toggles", one JSON
 * object per namespace: toggle name → {"allow": bool, "test_key": group, "params": {...}}); startup reads it. No
 * config server is contacted, so a toggle that the cache lacks is off.
 */
public final class Apollo {

    private static Context sContext;
    private static String sNamespace = "";
    private static JSONObject sToggles = new JSONObject();

    private Apollo() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setNamespace(String namespace) {
        sNamespace = namespace;
    }

    /**
     * The delegate is ignored; the real SDK hands its logs to it, so none arrive here.
     */
    public static void setLogDelegate(com.didichuxing.apollo.sdk.log.ILogDelegate delegate) {
    }

    /**
     * The delegate is ignored; the real SDK asks it for the user's details for its server
     * requests.
     */
    public static void setUserInfoDelegate(IUserInfoDelegate delegate) {
    }

    /**
     * The host is ignored; the real SDK fetches its toggles from this config server.
     */
    public static void setServerHost(String host) {
    }

    public static void startup(boolean async) {
        if (sContext == null) {
            return;
        }
        SharedPreferences sp = sContext.getSharedPreferences("apollo_toggles", Context.MODE_PRIVATE);
        try {
            sToggles = new JSONObject(sp.getString(sNamespace, "{}"));
        } catch (Exception e) {
            sToggles = new JSONObject();
        }
    }

    /** The toggle; one the cache lacks allows as defaultAllow says. */
    public static IToggle getToggle(String name, boolean defaultAllow) {
        final IToggle toggle = getToggle(name);
        if (sToggles.has(name) || !defaultAllow) {
            return toggle;
        }
        return new IToggle() {
            @Override
            public boolean allow() {
                return true;
            }

            @Override
            public IExperiment getExperiment() {
                return toggle.getExperiment();
            }
        };
    }

    public static IToggle getToggle(String name) {
        final JSONObject toggle = sToggles.optJSONObject(name);
        final JSONObject params = toggle == null ? null : toggle.optJSONObject("params");
        final IExperiment experiment = new IExperiment() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getParam(String key, T defaultValue) {
                if (params == null || !params.has(key)) {
                    return defaultValue;
                }
                Object value = params.opt(key);
                if (defaultValue instanceof Integer && value instanceof Number) {
                    return (T) Integer.valueOf(((Number) value).intValue());
                }
                if (defaultValue instanceof String) {
                    return (T) String.valueOf(value);
                }
                return defaultValue != null && !defaultValue.getClass().isInstance(value) ? defaultValue : (T) value;
            }

            @Override
            public String getTestKey() {
                return toggle == null ? "" : toggle.optString("test_key", "");
            }
        };
        return new IToggle() {
            @Override
            public boolean allow() {
                return toggle != null && toggle.optBoolean("allow", false);
            }

            @Override
            public IExperiment getExperiment() {
                return experiment;
            }
        };
    }
}
