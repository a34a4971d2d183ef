package com.weltetor.epower;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltetor.epower.foundation.BaseApplication;

/**
 * The server environment the app talks to: 2 pre-release (sandbox), 3 test, 4 dev (daily), any
 * other value online. The debug tools switch it; it is kept across starts.
 */
public final class EnvSet {

    public static final int MODE_ONLINE = 1;

    private static final EnvSet INSTANCE = new EnvSet();

    private EnvSet() {
    }

    public static EnvSet getInstance() {
        return INSTANCE;
    }

    public int getServerMode() {
        return prefs().getInt("server_mode", MODE_ONLINE);
    }

    public void setServerMode(int mode) {
        prefs().edit().putInt("server_mode", mode).apply();
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences("env_set", Context.MODE_PRIVATE);
    }
}
