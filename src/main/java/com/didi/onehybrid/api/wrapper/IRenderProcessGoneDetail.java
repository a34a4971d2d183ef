/*
 * Why a renderer process ended: it crashed, or it was killed at the given priority.
 */
package com.didi.onehybrid.api.wrapper;

public interface IRenderProcessGoneDetail extends IOrigin {
    boolean didCrash();

    int rendererPriorityAtExit();
}
