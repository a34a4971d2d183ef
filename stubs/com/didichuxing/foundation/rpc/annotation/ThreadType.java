package com.didichuxing.foundation.rpc.annotation;

/** Stand-in (stubs/, see README) for the DiDi RPC library: where a service's callback runs. */
public enum ThreadType {
    /** The main looper. */
    MAIN,
    /** The worker thread that made the call. */
    WORKER
}
