/*
 * Closes a JavaScript alert, confirm or before-unload dialog as cancelled or confirmed.
 */
package com.didi.onehybrid.api.wrapper;

public interface IJsResult extends IOrigin {
    void cancel();

    void confirm();
}
