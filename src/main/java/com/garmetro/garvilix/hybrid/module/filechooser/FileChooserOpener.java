package com.garmetro.garvilix.hybrid.module.filechooser;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The host that shows the picker and hands the chosen files to the callback.
 */
public interface FileChooserOpener {
    void openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
}
