package com.garmetro.garvilix.hybrid.module;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.HybridableContainer;

/**
 * Tells the page when its container comes to the front and when it leaves it, through the page's
 * handlers "RunningState".onForeground and .onBackground (Fusion.register).
 */
public class RunningStateModule extends BaseHybridModule {

    public RunningStateModule(HybridableContainer container) {
        super(container);
    }

    public void onRunningInForeground() {
        tellPage("onForeground");
    }

    public void onRunningInBackground() {
        tellPage("onBackground");
    }

    private void tellPage(String method) {
        FusionWebView webView = mHybridContainer.getFusionWebView();
        if (webView != null && webView.getBridgeInvoker() != null) {
            webView.getBridgeInvoker().invokeJSMethod("RunningState", method);
        }
    }
}
