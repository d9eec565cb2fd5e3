/*
 * Checks whether the overlay permission and VPN consent are in place, and routes requests for
 * them. requestVpnPrepare answers at once when the overlay permission is held or the device is
 * below Q. Otherwise it parks the callback in StartDrawOverlayServiceActivity.pendingListener and
 * opens that activity, which delivers the result later. ensureVpnPrepared hands off to
 * VpnPrepareActivity only while VpnService.prepare still returns a consent intent.
 */
package com.telsarix.mobileurldetection.vpn.options

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import com.telsarix.mobileurldetection.vpn.detector.VpnPrepareActivity
import detection.LogCategory
import app.log.NoOpLogWriter

class VpnPermissionHelper {

    /**
     * For example, on API 28 this returns true without consulting Settings.
     */
    fun canDrawOverlays(context: Context): Boolean = if (android.os.Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
        Settings.canDrawOverlays(context)
    } else {
        true
    }

    /**
     * VpnService.prepare returns null once the user has consented to this app's VPN.
     */
    fun isVpnPrepared(context: Context): Boolean = VpnService.prepare(context) == null

    fun requestVpnPrepare(context: Context, prepareSucceedListener: (Boolean) -> Unit) {
        if (android.os.Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            val canDraw = canDrawOverlays(context)
            if (canDraw) {
                context.run {
                    val intent = Intent(context, OverlayService::class.java)
                    startService(intent)
                }
                prepareSucceedListener.invoke(true)
            } else {
                StartDrawOverlayServiceActivity.pendingListener = prepareSucceedListener
                val intent = Intent(context, StartDrawOverlayServiceActivity::class.java)
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // startActivity can throw from a non-activity context, so the retry adds
                    // FLAG_ACTIVITY_NEW_TASK. If the retry also fails, the error is only logged
                    // and the listener stays parked in the static slot.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        NoOpLogWriter.error(LogCategory.NONE, e.message ?: "some thing error", e)
                    }
                }
            }
        } else {
            prepareSucceedListener.invoke(true)
        }
    }

    fun ensureVpnPrepared(context: Context, prepareSucceedListener: (Boolean) -> Unit) {
        if (!VpnPrepareUtil.isVpnPrepared(context)) {
            VpnPrepareActivity.requestPrepare(context, prepareSucceedListener)
        }
    }
}
