package com.didichuxing.foundation.rpc;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library: one call of a client. enqueue runs it on
 * a worker thread and reports to the callback there, exactly once.
 */
public interface Rpc<Request extends RpcRequest, Response extends RpcResponse> {

    void enqueue(Callback<Request, Response> callback);

    interface Callback<Request, Response> {

        /** Any reply from the server, whatever its status. */
        void onSuccess(Response response);

        /** No reply: the call could not be made or was broken off. */
        void onFailure(Request request, java.io.IOException e);
    }
}
