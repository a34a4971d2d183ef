package com.core.network;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import stub.StubHosts;

/**
 * Stand-in (stubs/, see README) for the network core's settings. A part the app leaves unset
 * falls back to a plain one: the body parsed as JSON of the result type (a String result is the
 * body itself), the API used as the URL, the failure's own message with code -1, and an OkHttp
 * client that routes through StubHosts.
 */
public final class ApiConfig {

    private final IParseResponse parseResponse;
    private final IUrlTransform urlTransform;
    private final IExceptionTransform exceptionTransform;
    private final ILazyClientLoader lazyClientLoader;

    private ApiConfig(Builder builder) {
        parseResponse = builder.parseResponse != null ? builder.parseResponse
                : (body, type) -> type == String.class ? body : new Gson().fromJson(body, type);
        urlTransform = builder.urlTransform != null ? builder.urlTransform : api -> api;
        exceptionTransform = builder.exceptionTransform != null ? builder.exceptionTransform
                : error -> error instanceof ApiException ? (ApiException) error
                        : new ApiException(String.valueOf(error.getMessage()), -1, error);
        lazyClientLoader = builder.lazyClientLoader != null ? builder.lazyClientLoader
                : () -> new OkHttpClient.Builder().addInterceptor(StubHosts.INTERCEPTOR).build();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public IParseResponse getParseResponse() {
        return parseResponse;
    }

    public IUrlTransform getUrlTransform() {
        return urlTransform;
    }

    public IExceptionTransform getExceptionTransform() {
        return exceptionTransform;
    }

    public ILazyClientLoader getLazyClientLoader() {
        return lazyClientLoader;
    }

    public static final class Builder {
        private IParseResponse parseResponse;
        private IUrlTransform urlTransform;
        private IExceptionTransform exceptionTransform;
        private ILazyClientLoader lazyClientLoader;

        private Builder() {
        }

        public Builder parseResponse(IParseResponse parseResponse) {
            this.parseResponse = parseResponse;
            return this;
        }

        public Builder urlTransform(IUrlTransform urlTransform) {
            this.urlTransform = urlTransform;
            return this;
        }

        public Builder exceptionTransform(IExceptionTransform exceptionTransform) {
            this.exceptionTransform = exceptionTransform;
            return this;
        }

        public Builder lazyClientLoader(ILazyClientLoader lazyClientLoader) {
            this.lazyClientLoader = lazyClientLoader;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
