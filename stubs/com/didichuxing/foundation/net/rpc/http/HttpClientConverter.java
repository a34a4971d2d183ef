package com.didichuxing.foundation.net.rpc.http;

/** Stand-in (stubs/) for the DiDi RPC library. */
public class HttpClientConverter implements com.didichuxing.foundation.util.Converter {
}
