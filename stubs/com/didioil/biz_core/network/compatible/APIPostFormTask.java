package com.didioil.biz_core.network.compatible;

import com.core.network.callback.ApiCallback;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/** Stand-in (stubs/, see README) for the business-core network: a POST with the parameters as a form. */
public abstract class APIPostFormTask<T> extends BaseApiTask<T> {

    public APIPostFormTask(ApiCallback<T> callback) {
        super(callback);
    }

    @Override
    Request newRequest(String url, Map<String, Object> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
