package com.didichuxing.dfbasesdk.logupload2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.didioil.biz_core.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in (stubs/, see README) for the log SDK's app monitor: it watches the app's activities and
 * runs each foreground listener when the app comes to the foreground (its first activity started).
 */
public final class AppMonitor {

    private static final AppMonitor INSTANCE = new AppMonitor();

    private final Map<String, Runnable> foregroundListeners = new LinkedHashMap<>();
    private boolean watching;
    private int started;

    private AppMonitor() {
    }

    public static AppMonitor getInst() {
        return INSTANCE;
    }

    public synchronized void setForegroundListener(String key, Runnable listener) {
        foregroundListeners.put(key, listener);
        Application app = UIUtils.getApp();
        if (!watching && app != null) {
            watching = true;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    if (started++ == 0) {
                        for (Runnable foreground : listeners()) {
                            foreground.run();
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    started--;
                }

                @Override public void onActivityCreated(Activity activity, Bundle state) { }
                @Override public void onActivityResumed(Activity activity) { }
                @Override public void onActivityPaused(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                @Override public void onActivityDestroyed(Activity activity) { }
            });
        }
    }

    /** Background listeners are set by no caller in this build, so there is none to remove. */
    public synchronized void removeBackgroundListener(String key) {
    }

    private synchronized ArrayList<Runnable> listeners() {
        return new ArrayList<>(foregroundListeners.values());
    }
}
