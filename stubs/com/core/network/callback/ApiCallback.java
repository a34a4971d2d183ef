package com.core.network.callback;

/** Stand-in (stubs/, see README) for the network core: a request's result, told on the main thread. */
public interface ApiCallback<T> {

    void onSuccess(T data);

    void onError(String msg, int code);
}
