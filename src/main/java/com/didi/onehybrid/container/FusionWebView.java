package com.didi.onehybrid.container;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.didi.onehybrid.android.core.FusionBaseWebView;
import com.didi.onehybrid.business.function.jsbridge.BridgeItem;
import com.didi.onehybrid.business.setting.FusionSettingSupervisor;
import com.didi.onehybrid.devmode.FusionRuntimeInfo;
import com.didi.onehybrid.jsbridge.WebViewJavascriptBridge;

/**
 * The web view of a hybrid page. Bridge modules living on it are made with its container: the
 * activity when that is a HybridableContainer showing this view, otherwise the view itself
 * (its activity, itself, its modules and its UI handler).
 */
public class FusionWebView extends FusionBaseWebView {

    private final FusionRuntimeInfo fusionRuntimeInfo = new FusionRuntimeInfo();

    private final HybridableContainer viewContainer = new HybridableContainer() {
        @Override
        public Activity getActivity() {
            return FusionWebView.this.getActivity();
        }

        @Override
        public FusionWebView getFusionWebView() {
            return FusionWebView.this;
        }

        @Override
        public Object getExportModuleInstance(Class moduleClass) {
            return FusionWebView.this.getExportModuleInstance(moduleClass);
        }

        @Override
        public UpdateUIHandler getUpdateUIHandler() {
            return FusionWebView.this.getUpdateUIHandler();
        }
    };

    /**
     * The bridge the container clients use; made on first use, with the bridge invoker the view
     * has then.
     */
    private BridgeItem bridgeItem;

    public FusionWebView(Context context) {
        super(context);
        setBridgeInvoker(new WebViewJavascriptBridge(this, fusionRuntimeInfo));
    }

    public FusionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBridgeInvoker(new WebViewJavascriptBridge(this, fusionRuntimeInfo));
    }

    public FusionRuntimeInfo getFusionRuntimeInfo() {
        return fusionRuntimeInfo;
    }

    @Override
    protected HybridableContainer getHybridableContainer() {
        Activity activity = getActivity();
        if (activity instanceof HybridableContainer && ((HybridableContainer) activity).getFusionWebView() == this) {
            return (HybridableContainer) activity;
        }
        return viewContainer;
    }

    public void onStart() {
        onResume();
    }

    public void onStop() {
        onPause();
    }

    public void onDestory() {
        onDestroy();
    }

    BridgeItem bridgeItem() {
        if (bridgeItem == null) {
            bridgeItem = new BridgeItem(getBridgeInvoker(), new FusionSettingSupervisor(null, null, null, null),
                    fusionRuntimeInfo);
        }
        return bridgeItem;
    }
}
