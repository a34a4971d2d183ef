/*
 * Registers broadcast receivers against action strings on one stored Context. It remembers which
 * receiver was registered for each action, sends broadcasts that carry a string extra, and
 * unregisters receivers by action. getInstance creates the single instance lazily. destroy acts
 * only on actions that addAction recorded in the map.
 */
package com.weltetor.epower.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BroadcastManager {
    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile BroadcastManager instance;
    private Context mContext;
    /**
     * Maps each action to its receiver; a later addAction for the same action replaces the
     * recorded receiver.
     */
    private Map<String, BroadcastReceiver> receiverMap;

    // 单例模式
    private BroadcastManager(Context context) {
        this.mContext = context;
        receiverMap = new HashMap<>();
    }

    public static BroadcastManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BroadcastManager.class) {
                if (instance == null) {
                    // Only the first call's context is kept; later calls return this instance
                    // whatever context they pass.
                    instance = new BroadcastManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 注册广播
     */
    public void addAction(String action, BroadcastReceiver receiver) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            mContext.registerReceiver(receiver, filter);
            // Recorded only after registration succeeds, so a failing registerReceiver leaves the
            // map unchanged.
            receiverMap.put(action, receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册广播
     */
    public void addAction(String[] actions, BroadcastReceiver receiver) {
        try {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            mContext.registerReceiver(receiver, filter);
            for (String action : actions) {
                receiverMap.put(action, receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送广播
     */
    public void sendBroadcast(String action) {
        // Sends empty content, so receivers read an empty "result" extra rather than none.
        sendBroadcast(action, "");
    }

    /**
     * 发送广播
     */
    public void sendBroadcast(String action, Object content) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            // Content travels as its toString text under "result"; a null content throws here, the
            // exception is caught, and nothing is sent.
            intent.putExtra("result", content.toString());
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A receiver is unregistered once, and every action it was recorded for leaves the map with
     * it. Actions with no recorded receiver are skipped.
     */
    public void destroy(String... actions) {
        try {
            if (null != receiverMap) {
                for (String action : actions) {
                    BroadcastReceiver br = receiverMap.get(action);
                    if (br != null) {
                        mContext.unregisterReceiver(br);
                        receiverMap.values().removeAll(Collections.singleton(br));
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Once this is caught, any remaining actions in this call are not processed.
            Log.d("Broadcastmanager", e.toString());
        }
    }
}
