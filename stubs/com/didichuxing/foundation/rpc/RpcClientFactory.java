package com.didichuxing.foundation.rpc;

import android.content.Context;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library: makes the clients of the URL schemes it
 * names. RpcServiceFactory finds the factories through ServiceLoader (the app's ServiceRegistry).
 */
public interface RpcClientFactory {

    /** Lower-case URL schemes, e.g. "http". */
    String[] getSchemes();

    RpcClient<?, ?> newRpcClient(Context context);
}
