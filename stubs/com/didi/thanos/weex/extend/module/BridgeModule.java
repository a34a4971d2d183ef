package com.didi.thanos.weex.extend.module;

import android.content.Context;

import com.taobao.weex.bridge.JSCallback;

/**
 * Stand-in (stubs/, see README) for the Thanos engine's bridge module: the methods a Thanos page
 * calls, which the app's module implements. The engine is not rebuilt here; when it makes the
 * module for a page it gives it the page's context.
 */
public abstract class BridgeModule {

    /** The page's context, set by the engine. */
    public Context mContext;

    public Context getContext() {
        return mContext;
    }

    public abstract void getUserInfo(JSCallback callback);

    public abstract void getLocationInfo(JSCallback callback);

    public abstract void openWebViewURL(String url, JSCallback callback);

    public abstract void openURL(String url, JSCallback callback);

    public abstract void launchNav(String url, JSCallback callback);

    public abstract void shareSlideUp(JSCallback callback);

    public abstract void initEntrance(String params, JSCallback callback);
}
