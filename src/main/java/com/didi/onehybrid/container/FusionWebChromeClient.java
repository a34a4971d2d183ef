package com.didi.onehybrid.container;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.didi.onehybrid.android.wrapper.JsPromptResultImpl;

/**
 * WebChromeClient of a container page: injects the page's bridge script while the page loads and
 * answers the bridge's prompt() messages.
 */
public class FusionWebChromeClient extends WebChromeClient {

    private final FusionWebView mWebView;

    public FusionWebChromeClient(FusionWebView webView) {
        this.mWebView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mWebView != null) {
            mWebView.bridgeItem().onProgressChanged(mWebView, newProgress);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (mWebView == null) {
            return false;
        }
        return mWebView.bridgeItem().onJsPrompt(mWebView, url, message, defaultValue, new JsPromptResultImpl(result));
    }

    /**
     * File picking for pages of old web views; no file is chosen unless a subclass picks one.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
