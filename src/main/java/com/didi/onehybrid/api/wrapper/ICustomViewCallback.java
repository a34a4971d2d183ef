/*
 * The client calls this once the custom view it showed is hidden.
 */
package com.didi.onehybrid.api.wrapper;

public interface ICustomViewCallback extends IOrigin {
    void onCustomViewHidden();
}
