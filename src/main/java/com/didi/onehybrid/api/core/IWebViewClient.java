/*
 * Declares the load, error, security and input callbacks a web view reports to its client, each
 * taking the IWebView that raised it. Several come in pairs, one taking a plain URL string and one
 * taking an IWebResourceRequest, matching the older and newer platform signatures. Handlers,
 * requests and responses arrive as IOrigin wrappers, so an implementation reaches the platform
 * object only through getOriginEntity().
 */
package com.didi.onehybrid.api.core;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

import com.didi.onehybrid.api.wrapper.IClientCertRequest;
import com.didi.onehybrid.api.wrapper.IHttpAuthHandler;
import com.didi.onehybrid.api.wrapper.IRenderProcessGoneDetail;
import com.didi.onehybrid.api.wrapper.ISafeBrowsingResponse;
import com.didi.onehybrid.api.wrapper.ISslError;
import com.didi.onehybrid.api.wrapper.ISslErrorHandler;
import com.didi.onehybrid.api.wrapper.IWebResourceError;
import com.didi.onehybrid.api.wrapper.IWebResourceRequest;
import com.didi.onehybrid.api.wrapper.IWebResourceResponse;

/**
 * android.webkit.WebViewClient's callbacks, with the framework's wrappers in place of the
 * platform objects.
 */
public interface IWebViewClient {

    /**
     * Returning true stops the web view from loading the URL itself.
     */
    boolean shouldOverrideUrlLoading(IWebView view, String url);

    boolean shouldOverrideUrlLoading(IWebView view, IWebResourceRequest request);

    void onPageStarted(IWebView view, String url, Bitmap favicon);

    void onPageFinished(IWebView view, String url);

    void onLoadResource(IWebView view, String url);

    void onPageCommitVisible(IWebView view, String url);

    /**
     * A non-null response is served in place of the network load, and null lets the load go ahead.
     */
    IWebResourceResponse shouldInterceptRequest(IWebView view, String url);

    IWebResourceResponse shouldInterceptRequest(IWebView view, IWebResourceRequest request);

    /**
     * The client answers by sending one message: cancelMsg stops the load and continueMsg carries
     * on.
     */
    void onTooManyRedirects(IWebView view, Message cancelMsg, Message continueMsg);

    void onReceivedError(IWebView view, int errorCode, String description, String failingUrl);

    void onReceivedError(IWebView view, IWebResourceRequest request, IWebResourceError error);

    void onReceivedHttpError(IWebView view, IWebResourceRequest request,
                             IWebResourceResponse errorResponse);

    void onFormResubmission(IWebView view, Message dontResend, Message resend);

    void doUpdateVisitedHistory(IWebView view, String url, boolean isReload);

    /**
     * The load waits on the handler: proceed() continues despite the error and cancel() drops it.
     */
    void onReceivedSslError(IWebView view, ISslErrorHandler handler, ISslError error);

    void onReceivedClientCertRequest(IWebView view, IClientCertRequest request);

    void onReceivedHttpAuthRequest(IWebView view, IHttpAuthHandler handler, String host,
                                   String realm);

    boolean shouldOverrideKeyEvent(IWebView view, KeyEvent event);

    void onUnhandledKeyEvent(IWebView view, KeyEvent event);

    void onScaleChanged(IWebView view, float oldScale, float newScale);

    void onReceivedLoginRequest(IWebView view, String realm, String account, String args);

    /**
     * Returning true claims the renderer's end was handled, and false lets the app process end
     * with it.
     */
    boolean onRenderProcessGone(IWebView view, IRenderProcessGoneDetail detail);

    void onSafeBrowsingHit(IWebView view, IWebResourceRequest request, int threatType,
                           ISafeBrowsingResponse callback);
}
