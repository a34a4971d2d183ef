package com.didichuxing.foundation.rpc;

/** Stand-in (stubs/) for the DiDi RPC library: a response. */
public interface RpcResponse {
}
