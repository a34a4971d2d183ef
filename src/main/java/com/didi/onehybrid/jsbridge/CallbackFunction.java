package com.didi.onehybrid.jsbridge;

/**
 * Hands a bridge call's result back to the page.
 */
public interface CallbackFunction {
    void onCallBack(Object... data);
}
