package com.didioil.biz_core.network;

import com.core.network.ILazyClientLoader;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import stub.StubHosts;

/** Stand-in (stubs/, see README) for the business-core network: the app's HTTP client, routed through StubHosts. */
public class OilLazyClientLoader implements ILazyClientLoader {

    @Override
    public OkHttpClient load() {
        return new OkHttpClient.Builder()
                .addInterceptor(StubHosts.INTERCEPTOR)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}
