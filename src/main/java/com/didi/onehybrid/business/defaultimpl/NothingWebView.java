/*
 * A placeholder IWebView whose operations all do nothing. Each query returns a fixed empty value:
 * null, false, 0, or the type string "Nothing". No state is kept, so no call affects any later
 * call, and methods can be called in any order. Every method except getView is final, so a
 * subclass can supply only a view while the rest of the behavior stays fixed.
 */
package com.didi.onehybrid.business.defaultimpl;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.view.View;

import com.didi.onehybrid.api.core.IWebChromeClient;
import com.didi.onehybrid.api.core.IWebSettings;
import com.didi.onehybrid.api.core.IWebView;
import com.didi.onehybrid.api.core.IWebViewClient;
import com.didi.onehybrid.api.wrapper.IValueCallback;
import com.didi.onehybrid.container.UpdateUIHandler;
import com.didi.onehybrid.jsbridge.IBridgeInvoker;

/**
 * Declared abstract so it cannot be created directly; a concrete subclass is needed even though it
 * has nothing to implement here.
 */
public abstract class NothingWebView implements IWebView{
    /**
     * Loading calls record nothing, so getUrl, getTitle and getProgress still return null or 0
     * after them.
     */
    @Override
    public final void loadUrl(String url) {
    }

    @Override
    public final void loadData(String data, String mimeType, String encoding) {
    }

    @Override
    public final void loadDataWithBaseURL(String url, String data, String mimeType,
                                          String encoding, String historyUrl) {
    }

    @Override
    public final void stopLoading() {
    }

    @Override
    public final void reload() {
    }

    @Override
    public final void goForward() {
    }

    @Override
    public final String getUrl() {
        return null;
    }

    @Override
    public final String getOriginalUrl() {
        return null;
    }

    /**
     * A progress of 0 means a caller waiting for the load to reach completion never sees it.
     */
    @Override
    public final int getProgress() {
        return 0;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final Bitmap getFavicon() {
        return null;
    }

    @Override
    public final boolean canGoForward() {
        return false;
    }

    @Override
    public final boolean pageDown(boolean bottom) {
        return false;
    }

    @Override
    public final void setWebViewClient(IWebViewClient client) {
    }

    @Override
    public final void setWebChromeClient(IWebChromeClient client) {
    }

    @Override
    public final void setDownloadListener(DownloadListener listener) {
    }

    @Override
    public final void setExtraData(String key, Object value) {
    }

    /**
     * setExtraData keeps no map, so this returns null for any key, including one just set.
     */
    @Override
    public final Object getExtraData(String key) {
        return null;
    }

    /**
     * The result callback is never invoked, so code that waits for a script result receives no
     * value.
     */
    @Override
    public final void evaluateJavascript(String script, IValueCallback<String> result) {
    }

    @Override
    public final void clearCache(boolean includeDiskFiles) {
    }

    @Override
    public final void clearHistory() {
    }

    @Override
    public final void clearFormData() {
    }

    /**
     * Callers that use the returned settings get null and must handle it.
     */
    @Override
    public final IWebSettings getWebSettings() {
        return null;
    }

    @Override
    public final void clearView() {
    }

    @Override
    public final int getContentHeight() {
        return 0;
    }

    @Override
    public final void pauseTimers() {
    }

    @Override
    public final void resumeTimers() {
    }

    @Override
    public final void addJavascriptInterface(Object object, String name) {
    }

    @Override
    public final void removeJavascriptInterface(String name) {
    }

    @Override
    public final float getScale() {
        return 0;
    }

    @Override
    public final void goBack() {
    }

    @Override
    public final void postUrl(String url, byte[] postData) {
    }

    @Override
    public final boolean pageUp(boolean top) {
        return false;
    }

    /**
     * Returns false for every step count, including 0 and negatives, matching canGoBack and
     * canGoForward.
     */
    @Override
    public final boolean canGoBackOrForward(int steps) {
        return false;
    }

    @Override
    public final void setWebContentsDebugEnabled(boolean enabled) {
    }

    @Override
    public final void goBackOrForward(int steps) {
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final Picture capturePicture() {
        return null;
    }

    @Override
    public final void removeAllViews() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onDestroy() {
    }

    /**
     * This constant is the only non-empty value the class returns and identifies this kind of web
     * view.
     */
    @Override
    public final String getType() {
        return "Nothing";
    }

    @Override
    public final void recycle() {
    }

    @Override
    public final void setBridgeInvoker(IBridgeInvoker invoker) {
    }

    @Override
    public final Object getExportModuleInstance(Class<?> clazz) {
        return null;
    }

    /**
     * Left non-final, unlike the other methods, so a subclass may return a real view.
     */
    @Override
    public View getView() {
        return null;
    }

    @Override
    public final void setUpdateUIHandler(UpdateUIHandler handler) {
    }

    /**
     * setUpdateUIHandler stores nothing, so this returns null even after a handler was set.
     */
    @Override
    public final UpdateUIHandler getUpdateUIHandler() {
        return null;
    }

    /**
     * Both the priority and the visibility flag are ignored.
     */
    @Override
    public final void setRendererPriorityPolicy(int rendererRequestedPriority,
                                                boolean waivedWhenNotVisible) {
    }

}
