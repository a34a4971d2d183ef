package com.didichuxing.foundation.rpc;

/** Stand-in (stubs/, see README) for the DiDi RPC library: what requests and responses have in common. */
public interface RpcMessage {
}
