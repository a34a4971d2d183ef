/*
 * Static helper that returns a response builder's build() result as an RpcMessage.
 */
package com.didichuxing.foundation.rpc;

public final class RpcResponseBuilderDefaults {

    public static RpcMessage build(RpcResponse.Builder builder) {
        return builder.build();
    }
}
