/*
 * Static helper that returns a request builder's build() result as an RpcMessage.
 */
package com.didichuxing.foundation.rpc;

public final class RpcRequestBuilderDefaults {

    public static RpcMessage build(RpcRequest.Builder builder) {
        return builder.build();
    }
}
