package com.didioil.launcher.task;

import com.didioil.launcher.executor.Schedulers;

/** Stand-in (stubs/): one step of the app start, run by the AppLauncher. */
public abstract class LaunchTask {

    public abstract Schedulers runOn();

    protected abstract void call();

    /** How the launcher, in another package, runs the step. */
    public final void run() {
        call();
    }
}
