package com.didi.unifylogin.base.net;

import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.rpc.RpcRequest;
import com.didichuxing.foundation.rpc.RpcResponse;

/** Stand-in (stubs/) for the login SDK: adds the login ticket to requests; here requests pass unchanged. */
public class LoginNetInterceptor implements RpcInterceptor<RpcRequest, RpcResponse> {

    @Override
    public RpcResponse intercept(RpcChain<RpcRequest, RpcResponse> chain) throws java.io.IOException {
        return chain.proceed(chain.getRequest());
    }
}
