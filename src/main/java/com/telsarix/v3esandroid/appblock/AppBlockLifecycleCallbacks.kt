/*
 * Keeps track of whether the block activity and the main activity are alive, using activity
 * callbacks for the whole application, and uses that to decide whether a block should be shown.
 * Creating or starting AppBlockActivity puts blockState into locked, stopping it puts it into
 * stopped and destroying it puts it into destroyed. isMainActive follows MainActivity's create,
 * resume, stop and destroy.
 */
package com.telsarix.v3esandroid.appblock

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.telsarix.v3esandroid.appblock.view.AppBlockActivity
import com.telsarix.v3esandroid.main.MainActivity

class AppBlockLifecycleCallbacks: Application.ActivityLifecycleCallbacks {
    protected var attemptCount = 0
    var blockState = LockMode.initialState()
    var isMainActive = false

    init {
        blockState = LockMode.initialState()
        isMainActive = false
    }

    /**
     * In showing state each call returns true and adds one attempt. Starting from 0, calls one to
     * four return true, the fifth sees 4 > 3, resets the count to 0 and returns false. Locked
     * state returns true without counting.
     */
    fun shouldShowBlock(): Boolean {
        if (attemptCount > 3) {
            attemptCount = 0
            return false
        }
        // base normal
        var normal = false
        if (blockState == LockMode.showingState()) {
            // try to show block now
            attemptCount++
            return true
        } else if (blockState == LockMode.lockedState()) {
            // block activity is created.
            normal = true
        }
        return normal
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (activity is AppBlockActivity) {
            blockState = LockMode.lockedState()
        } else if (activity is MainActivity) {
            isMainActive = true
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is AppBlockActivity) {
            blockState = LockMode.destroyedState()
            // Destroying the block screen clears the attempt budget for the next showing cycle.
            attemptCount = 0
        } else if (activity is MainActivity) {
            isMainActive = false
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is MainActivity) {
            isMainActive = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {
        if (activity is AppBlockActivity) {
            blockState = LockMode.lockedState()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity is AppBlockActivity) {
            blockState = LockMode.stoppedState()
        } else if (activity is MainActivity) {
            isMainActive = false
        }
    }
}
