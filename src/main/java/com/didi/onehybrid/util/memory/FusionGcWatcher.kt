package com.didi.onehybrid.util.memory

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs its watchers on the main thread after each garbage collection. A sentinel object with a
 * finalizer notices the collection and makes the next sentinel.
 */
object FusionGcWatcher {

    private val watchers = CopyOnWriteArrayList<Runnable>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private class Sentinel {
        protected fun finalize() {
            if (watchers.isEmpty()) {
                return
            }
            for (watcher in watchers) {
                mainHandler.post(watcher)
            }
            Sentinel()
        }
    }

    fun addGcWatcher(watcher: Runnable) {
        val first = watchers.isEmpty()
        watchers.add(watcher)
        if (first) {
            Sentinel()
        }
    }
}
