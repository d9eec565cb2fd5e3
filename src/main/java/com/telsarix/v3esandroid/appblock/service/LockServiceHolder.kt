/*
 * Keeps one process-wide lock service, built from the first context given: the usage-stats variant
 * up to Android 9, the overlay variant above it.
 */
package com.telsarix.v3esandroid.appblock.service

import android.content.Context
import android.os.Build

class LockServiceHolder(context: Context) {

    companion object : SingletonHolder<LockServiceHolder, Context>(::LockServiceHolder)

    val service: BaseAppLockService =
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            UsageStatsAppLockService(context)
        } else {
            OverlayAppLockService(context)
        }
}
