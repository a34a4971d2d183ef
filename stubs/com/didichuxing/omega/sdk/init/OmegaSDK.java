package com.didichuxing.omega.sdk.init;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.didichuxing.omega.sdk.analysis.OMGUserStateSetting;
import com.didichuxing.omega.sdk.common.OmegaCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Omega analytics SDK (stubs/, see README). Each event is stamped with the
 * app's details (version, channel, suuid, uid, phone, city, user state) and written to the
 * print-log listener, or to Logcat when log printing is on. There is no upload server.
 */
public final class OmegaSDK {

    public interface GetString {
        String get();
    }

    public interface GetInt {
        int get();
    }

    private static boolean sLogPrint = true;
    private static OmegaCallback.PrintLogListener sPrintLogListener;
    private static String sSuuid;
    private static String sAppVersion;
    private static String sChannel;
    private static GetString sGetPhone;
    private static GetString sGetUid;
    private static GetInt sGetCityId;
    private static OMGUserStateSetting.OMGUserState sUserState;

    private OmegaSDK() {
    }

    public static void init(Context context) {
        print(Log.INFO, "init " + context.getPackageName());
    }

    public static void setLogPrint(boolean print) {
        sLogPrint = print;
    }

    public static void setPrintLogListener(OmegaCallback.PrintLogListener listener) {
        sPrintLogListener = listener;
    }

    /** Runs the app's part of the start on a worker thread, as the SDK's own async init does. */
    public static void setAsyncInit(Runnable asyncInit) {
        new Thread(asyncInit, "omega-init").start();
    }

    public static void setDidiSuuid(String suuid) {
        sSuuid = suuid;
    }

    public static void setAppVersion(String version) {
        sAppVersion = version;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setGetPhone(GetString getPhone) {
        sGetPhone = getPhone;
    }

    public static void setGetUid(GetString getUid) {
        sGetUid = getUid;
    }

    public static void setGetCityId(GetInt getCityId) {
        sGetCityId = getCityId;
    }

    public static void setUserState(OMGUserStateSetting.OMGUserState state) {
        sUserState = state;
    }

    public static void trackEvent(String eventId, String label) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("label", label);
        trackEvent(eventId, attrs);
    }

    public static void trackEvent(String eventId, String label, Map<String, Object> attrs) {
        Map<String, Object> all = attrs == null ? new HashMap<>() : new HashMap<>(attrs);
        if (label != null) {
            all.put("label", label);
        }
        trackEvent(eventId, all);
    }

    public static void trackEvent(String eventId, Map<String, Object> attrs) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventId);
            event.put("attrs", attrs == null ? new JSONObject() : new JSONObject(attrs));
            event.put("app_version", sAppVersion);
            event.put("channel", sChannel);
            event.put("suuid", sSuuid);
            event.put("user_state", sUserState == null ? null : sUserState.name());
            // The suppliers read login and location, which may not be ready yet.
            event.put("uid", sGetUid == null ? null : sGetUid.get());
            event.put("phone", sGetPhone == null ? null : sGetPhone.get());
            event.put("city_id", sGetCityId == null ? null : sGetCityId.get());
        } catch (Exception e) {
            print(Log.WARN, "trackEvent " + eventId + " " + e);
        }
        print(Log.INFO, "trackEvent " + event);
    }

    public static void fireFragmentResumed(Fragment fragment) {
        trackEvent("omg_page_resumed", fragment.getClass().getName());
    }

    public static void fireFragmentPaused(Fragment fragment) {
        trackEvent("omg_page_paused", fragment.getClass().getName());
    }

    /** Lets the page track events too: window.OmegaSDK.trackEvent(id, attrsJson). */
    public static void addJsOmegaSDK(WebView webView) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void trackEvent(String eventId, String attrsJson) {
                Map<String, Object> attrs = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(attrsJson == null ? "{}" : attrsJson);
                    for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        attrs.put(key, json.opt(key));
                    }
                } catch (Exception ignored) {
                    // attributes that are not JSON are dropped, the event is kept
                }
                OmegaSDK.trackEvent(eventId, attrs);
            }
        }, "OmegaSDK");
    }

    private static void print(int level, String message) {
        if (sPrintLogListener != null) {
            sPrintLogListener.printLog(level, message, null);
        }
        if (sLogPrint) {
            Log.println(level, "Omega", message);
        }
    }
}
