package com.didichuxing.foundation.rpc;

import android.content.Context;

import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse;
import com.didichuxing.foundation.spi.ServiceLoader;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.HttpUrl;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library. getRpcClient gives the client of a URL
 * scheme, made by the RpcClientFactory that ServiceLoader (the app's ServiceRegistry) lists for it.
 * newRpcService makes a service interface's implementation: each call of a method does the HTTP
 * request its annotations describe (@Get/@Post, @Path under the base URL, @QueryParameter,
 * @BodyParameter, @Serialization, @Deserialization) and reports to its callback on the thread
 * that @TargetThread names.
 */
public class RpcServiceFactory {

    private final Context context;

    public RpcServiceFactory(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <Request extends RpcRequest, Response extends RpcResponse> RpcClient<Request, Response> getRpcClient(
            String scheme) {
        String wanted = scheme.toLowerCase(Locale.ROOT);
        for (RpcClientFactory factory : ServiceLoader.load(RpcClientFactory.class)) {
            if (Arrays.asList(factory.getSchemes()).contains(wanted)) {
                return (RpcClient<Request, Response>) factory.newRpcClient(context);
            }
        }
        throw new IllegalArgumentException("no RPC client for the scheme " + scheme);
    }

    public <T extends RpcService> T newRpcService(Class<T> type, String baseUrl) {
        HttpUrl base = HttpUrl.get(baseUrl);
        RpcClient<HttpRpcRequest, HttpRpcResponse> client = getRpcClient(base.scheme());
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new RpcServiceProxy(client, base)));
    }
}
