package com.didioil.biz_core.network.compatible;

import android.os.Handler;
import android.os.Looper;

import com.core.network.ApiConfig;
import com.core.network.ApiException;
import com.core.network.ApiManager;
import com.core.network.callback.ApiCallback;
import com.didioil.biz_core.network.IgnoreParseResult;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in (stubs/, see README) for the business-core network: one request of a task. exe()
 * collects the parameters (onSetupParams with exe's arguments; null values are left out), sends
 * the request to getApi() through ApiManager's client, parses the body with the configured parser
 * (a task that is IgnoreParseResult gets the body itself) and tells the callback on the main
 * thread: onSuccess, or onError with the configured failure message and code (an HTTP error has
 * its status as code).
 */
public abstract class BaseApiTask<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ApiCallback<T> callback;
    private final Map<String, Object> params = new LinkedHashMap<>();

    protected BaseApiTask(ApiCallback<T> callback) {
        this.callback = callback;
    }

    public abstract void onSetupParams(Object... params);

    public abstract String getApi();

    protected void put(String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /** The request of this task's kind for the URL and parameters. */
    abstract Request newRequest(String url, Map<String, Object> params);

    public void exe(Object... args) {
        final ApiConfig config = ApiManager.getConfig();
        params.clear();
        final Request request;
        try {
            onSetupParams(args);
            request = newRequest(config.getUrlTransform().transform(getApi()), new LinkedHashMap<>(params));
        } catch (RuntimeException e) {
            fail(config, e);
            return;
        }
        ApiManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(config, e);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new ApiException("服务异常（" + r.code() + "）", r.code());
                    }
                    String body = r.body().string();
                    Object result = BaseApiTask.this instanceof IgnoreParseResult
                            ? body : config.getParseResponse().parse(body, resultType());
                    MAIN.post(() -> {
                        if (callback != null) {
                            callback.onSuccess((T) result);
                        }
                    });
                } catch (Exception e) {
                    fail(config, e);
                }
            }
        });
    }

    private void fail(ApiConfig config, Throwable error) {
        ApiException failure = config.getExceptionTransform().transform(error);
        MAIN.post(() -> {
            if (callback != null) {
                callback.onError(failure.getMessage(), failure.getCode());
            }
        });
    }

    /** The T a subclass fixed, e.g. String for a task declared as APIGetTask&lt;String&gt;. */
    private Type resultType() {
        for (Class<?> c = getClass(); c != null && c != BaseApiTask.class; c = c.getSuperclass()) {
            Type parent = c.getGenericSuperclass();
            if (parent instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) parent;
                Type raw = parameterized.getRawType();
                Type argument = parameterized.getActualTypeArguments()[0];
                if ((raw == APIGetTask.class || raw == APIPostFormTask.class || raw == BaseApiTask.class)
                        && (argument instanceof Class || argument instanceof ParameterizedType)) {
                    return argument;
                }
            }
        }
        return Object.class;
    }
}
