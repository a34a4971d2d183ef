package com.didioil.launcher;

import android.os.Looper;

import com.didioil.launcher.executor.Schedulers;
import com.didioil.launcher.task.LaunchTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the launcher library (stubs/, see README): runs the app's start tasks in the
 * order they were added. MAIN tasks run at once on the calling (main) thread; IO tasks run one
 * after another, in order, on the launcher's worker thread.
 */
public final class AppLauncher {

    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> new Thread(r, "app-launcher-io"));

    private final List<LaunchTask> tasks;

    private AppLauncher(List<LaunchTask> tasks) {
        this.tasks = tasks;
    }

    public static final class Builder {
        private final List<LaunchTask> tasks = new ArrayList<>();

        public Builder addTask(LaunchTask task) {
            tasks.add(task);
            return this;
        }

        public void start() {
            new AppLauncher(tasks).run();
        }
    }

    private void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("AppLauncher must start on the main thread");
        }
        for (LaunchTask task : tasks) {
            if (task.runOn() == Schedulers.IO) {
                IO.execute(task::run);
            } else {
                task.run();
            }
        }
    }
}
