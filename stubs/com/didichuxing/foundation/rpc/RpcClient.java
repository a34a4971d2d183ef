package com.didichuxing.foundation.rpc;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library: a client for one scheme, got from
 * RpcServiceFactory.getRpcClient. newBuilder gives a builder for a client with the same settings.
 */
public abstract class RpcClient<Request extends RpcRequest, Response extends RpcResponse> {

    public abstract Builder<Request, Response> newBuilder();

    public abstract Rpc<Request, Response> newRpc(Request request);

    public interface Builder<Request extends RpcRequest, Response extends RpcResponse> {
        RpcClient<Request, Response> build();
    }
}
