package com.didioil.launcher.executor;

/** Stand-in (stubs/): where a launch task runs, on the main thread or on the launcher's IO thread. */
public enum Schedulers {
    MAIN, IO
}
