/*
 * Interface that FusionBaseWebView implements over the platform WebView. Callers install framework
 * clients through setWebViewClient and setWebChromeClient, run scripts with evaluateJavascript,
 * and reach bridge modules through getExportModuleInstance, which gives one instance per class and
 * view. A view ends either with onDestroy or with recycle, which returns it to the pool.
 */
package com.didi.onehybrid.api.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.view.View;

import com.didi.onehybrid.api.wrapper.IValueCallback;
import com.didi.onehybrid.api.wrapper.IWebBackForwardList;
import com.didi.onehybrid.container.UpdateUIHandler;
import com.didi.onehybrid.jsbridge.IBridgeInvoker;

/**
 * The web view as the framework sees it, whatever engine lies behind it. Most members mirror
 * android.webkit.WebView; the rest carry the framework's own state (extras, bridge invoker, UI
 * handler, module instances).
 */
public interface IWebView {

    /**
     * Told when the page asks to download a file instead of showing it.
     */
    interface DownloadListener {
        /**
         * Receives the platform's download arguments unchanged, contentLength being the size the
         * platform reports.
         */
        void onDownloadStart(String url, String userAgent, String contentDisposition,
                             String mimetype, long contentLength);
    }

    void loadUrl(String url);

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String url, String data, String mimeType, String encoding,
                             String historyUrl);

    void stopLoading();

    void reload();

    void goForward();

    String getUrl();

    String getOriginalUrl();

    int getProgress();

    String getTitle();

    Bitmap getFavicon();

    boolean canGoForward();

    boolean pageDown(boolean bottom);

    boolean pageUp(boolean top);

    void setWebViewClient(IWebViewClient client);

    void setWebChromeClient(IWebChromeClient client);

    void setDownloadListener(DownloadListener listener);

    void setExtraData(String key, Object value);

    Object getExtraData(String key);

    /**
     * result may be null when the script's value is not wanted; FusionBaseWebView runs the script
     * on the main thread.
     */
    void evaluateJavascript(String script, IValueCallback<String> result);

    void clearCache(boolean includeDiskFiles);

    void clearHistory();

    void clearFormData();

    IWebSettings getWebSettings();

    void clearView();

    int getContentHeight();

    void pauseTimers();

    void resumeTimers();

    void addJavascriptInterface(Object object, String name);

    void removeJavascriptInterface(String name);

    float getScale();

    void goBack();

    void postUrl(String url, byte[] postData);

    /**
     * Negative steps go back and positive ones forward.
     */
    boolean canGoBackOrForward(int steps);

    void setWebContentsDebugEnabled(boolean enabled);

    void goBackOrForward(int steps);

    boolean canGoBack();

    Picture capturePicture();

    void removeAllViews();

    void onPause();

    void onResume();

    /**
     * Ends the view; in FusionBaseWebView it also drops extras and module instances and detaches
     * the view from its parent.
     */
    void onDestroy();

    /**
     * Names the engine behind the view; FusionBaseWebView returns "android".
     */
    String getType();

    /**
     * Alternative to onDestroy for pooled views: state is cleared and the view is kept for reuse
     * or destroyed.
     */
    void recycle();

    void setBridgeInvoker(IBridgeInvoker invoker);

    /**
     * Returns the cached instance for the class or builds one; null when the class is null or
     * cannot be built.
     */
    Object getExportModuleInstance(Class<?> clazz);

    View getView();

    void setUpdateUIHandler(UpdateUIHandler handler);

    UpdateUIHandler getUpdateUIHandler();

    void setRendererPriorityPolicy(int rendererRequestedPriority, boolean waivedWhenNotVisible);

    /**
     * Defaults return null so implementations without these features need not override them.
     */
    default Activity getActivity() {
        return null;
    }

    default IBridgeInvoker getBridgeInvoker() {
        return null;
    }

    default IWebBackForwardList copyBackForwardLists() {
        return null;
    }
}
