package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.rpc.Rpc;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.StubHosts;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library: the "http" client. Its calls pass the
 * given RpcInterceptors, then OkHttp; every request goes through stub.StubHosts.INTERCEPTOR.
 */
public final class HttpRpcClient extends RpcClient<HttpRpcRequest, HttpRpcResponse> {

    private static final OkHttpClient OK_HTTP = new OkHttpClient.Builder()
            .addInterceptor(StubHosts.INTERCEPTOR)
            .build();

    @SuppressWarnings("rawtypes")
    final List<RpcInterceptor> interceptors;

    @SuppressWarnings("rawtypes")
    HttpRpcClient(List<RpcInterceptor> interceptors) {
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(interceptors));
    }

    @Override
    public RpcClient.Builder<HttpRpcRequest, HttpRpcResponse> newBuilder() {
        return () -> new HttpRpcClient(interceptors);
    }

    @Override
    public Rpc<HttpRpcRequest, HttpRpcResponse> newRpc(HttpRpcRequest request) {
        return new HttpRpc(this, request);
    }

    /** The end of the interceptor chain: the request on the wire. */
    HttpRpcResponse send(HttpRpcRequest request) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.url);
        for (String[] header : request.headers) {
            builder.addHeader(header[0], header[1]);
        }
        RequestBody body = null;
        if (request.entity != null) {
            body = toRequestBody(request.entity);
        } else if (!"GET".equals(request.method)) {
            body = RequestBody.create(new byte[0], null);
        }
        builder.method(request.method, body);
        return new HttpRpcResponse(OK_HTTP.newCall(builder.build()).execute());
    }

    private static RequestBody toRequestBody(HttpBody entity) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = entity.getContent()) {
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        String type = entity.getContentType();
        return RequestBody.create(bytes.toByteArray(), type == null ? null : MediaType.parse(type));
    }
}
