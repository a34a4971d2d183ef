/*
 * An activity that serves as its own HybridableContainer: it returns itself as the activity and
 * hands the web view, module and UI-handler lookups to the subclass's getWebView(). The module and
 * UI-handler lookups return null while that view is null. Because getFusionWebView() returns the
 * same view, a FusionWebView hosted here picks this activity as its container.
 */
package com.didi.onehybrid.container;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * An activity showing one FusionWebView, and the container of the bridge modules on it.
 */
public abstract class BaseHybridableActivity extends FragmentActivity implements HybridableContainer {

    public abstract FusionWebView getWebView();

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public FusionWebView getFusionWebView() {
        return getWebView();
    }

    @Override
    public Object getExportModuleInstance(Class moduleClass) {
        FusionWebView webView = getWebView();
        return webView == null ? null : webView.getExportModuleInstance(moduleClass);
    }

    @Override
    public UpdateUIHandler getUpdateUIHandler() {
        FusionWebView webView = getWebView();
        return webView == null ? null : webView.getUpdateUIHandler();
    }
}
