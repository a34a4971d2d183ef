/*
 * Offers each URL load first to the FusionWebView's bridge item, which may claim it, and lets an
 * optional delegate set through setWebviewClient decide the rest. Resource loads reach both the
 * bridge and the delegate. Page start, page finish, the older error callback and request
 * interception go to the delegate alone. Without a delegate, interception returns null, so the web
 * view loads the resource normally.
 */
package com.didi.onehybrid.container;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a container page: fusion:// bridge URLs go to the page's bridge; an optional
 * delegate client is told of every load as well.
 */
public class FusionWebViewClient extends WebViewClient {

    private final FusionWebView mWebView;
    /**
     * Optional; while it is null, every delegated callback keeps the platform's default result.
     */
    private WebViewClient mDelegate;

    public FusionWebViewClient(FusionWebView webView) {
        this.mWebView = webView;
    }

    /**
     * The container's web view is read once here, so a view the container swaps in later is not
     * seen.
     */
    public FusionWebViewClient(HybridableContainer container) {
        this(container.getFusionWebView());
    }

    public void setWebviewClient(WebViewClient webViewClient) {
        this.mDelegate = webViewClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The bridge is asked first, and a URL it claims never reaches the delegate.
        if (mWebView != null && mWebView.bridgeItem().shouldOverrideUrlLoading(mWebView, url)) {
            return true;
        }
        return mDelegate != null && mDelegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Both are told of the resource, the bridge before the delegate.
        if (mWebView != null) {
            mWebView.bridgeItem().onLoadResource(mWebView, url);
        }
        if (mDelegate != null) {
            mDelegate.onLoadResource(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mDelegate != null) {
            mDelegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mDelegate != null) {
            mDelegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mDelegate != null) {
            mDelegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return mDelegate != null ? mDelegate.shouldInterceptRequest(view, request) : null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return mDelegate != null ? mDelegate.shouldInterceptRequest(view, url) : null;
    }
}
