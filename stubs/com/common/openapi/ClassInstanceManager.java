package com.common.openapi;

import android.content.Context;

/**
 * Stand-in for the Lechange open-API module's instance holder (stubs/, see README): one instance
 * per process (newInstance returns it), holding the application context.
 */
public final class ClassInstanceManager {

    private static final ClassInstanceManager INSTANCE = new ClassInstanceManager();

    private Context mContext;

    private ClassInstanceManager() {
    }

    public static ClassInstanceManager newInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
