package com.didichuxing.foundation.net.rpc.http;

/** Stand-in (stubs/) for the DiDi RPC library: the HTTP client factory. */
public class HttpRpcClientFactory implements com.didichuxing.foundation.rpc.RpcClientFactory {
}
