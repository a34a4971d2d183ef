package com.didichuxing.foundation.rpc;

/** Stand-in (stubs/, see README) for the DiDi RPC library: a request, made by its builder. */
public interface RpcRequest extends RpcMessage {

    interface Builder {
        RpcRequest build();
    }
}
