package com.didi.sdk.messagecenter.dispatcher;

import android.util.Log;

import com.didi.sdk.component.protocol.IPushDispatcher;
import com.didi.sdk.push.PushMessage;
import com.didi.sdk.push.PushMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (stubs/, see README) for the push SDK's message-center dispatcher: reads a message's
 * JSON payload and tells the listeners. The same message (by id) arriving through a second
 * channel is told once; the last 64 ids are remembered.
 */
public class PushDispatcherImpl implements IPushDispatcher {

    private static final int RECENT = 64;

    private final List<PushMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> recentIds = new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > RECENT;
        }
    };

    @Override
    public void addListener(PushMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(PushMessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void dispatch(String channel, String payload) {
        JSONObject json;
        try {
            json = new JSONObject(String.valueOf(payload));
        } catch (JSONException e) {
            Log.w("PushDispatcher", "unreadable message from " + channel + ": " + payload);
            return;
        }
        String id = json.optString("id");
        if (!id.isEmpty()) {
            synchronized (recentIds) {
                if (recentIds.put(id, Boolean.TRUE) != null) {
                    return;
                }
            }
        }
        PushMessage message = new PushMessage(id, channel, json.optString("link"), payload);
        for (PushMessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }
}
