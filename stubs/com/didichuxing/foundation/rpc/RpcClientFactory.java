package com.didichuxing.foundation.rpc;

/** Stand-in (stubs/) for the DiDi RPC library: makes clients per scheme. */
public interface RpcClientFactory {
}
