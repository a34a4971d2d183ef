/*
 * Exposes a platform WebSettings as IWebSettings by forwarding each call to the wrapped object,
 * except getDefaultUserAgent, which uses the static platform method with the given context, and
 * setPluginState, which does nothing. FusionBaseWebView makes one over its own getSettings(), so
 * every change applies to that view at once.
 */
package com.didi.onehybrid.android.wrapper;

import android.content.Context;
import android.webkit.WebSettings;

import com.didi.onehybrid.api.core.IWebSettings;

/**
 * IWebSettings over the platform WebSettings.
 */
public class WebSettingsImpl implements IWebSettings {

    /**
     * Getters read straight from these platform settings, so values are always live and nothing is
     * cached here.
     */
    private final WebSettings origin;

    public WebSettingsImpl(WebSettings origin) {
        this.origin = origin;
    }

    @Override
    public String getUserAgentString() {
        return origin.getUserAgentString();
    }

    @Override
    public void setUserAgentString(String ua) {
        origin.setUserAgentString(ua);
    }

    @Override
    public String getDefaultUserAgent(Context context) {
        // Does not read origin: it returns the platform default for the context, not this view's
        // current string, which setUserAgentString may have changed.
        return WebSettings.getDefaultUserAgent(context);
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return origin.getJavaScriptEnabled();
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        origin.setJavaScriptEnabled(flag);
    }

    @Override
    public boolean getBlockNetworkImage() {
        return origin.getBlockNetworkImage();
    }

    @Override
    public void setBlockNetworkImage(boolean flag) {
        origin.setBlockNetworkImage(flag);
    }

    /**
     * Plugins are gone from the platform WebView (API 18 on), so there is nothing to set.
     */
    @Override
    public void setPluginState(PluginState state) {
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        origin.setAllowFileAccess(allow);
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        origin.setLoadsImagesAutomatically(flag);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        origin.setUseWideViewPort(use);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        origin.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        origin.setDefaultTextEncodingName(encoding);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        origin.setDomStorageEnabled(flag);
    }

    @Override
    public void setCacheMode(int mode) {
        // The mode is one of the platform's WebSettings cache constants and is passed through
        // unchanged.
        origin.setCacheMode(mode);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        origin.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public void setMixedContentMode(int mode) {
        // Takes the platform's mixed content constants unchanged.
        origin.setMixedContentMode(mode);
    }

    @Override
    public void setTextZoom(int textZoom) {
        // A percentage passed as given; 100 leaves text at its normal size.
        origin.setTextZoom(textZoom);
    }
}
