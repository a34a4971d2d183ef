package com.didichuxing.foundation.rpc;

import android.os.Handler;
import android.os.Looper;

import com.didichuxing.foundation.gson.GsonDeserializer;
import com.didichuxing.foundation.gson.GsonSerializer;
import com.didichuxing.foundation.io.Deserializer;
import com.didichuxing.foundation.io.Serializer;
import com.didichuxing.foundation.io.StringDeserializer;
import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.net.rpc.http.HttpRpc;
import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Path;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.foundation.rpc.annotation.TargetThread;
import com.didichuxing.foundation.rpc.annotation.ThreadType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okio.Buffer;

/** Stand-in (stubs/, see README): the implementation behind RpcServiceFactory.newRpcService. */
final class RpcServiceProxy implements InvocationHandler {

    private static final String FORM = "application/x-www-form-urlencoded";

    private final RpcClient<HttpRpcRequest, HttpRpcResponse> client;
    private final HttpUrl base;

    RpcServiceProxy(RpcClient<HttpRpcRequest, HttpRpcResponse> client, HttpUrl base) {
        this.client = client;
        this.base = base;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return proxy.getClass().getInterfaces()[0].getName() + "@" + base;
            }
        }
        Object[] values = args == null ? new Object[0] : args;
        Type[] types = method.getGenericParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();

        HttpUrl.Builder url = url(method.getAnnotation(Path.class));
        Map<String, Object> fields = new LinkedHashMap<>();
        Object wholeBody = null;
        RpcService.Callback<Object> callback = null;
        Type resultType = Object.class;
        ThreadType thread = ThreadType.MAIN;
        for (int i = 0; i < values.length; i++) {
            if (RpcService.Callback.class.isAssignableFrom(rawType(types[i]))) {
                callback = (RpcService.Callback<Object>) values[i];
                resultType = types[i] instanceof ParameterizedType
                        ? ((ParameterizedType) types[i]).getActualTypeArguments()[0] : Object.class;
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof TargetThread) {
                        thread = ((TargetThread) annotation).value();
                    }
                }
                continue;
            }
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof QueryParameter) {
                    for (Map.Entry<String, Object> field : named(((QueryParameter) annotation).value(), values[i]).entrySet()) {
                        url.addQueryParameter(field.getKey(), String.valueOf(field.getValue()));
                    }
                } else if (annotation instanceof BodyParameter) {
                    String name = ((BodyParameter) annotation).value();
                    if (name.isEmpty()) {
                        wholeBody = values[i];
                    } else {
                        fields.put(name, values[i]);
                    }
                }
            }
        }

        HttpRpcRequest.Builder request = new HttpRpcRequest.Builder();
        Post post = method.getAnnotation(Post.class);
        if (post != null) {
            Object body = wholeBody != null ? wholeBody : fields;
            request.post(url.build().toString(), body(post.contentType(), body, method.getAnnotation(Serialization.class)));
        } else if (method.getAnnotation(Get.class) != null) {
            request.get(url.build().toString());
        } else {
            throw new UnsupportedOperationException(method + " has neither @Get nor @Post");
        }

        Deserialization deserialization = method.getAnnotation(Deserialization.class);
        Deserializer<Object> deserializer = deserialization != null
                ? (Deserializer<Object>) make(deserialization.value(), resultType)
                : resultType == String.class ? (Deserializer<Object>) (Deserializer<?>) new StringDeserializer()
                : new GsonDeserializer<>(resultType);
        final RpcService.Callback<Object> target = callback;
        final ThreadType on = thread;
        client.newRpc(request.build()).enqueue(new HttpRpc.Callback() {
            @Override
            public void onSuccess(HttpRpcResponse response) {
                if (!response.isSuccessful()) {
                    fail(new IOException("HTTP " + response.getStatus() + " " + response.getReason()));
                    return;
                }
                Object result;
                try (InputStream in = response.getEntity().getContent()) {
                    result = in == null ? null : deserializer.deserialize(in);
                } catch (IOException e) {
                    fail(e);
                    return;
                } catch (RuntimeException e) {
                    fail(new IOException(e));
                    return;
                }
                if (target != null) {
                    deliver(on, () -> target.onSuccess(result));
                }
            }

            @Override
            public void onFailure(HttpRpcRequest request, IOException e) {
                fail(e);
            }

            private void fail(IOException e) {
                if (target != null) {
                    deliver(on, () -> target.onFailure(e));
                }
            }
        });
        return null;
    }

    private HttpUrl.Builder url(Path path) {
        HttpUrl.Builder url = base.newBuilder();
        if (path != null && !path.value().isEmpty()) {
            String basePath = base.encodedPath();
            if (basePath.endsWith("/")) {
                basePath = basePath.substring(0, basePath.length() - 1);
            }
            url.encodedPath(basePath + (path.value().startsWith("/") ? "" : "/") + path.value());
        }
        return url;
    }

    /** The fields a parameter gives: one of its name, or with an empty name each entry of a Map; nulls left out. */
    private static Map<String, Object> named(String name, Object value) {
        Map<String, Object> fields = new LinkedHashMap<>();
        if (!name.isEmpty()) {
            if (value != null) {
                fields.put(name, value);
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    fields.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static HttpBody body(String contentType, Object value, Serialization serialization) throws Exception {
        byte[] bytes;
        if (contentType.startsWith(FORM)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> field : named("", value).entrySet()) {
                form.add(field.getKey(), String.valueOf(field.getValue()));
            }
            Buffer buffer = new Buffer();
            form.build().writeTo(buffer);
            bytes = buffer.readByteArray();
        } else {
            Serializer<Object> serializer = serialization != null
                    ? (Serializer<Object>) make(serialization.value(), value.getClass())
                    : new GsonSerializer<>();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = serializer.serialize(value)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            bytes = out.toByteArray();
        }
        return new HttpBody() {
            @Override
            public String getContentType() {
                return contentType;
            }

            @Override
            public InputStream getContent() {
                return new ByteArrayInputStream(bytes);
            }
        };
    }

    /** An instance made with a (java.lang.reflect.Type) constructor, else a no-arg one. */
    private static Object make(Class<?> type, Type target) {
        try {
            try {
                return type.getConstructor(Type.class).newInstance(target);
            } catch (NoSuchMethodException e) {
                return type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + type.getName(), e);
        }
    }

    private static Class<?> rawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static void deliver(ThreadType thread, Runnable runnable) {
        if (thread == ThreadType.WORKER) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
