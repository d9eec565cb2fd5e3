package com.telsarix.mobileurldetection.vpn.options

import android.content.Context
import android.net.VpnService
import com.telsarix.mobileurldetection.vpn.detector.VpnPrepareActivity

object VpnPrepareUtil {
    fun isVpnPrepared(context: Context) = VpnService.prepare(context) == null  // Must use VpnService.prepare and ensure the result is null before using the VPN

    /**
     * When the VPN is already prepared this returns at once and never calls the listener.
     */
    fun prepareVpn(context: Context, prepareSucceedListener: (Boolean) -> Unit) {
        if (!isVpnPrepared(context)) {
            VpnPrepareActivity.requestPrepare(context, prepareSucceedListener)
        }
    }
}
