package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.rpc.Rpc;
import com.didichuxing.foundation.rpc.RpcInterceptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library: one HTTP call. On a worker thread the
 * request passes the client's RpcInterceptors in order, then goes out through OkHttp (and
 * stub.StubHosts); the callback hears the reply or the failure on that thread.
 */
public final class HttpRpc implements Rpc<HttpRpcRequest, HttpRpcResponse> {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "rpc-http");
        thread.setDaemon(true);
        return thread;
    });

    private final HttpRpcClient client;
    private final HttpRpcRequest request;

    HttpRpc(HttpRpcClient client, HttpRpcRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void enqueue(Rpc.Callback<HttpRpcRequest, HttpRpcResponse> callback) {
        WORKERS.execute(() -> {
            HttpRpcResponse response;
            try {
                response = new Chain(0, request).proceed(request);
            } catch (IOException e) {
                callback.onFailure(request, e);
                return;
            } catch (RuntimeException e) {
                callback.onFailure(request, new IOException(e));
                return;
            }
            try {
                callback.onSuccess(response);
            } finally {
                response.close();
            }
        });
    }

    /** Callback of an HTTP call; both methods run on the call's worker thread. */
    public abstract static class Callback implements Rpc.Callback<HttpRpcRequest, HttpRpcResponse> {
    }

    private final class Chain implements RpcInterceptor.RpcChain<HttpRpcRequest, HttpRpcResponse> {
        private final int index;
        private final HttpRpcRequest current;

        Chain(int index, HttpRpcRequest current) {
            this.index = index;
            this.current = current;
        }

        @Override
        public HttpRpcRequest getRequest() {
            return current;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public HttpRpcResponse proceed(HttpRpcRequest next) throws IOException {
            List<RpcInterceptor> interceptors = client.interceptors;
            if (index < interceptors.size()) {
                RpcInterceptor interceptor = interceptors.get(index);
                return (HttpRpcResponse) interceptor.intercept((RpcInterceptor.RpcChain) new Chain(index + 1, next));
            }
            return client.send(next);
        }
    }
}
