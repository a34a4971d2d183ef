package com.didichuxing.omega.sdk.common;

/** Stand-in (stubs/): the Omega SDK's callbacks. */
public final class OmegaCallback {
    private OmegaCallback() {
    }

    public interface PrintLogListener {
        void printLog(int level, String message, Throwable t);
    }
}
