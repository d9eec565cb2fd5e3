/*
 * Forwards call-state changes on Android 12 and later to a CallStateHandler: ringing calls
 * onRinging, idle calls onIdle, and other states are only recorded.
 */
package com.telsarix.v3esandroid.antitheft.listener

import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import com.telsarix.v3esandroid.main.AppLogger

@RequiresApi(Build.VERSION_CODES.S)
class CallStateMonitor(var listener: CallStateHandler) : TelephonyCallback(), TelephonyCallback.CallStateListener {
    /**
     * Starts at 0, the CALL_STATE_IDLE value, so a first idle report is dropped.
     */
    private var lastCallState = 0

    override fun onCallStateChanged(state: Int) {
        AppLogger.log("RECEIVED : $state")
        if (state != lastCallState) {
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> listener.onRinging()
                TelephonyManager.CALL_STATE_IDLE -> listener.onIdle()
            }
            lastCallState = state
        }
    }
}
