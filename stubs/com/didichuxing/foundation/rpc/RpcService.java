package com.didichuxing.foundation.rpc;

import java.io.IOException;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library: the type an annotated service interface
 * extends; RpcServiceFactory.newRpcService makes its implementation.
 */
public interface RpcService {

    interface Callback<T> {

        /** The reply, deserialized; only replies with a 2xx status come here. */
        void onSuccess(T t);

        /** No reply, a reply with another status, or one that could not be read. */
        void onFailure(IOException e);
    }
}
