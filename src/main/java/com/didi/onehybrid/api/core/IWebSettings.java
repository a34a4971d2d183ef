/*
 * Settings of an IWebView, which WebSettingsImpl implements over the platform WebSettings; int
 * arguments take the platform's constants.
 */
package com.didi.onehybrid.api.core;

import android.content.Context;

/**
 * The settings of an IWebView, mirroring android.webkit.WebSettings.
 */
public interface IWebSettings {

    /**
     * Kept for callers that still pass a plugin state; WebSettingsImpl ignores the value.
     */
    enum PluginState {
        ON, ON_DEMAND, OFF
    }

    String getUserAgentString();

    void setUserAgentString(String ua);

    String getDefaultUserAgent(Context context);

    boolean getJavaScriptEnabled();

    void setJavaScriptEnabled(boolean flag);

    boolean getBlockNetworkImage();

    void setBlockNetworkImage(boolean flag);

    void setPluginState(PluginState state);

    void setAllowFileAccess(boolean allow);

    void setLoadsImagesAutomatically(boolean flag);

    void setUseWideViewPort(boolean use);

    void setBuiltInZoomControls(boolean enabled);

    void setDefaultTextEncodingName(String encoding);

    void setDomStorageEnabled(boolean flag);

    void setCacheMode(int mode);

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    void setMixedContentMode(int mode);

    void setTextZoom(int textZoom);
}
