package com.telsarix.v3esandroid.appblock

import android.content.Context

/**
 * Events from a block screen to the lock service: 100 suppresses further locking, -100 clears the
 * last locked package.
 */
interface LockEventCallback {
    fun onLockEvent(context: Context, type: Int)
}
