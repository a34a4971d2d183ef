/*
 * Wraps a web view resource request, exposing its url, host, method, headers, query values,
 * main-frame, redirect and gesture flags.
 */
package com.didi.onehybrid.api.wrapper;

import android.net.Uri;

import java.util.Map;

public interface IWebResourceRequest extends IOrigin {

    Uri getUrl();

    String getUrlHost();

    boolean isForMainFrame();

    boolean isRedirect();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();

    Map<String, String> getRequestQuery();
}
