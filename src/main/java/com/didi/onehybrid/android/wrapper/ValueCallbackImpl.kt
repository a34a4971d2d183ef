/*
 * Forwards a value to an optional platform ValueCallback, logging the wrapped callback first.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.ValueCallback

import com.didi.onehybrid.api.wrapper.IValueCallback
import com.didi.onehybrid.util.log.FusionLog

class ValueCallbackImpl<T>(val origin: ValueCallback<T>?): IValueCallback<T> {
    /**
     * The log line is written even when origin is null, and in that case the value is dropped.
     */
    override fun onReceiveValue(t: T) {
        FusionLog.log("onReceiveValue $origin")
        origin?.onReceiveValue(t)
    }

    override fun getOriginEntity(): Any? {
        return origin
    }

}
