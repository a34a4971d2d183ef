package com.didichuxing.foundation.rpc;

/** Stand-in (stubs/, see README) for the DiDi RPC library: a response, made by its builder. */
public interface RpcResponse extends RpcMessage {

    interface Builder {
        RpcResponse build();
    }
}
