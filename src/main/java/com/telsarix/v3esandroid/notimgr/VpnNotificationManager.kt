package com.telsarix.v3esandroid.notimgr

import android.content.Context
import com.telsarix.v3esandroid.webfiltering.WebFilterNotifier

/**
 * The VPN state notice (VpnStatusReceiver): while the filtering VPN is stopped the enable-VPN notice
 * is shown; once it runs again the notice is taken down.
 */
class VpnNotificationManager(private val context: Context?) {
    fun onVpnStopped() {
        context?.let { WebFilterNotifier.showVpnNotification(it) }
    }

    fun onVpnRunning() {
        context?.let { WebFilterNotifier.cancelVpnNotification(it) }
    }
}
