package com.didioil.biz_core.network.compatible;

import com.core.network.callback.ApiCallback;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Stand-in (stubs/, see README) for the business-core network: a GET with the parameters as the query. */
public abstract class APIGetTask<T> extends BaseApiTask<T> {

    public APIGetTask(ApiCallback<T> callback) {
        super(callback);
    }

    @Override
    Request newRequest(String url, Map<String, Object> params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
