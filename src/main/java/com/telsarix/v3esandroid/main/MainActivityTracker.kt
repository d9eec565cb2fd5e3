/*
 * Tracks whether a MainActivity instance exists by listening to activity lifecycle callbacks. The
 * flag turns on when one is created and off when one is destroyed.
 */
package com.telsarix.v3esandroid.main

import android.app.Activity
import android.app.Application
import android.os.Bundle

class MainActivityTracker : Application.ActivityLifecycleCallbacks {
    private var mainActivityVisible = false

    fun isMainActivityVisible(): Boolean {
        return mainActivityVisible
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is MainActivity) {
            mainActivityVisible = true
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is MainActivity) {
            mainActivityVisible = false
        }
    }

    /**
     * Pause, resume, start and stop leave the flag unchanged, so it stays true while MainActivity
     * is in the background.
     */
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
