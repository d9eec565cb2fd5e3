/*
 * Keeps process-wide flags that decide when the web filter VPN may be started, and restarts the
 * VPN by stopping and then starting it through WebFilterManager.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import android.widget.Toast
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.main.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VpnSetting {
    private var initialized = false
    private var pendingStart = false
    private var vpnStarted = false

    @JvmStatic
    fun resetFlags() {
        initialized = false
        pendingStart = false
        vpnStarted = false
    }

    @JvmStatic
    fun restartVpn(context: Context) {
        AppLogger.debug("TAG","restartVpn")
        if(!WebFilterSettings.isWebFilterUsed(context))
            return
        if(!WebFilterSettings.isFilterTypeZero(context))
            return

        // A fresh scope is created on each call and not kept, so the stop-wait-start sequence
        // cannot be cancelled from here. Each step switches to the main thread, with a one-second
        // pause before stopping and another between stop and start.
        CoroutineScope(Dispatchers.Default).launch {
            delay(1000L)

            withContext(Dispatchers.Main) {
                AppLogger.log("stop VPN")
                WebFilterManager.disable(context)
            }

            delay(1000L)

            withContext(Dispatchers.Main) {
                AppLogger.log("start VPN")
                WebFilterManager.startVpn(context)
            }

        }
    }

    @JvmStatic
    fun startVpnAfterInit(context: Context) {

        AppLogger.debug("TAG","startVpnAfterInit")
        initialized = true
        vpnStarted = false
        startVpnDelayed(context)
    }

    private fun startVpnDelayed(context: Context) {
        AppLogger.debug("TAG","startVpnDelayed")
        // This reads as vpnStarted || (initialized && pendingStart). Because startVpnAfterInit
        // clears vpnStarted, the VPN starts from that path only when pendingStart is true.
        if (vpnStarted || initialized && pendingStart) {
            WebFilterManager.startVpn(context)
            Toast.makeText(context, context.getString(AppResources.StringIds.vpnStartMessage), Toast.LENGTH_SHORT).show()
            pendingStart = false
            initialized = false
            vpnStarted = true
        }
    }
}
