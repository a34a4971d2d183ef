package com.didioil.biz_core.network.compatible;

import android.util.Log;

import com.core.network.callback.ApiCallback;

/**
 * Stand-in (stubs/, see README) for the business-core network: a callback whose failures are
 * logged; subclasses that handle them too call super.onError first.
 */
public abstract class AbsProCallback<T> implements ApiCallback<T> {

    @Override
    public void onError(String msg, int code) {
        Log.w("AbsProCallback", "request failed: " + code + " " + msg);
    }
}
