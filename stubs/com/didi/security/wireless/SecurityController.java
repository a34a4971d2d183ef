package com.didi.security.wireless;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in (stubs/, see README) for the security SDK's worker: the tasks posted to it run in
 * order on one background thread.
 */
public final class SecurityController {

    private static final SecurityController INSTANCE = new SecurityController();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "wsg-controller");
        thread.setDaemon(true);
        return thread;
    });

    private SecurityController() {
    }

    public static SecurityController getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        worker.execute(task);
    }
}
