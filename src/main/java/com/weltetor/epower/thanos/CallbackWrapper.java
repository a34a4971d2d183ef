package com.weltetor.epower.thanos;

import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.taobao.weex.bridge.JSCallback;

/**
 * Hands a bridge module's callback on to a Thanos page: the module's one result (or all of
 * them, when it gives several) goes to the engine's JSCallback.
 */
public class CallbackWrapper implements CallbackFunction {

    private final JSCallback callback;

    public CallbackWrapper(JSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallBack(Object... data) {
        if (callback != null) {
            callback.invoke(data.length == 1 ? data[0] : data);
        }
    }
}
