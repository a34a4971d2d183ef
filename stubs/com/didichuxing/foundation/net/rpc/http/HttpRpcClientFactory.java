package com.didichuxing.foundation.net.rpc.http;

import android.content.Context;

import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcClientFactory;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.spi.ServiceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library: makes the client of http and https URLs,
 * with the RpcInterceptors that ServiceLoader (the app's ServiceRegistry) lists, in its order.
 */
public class HttpRpcClientFactory implements RpcClientFactory {

    @Override
    public String[] getSchemes() {
        return new String[]{"http", "https"};
    }

    @Override
    @SuppressWarnings("rawtypes")
    public RpcClient<?, ?> newRpcClient(Context context) {
        List<RpcInterceptor> interceptors = new ArrayList<>();
        for (RpcInterceptor interceptor : ServiceLoader.load(RpcInterceptor.class)) {
            interceptors.add(interceptor);
        }
        return new HttpRpcClient(interceptors);
    }
}
