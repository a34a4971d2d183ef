/*
 * Adapts both WebView file-chooser callbacks to one FileChooserOpener call, building a
 * FileChooserParams from the accept types and selection mode; the host then answers the page's
 * callback itself.
 */
package com.garmetro.garvilix.hybrid.module.filechooser;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.didi.onehybrid.container.FusionWebView;

/**
 * Turns a page's file-chooser request, of either WebView generation, into a request to the
 * host's FileChooserOpener. Without an opener the page is told nothing was picked.
 */
public class FileChooser {

    private final FusionWebView webView;
    private final FileChooserOpener opener;

    public FileChooser(FusionWebView webView, FileChooserOpener opener) {
        this.webView = webView;
        this.opener = opener;
    }

    /**
     * The single-file request of old WebViews.
     */
    public void openFileChooser(final ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        if (opener == null) {
            valueCallback.onReceiveValue(null);
            return;
        }
        String[] types = TextUtils.isEmpty(acceptType) ? new String[0] : acceptType.split(",");
        // The wrapper gives the old callback the first Uri, or null for a null or empty array;
        // multiple stays false because this API takes one file.
        opener.openFileChooser(webView, uris -> valueCallback.onReceiveValue(
                uris == null || uris.length == 0 ? null : uris[0]), new FileChooserParams(types, false));
    }

    public void showFileChooser(WebView view, ValueCallback<Uri[]> valueCallback,
                                WebChromeClient.FileChooserParams fileChooserParams) {
        if (opener == null) {
            valueCallback.onReceiveValue(null);
            return;
        }
        // Null params mean a single file of any type.
        boolean multiple = fileChooserParams != null
                && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        String[] types = fileChooserParams == null ? new String[0] : fileChooserParams.getAcceptTypes();
        opener.openFileChooser(view, valueCallback, new FileChooserParams(types, multiple));
    }
}
