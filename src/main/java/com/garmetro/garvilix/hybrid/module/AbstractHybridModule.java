package com.garmetro.garvilix.hybrid.module;

import android.app.Activity;
import android.content.Intent;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.HybridableContainer;

/**
 * Base of the app's bridge modules: gives the page's activity and container, and receives the
 * activity and permission results the container routes back to the module.
 */
public abstract class AbstractHybridModule extends BaseHybridModule {

    public AbstractHybridModule(HybridableContainer container) {
        super(container);
    }

    public Activity getActivity() {
        return mHybridContainer == null ? null : mHybridContainer.getActivity();
    }

    /**
     * The container as a full HybridContainer; null when the page's host is only a
     * HybridableContainer (a plain web view or a BaseHybridableActivity).
     */
    public HybridContainer getHybridContainer() {
        return mHybridContainer instanceof HybridContainer ? (HybridContainer) mHybridContainer : null;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
