/*
 * Builds a ready-to-use IWebView. init creates it through the given factory, turns on web contents
 * debugging only for a debug build, applies toSettings, and then attaches the view client and the
 * chrome client. Both methods are open, so a subclass can change the settings without rewriting
 * creation.
 */
package com.didi.onehybrid.business.assemble

import android.content.Context
import android.webkit.WebSettings
import com.didi.onehybrid.api.IWebIndicator
import com.didi.onehybrid.api.core.IWebChromeClient
import com.didi.onehybrid.api.core.IWebSettings
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.core.IWebViewClient
import com.didi.onehybrid.api.factory.IWebViewFactory
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog

open class WebViewInitializer constructor(private val context:Context) {
    open fun init(factory: IWebViewFactory, webViewClient: IWebViewClient,
                  chromeClient: IWebChromeClient, webIndicator: IWebIndicator): IWebView {
        FusionLog.log("WebViewInitializer init start ...");
        val webView = factory.createWebView(context);
        // The debug check gets the application context, not the context passed to the constructor.
        if (Util.isApkDebug(context.applicationContext)){
            webView.setWebContentsDebugEnabled(true);
        }
        toSettings(webView.getWebSettings());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        return webView;
    }

    open fun  toSettings(webSettings: IWebSettings) {
        FusionLog.log("WebViewInitializer toSettings");
        //播放HTML中的音频、视频
        webSettings.setPluginState(IWebSettings.PluginState.ON);
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Stops page content from reading the device file system through file URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        // 页面是否可缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        // LOAD_DEFAULT uses cached resources while they are valid and otherwise fetches from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //是否允许JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // HTTPS pages cannot load HTTP subresources in this mode.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
}
