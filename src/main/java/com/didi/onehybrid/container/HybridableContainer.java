package com.didi.onehybrid.container;

import android.app.Activity;

/**
 * What a bridge module is built with: the page's activity, its web view and the module
 * instances living on that web view.
 */
public interface HybridableContainer {

    Activity getActivity();

    FusionWebView getFusionWebView();

    Object getExportModuleInstance(Class moduleClass);

    UpdateUIHandler getUpdateUIHandler();
}
