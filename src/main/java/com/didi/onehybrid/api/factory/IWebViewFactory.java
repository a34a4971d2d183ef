package com.didi.onehybrid.api.factory;

import android.content.Context;

import com.didi.onehybrid.api.core.IWebView;

/**
 * Makes the web view a WebAssembler builds its page around.
 */
public interface IWebViewFactory {
    IWebView createWebView(Context context);
}
