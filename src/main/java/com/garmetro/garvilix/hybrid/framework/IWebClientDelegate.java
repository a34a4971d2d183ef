/*
 * Lets a plug-in claim a URL load; returning true stops further handling.
 */
package com.garmetro.garvilix.hybrid.framework;

import android.webkit.WebView;

public interface IWebClientDelegate {

    boolean shouldOverrideUrlLoading(WebView webView, String url);

}
