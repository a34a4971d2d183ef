package com.core.network;

import android.app.Application;

import okhttp3.OkHttpClient;

/**
 * Stand-in (stubs/, see README) for the network core's entry: keeps the settings the app starts it
 * with (the app itself is not needed here) and the one HTTP client, made on the first request.
 * Requests sent before init use the plain settings of an empty ApiConfig.
 */
public final class ApiManager {

    private static ApiConfig sConfig;
    private static OkHttpClient sClient;

    private ApiManager() {
    }

    public static synchronized void init(Application app, ApiConfig.Builder builder) {
        sConfig = builder.build();
        sClient = null;
    }

    public static synchronized ApiConfig getConfig() {
        if (sConfig == null) {
            sConfig = ApiConfig.newBuilder().build();
        }
        return sConfig;
    }

    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = getConfig().getLazyClientLoader().load();
        }
        return sClient;
    }
}
