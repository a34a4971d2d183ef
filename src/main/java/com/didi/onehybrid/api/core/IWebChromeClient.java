/*
 * Implemented by callers and installed with IWebView.setWebChromeClient. FusionBaseWebView's
 * ChromeClientAdapter calls each method from the matching platform callback, passing itself where
 * a view is expected and wrapping each platform object.
 */
package com.didi.onehybrid.api.core;

import android.net.Uri;
import android.view.View;

import com.didi.onehybrid.api.wrapper.IConsoleMessage;
import com.didi.onehybrid.api.wrapper.ICustomViewCallback;
import com.didi.onehybrid.api.wrapper.IFileChooserParams;
import com.didi.onehybrid.api.wrapper.IGeolocationPermissionsCallback;
import com.didi.onehybrid.api.wrapper.IJsPromptResult;
import com.didi.onehybrid.api.wrapper.IJsResult;
import com.didi.onehybrid.api.wrapper.IPermissionRequest;
import com.didi.onehybrid.api.wrapper.IQuotaUpdater;
import com.didi.onehybrid.api.wrapper.IValueCallback;

/**
 * android.webkit.WebChromeClient's callbacks, with the framework's wrappers in place of the
 * platform objects.
 */
public interface IWebChromeClient {

    void onProgressChanged(IWebView view, int newProgress);

    void onReceivedTitle(IWebView view, String title);

    /**
     * Returning true means the client shows the dialog and must settle it through result; false
     * leaves it to the platform.
     */
    boolean onJsAlert(IWebView view, String url, String message, IJsResult result);

    boolean onJsConfirm(IWebView view, String url, String message, IJsResult result);

    boolean onJsPrompt(IWebView view, String url, String message, String defaultValue,
                       IJsPromptResult result);

    boolean onJsBeforeUnload(IWebView view, String url, String message, IJsResult result);

    boolean onJsTimeout();

    /**
     * Older overload receiving the raw console fields instead of an IConsoleMessage.
     */
    void onConsoleMessage(String message, int lineNumber, String sourceID);

    boolean onConsoleMessage(IConsoleMessage consoleMessage);

    /**
     * Returning true means the client keeps the callback and must call it once with the chosen
     * files.
     */
    boolean onShowFileChooser(IWebView webView, IValueCallback<Uri[]> filePathCallback,
                              IFileChooserParams fileChooserParams);

    /**
     * Single-file form, forwarded without a view.
     */
    void openFileChooser(IValueCallback<Uri> uploadMsg, String acceptType, String capture);

    void onPermissionRequest(IPermissionRequest request);

    void onShowCustomView(View view, ICustomViewCallback callback);

    void onHideCustomView();

    void onGeolocationPermissionsShowPrompt(String origin, IGeolocationPermissionsCallback callback);

    void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                 long estimatedDatabaseSize, long totalQuota,
                                 IQuotaUpdater quotaUpdater);
}
