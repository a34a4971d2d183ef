package com.didi.onehybrid;

import com.didi.onehybrid.container.HybridableContainer;

/**
 * Base of the bridge modules a page calls; each instance belongs to one container.
 */
public abstract class BaseHybridModule {

    protected final HybridableContainer mHybridContainer;

    public BaseHybridModule(HybridableContainer container) {
        this.mHybridContainer = container;
    }
}
