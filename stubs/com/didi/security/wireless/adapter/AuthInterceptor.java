package com.didi.security.wireless.adapter;

import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.rpc.RpcRequest;
import com.didichuxing.foundation.rpc.RpcResponse;

/** Stand-in (stubs/) for the security SDK: signs requests with its native core, which is not here, so requests pass unchanged. */
public class AuthInterceptor implements RpcInterceptor<RpcRequest, RpcResponse> {

    @Override
    public RpcResponse intercept(RpcChain<RpcRequest, RpcResponse> chain) throws java.io.IOException {
        return chain.proceed(chain.getRequest());
    }
}
