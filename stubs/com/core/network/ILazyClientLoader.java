package com.core.network;

import okhttp3.OkHttpClient;

/** Stand-in (stubs/, see README) for the network core: makes the HTTP client on the first request. */
public interface ILazyClientLoader {

    OkHttpClient load();
}
