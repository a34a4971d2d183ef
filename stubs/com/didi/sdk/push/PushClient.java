package com.didi.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.didi.sdk.component.protocol.IPushComponent;
import com.didi.sdk.component.protocol.IPushDispatcher;
import com.didi.sdk.component.protocol.IThirdPushExtendConfigService;
import com.didi.sdk.push.log.LogEventListener;
import com.didichuxing.foundation.spi.ServiceLoader;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (stubs/, see README) for the push SDK's device-side client. Its parts are the providers
 * that the app's ServiceRegistry lists: start registers each vendor channel (IPushComponent) that
 * the app enables (IThirdPushExtendConfigService) and this phone supports, tells the connection
 * listeners, and hands received messages to the dispatcher (IPushDispatcher), which tells the
 * message listeners. There is no push server here: the client's own token is made once per
 * install, and binding a user records the uid with the tokens in the preferences "push_client"
 * (keys bound_uid, bound_tokens). The one entry through which a vendor channel delivers a message
 * is onVendorMessage.
 */
public final class PushClient {

    private static final String TAG = "PushClient";
    /** The client's own channel, next to the vendors'. */
    private static final String OWN_CHANNEL = "didi";

    private static final PushClient CLIENT = new PushClient();

    private final Map<String, IPushComponent> components = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<PushConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<LogEventListener> logListeners = new CopyOnWriteArrayList<>();
    private IPushDispatcher dispatcher;
    private Context context;
    private boolean started;
    private String uid;

    private PushClient() {
    }

    public static PushClient getClient() {
        return CLIENT;
    }

    /** Starts push once; later calls do nothing. */
    public void start(Context context) {
        PushConnResult result;
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
            this.context = context.getApplicationContext();
            for (LogEventListener listener : ServiceLoader.load(LogEventListener.class)) {
                logListeners.add(listener);
            }
            for (PushConnectionListener listener : ServiceLoader.load(PushConnectionListener.class)) {
                connectionListeners.add(listener);
            }
            SharedPreferences sp = prefs();
            String own = sp.getString("token", null);
            if (own == null) {
                own = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("token", own).apply();
            }
            tokens.put(OWN_CHANNEL, own);
            IThirdPushExtendConfigService config = ServiceLoader.load(IThirdPushExtendConfigService.class).get();
            for (IPushComponent component : ServiceLoader.load(IPushComponent.class)) {
                if ((config == null || config.isChannelEnabled(component.getChannel())) && component.isSupport(this.context)) {
                    components.put(component.getChannel(), component);
                    component.register(this.context);
                }
            }
            log("start", Collections.singletonMap("channels", tokens.keySet().toString()));
            result = new PushConnResult(0);
            bindIfReady();
        }
        for (PushConnectionListener listener : connectionListeners) {
            listener.onConnection(result);
        }
    }

    public void registerConnectionListener(PushConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void unregisterConnectionListener(PushConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerMessageListener(PushMessageListener listener) {
        dispatcher().addListener(listener);
    }

    public void unregisterMessageListener(PushMessageListener listener) {
        dispatcher().removeListener(listener);
    }

    /** The registered channel of that name; null when it is not in use on this phone. */
    public synchronized IPushComponent getComponent(String channel) {
        return components.get(channel);
    }

    /** Binds the signed-in user to this install's push tokens, now or once push has started. */
    public synchronized void setUid(String uid) {
        this.uid = uid;
        bindIfReady();
    }

    /** A vendor channel's token, as its service gave it. */
    public synchronized void onVendorToken(String channel, String token) {
        tokens.put(channel, token);
        log("token", Collections.singletonMap("channel", channel));
        bindIfReady();
    }

    /**
     * The entry through which a vendor channel delivers a message it received (its JSON payload,
     * see PushMessage). Before push has started, messages are dropped.
     */
    public void onVendorMessage(String channel, String payload) {
        synchronized (this) {
            if (!started) {
                Log.w(TAG, "push not started, message dropped: " + channel);
                return;
            }
        }
        log("message", Collections.singletonMap("channel", channel));
        dispatcher().dispatch(channel, payload);
    }

    private synchronized IPushDispatcher dispatcher() {
        if (dispatcher == null) {
            dispatcher = ServiceLoader.load(IPushDispatcher.class).get();
        }
        return dispatcher;
    }

    private void bindIfReady() {
        if (!started || TextUtils.isEmpty(uid)) {
            return;
        }
        prefs().edit()
                .putString("bound_uid", uid)
                .putString("bound_tokens", new JSONObject(tokens).toString())
                .apply();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("channels", tokens.keySet().toString());
        log("bind", params);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("push_client", Context.MODE_PRIVATE);
    }

    private void log(String event, Map<String, String> params) {
        for (LogEventListener listener : logListeners) {
            listener.onLogEvent(event, params);
        }
    }
}
