/*
 * Delivers one asynchronous result, such as the files a chooser picked.
 */
package com.didi.onehybrid.api.wrapper;

public interface IValueCallback<T> extends IOrigin {
    void onReceiveValue(T value);
}
