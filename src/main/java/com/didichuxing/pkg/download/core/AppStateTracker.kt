package com.didichuxing.pkg.download.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

object AppStateTracker {
    /**
     * No-op base, so the tracker overrides only started and stopped.
     */
    internal open class SimpleActivityLifecycleCallbacks
        : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    interface AppStateChangeListener {
        fun onForeground()
        fun onBackGround()
    }

    const val STATE_FOREGROUND = 0
    const val STATE_BACKGROUND = 1

    /**
     * 前后台状态值
     */
    var currentState = STATE_FOREGROUND


    /**
     * Listeners are only ever added and are called in registration order.
     */
    private var listeners: MutableList<AppStateChangeListener> = ArrayList()

    fun registerListener(listener: AppStateChangeListener) {
        listeners.add(listener)
    }

    /**
     * 注册Activity生命周期回调接口
     */
    fun initialize(application: Application?) {
        //注册Activity生命周期回调接口
        application?.registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks() {
            // 已启动的Activity，用于判断前后台切换; the activities, not a count, so that the stop of one
            // started before initialize (the launcher, when the SDK starts from the splash) counts for none.
            private val started = HashSet<Activity>()

            // Every initialize call registers another callback, so repeated calls report each
            // transition more than once.
            override fun onActivityStarted(activity: Activity) {
                // Foreground is reported only after a recorded background; the state starts as
                // foreground, so the first launch notifies nothing.
                if (started.isEmpty() && currentState == STATE_BACKGROUND) {
                    currentState = STATE_FOREGROUND
                    listeners.forEach { it.onForeground() }
                }
                started.add(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                // During a switch the next activity starts before the old one stops, so the set
                // stays non-empty.
                if (started.remove(activity) && started.isEmpty()) {
                    currentState = STATE_BACKGROUND
                    listeners.forEach { it.onBackGround() }
                }
            }
        })
    }
}
