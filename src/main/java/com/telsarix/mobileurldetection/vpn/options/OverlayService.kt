/*
 * A service with no binding that the overlay permission flow starts, plus a static check that
 * scans the running services for one whose class name matches it.
 */
package com.telsarix.mobileurldetection.vpn.options

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

class OverlayService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {

        fun isServiceRunning(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Integer.MAX_VALUE sets no limit on the list, so the loop stops only at the first
            // class-name match.
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (OverlayService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }
    }
}
