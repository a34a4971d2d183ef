package com.didichuxing.omega.sdk.analysis;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.didichuxing.omega.sdk.init.OmegaSDK;

/**
 * Stand-in (stubs/, see README) for Omega's web view client: each page that finishes loading is
 * tracked as an event with its URL.
 */
public class OmegaWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        OmegaSDK.trackEvent("omg_web_page_finished", url);
    }
}
