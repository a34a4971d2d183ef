/*
 * Runs delayed tasks one by one on a single daemon thread, which is made on first use.
 */
package com.didi.onehybrid.resource

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The framework's one background thread for delayed work.
 */
enum class FusionAsynDispatcher {
    Instance;

    private val executor: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "fusion-async").apply { isDaemon = true }
        }
    }

    fun asynRunTask(task: Runnable, delay: Long, unit: TimeUnit) {
        // Without this catch, a thrown error would only be stored in the unread future, so it is
        // printed instead.
        executor.schedule({
            try {
                task.run()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }, delay, unit)
    }
}
