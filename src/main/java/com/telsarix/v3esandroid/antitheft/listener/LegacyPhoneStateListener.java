package com.telsarix.v3esandroid.antitheft.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Call-state listening below API 31, with the same events as CallStateMonitor. */
public class LegacyPhoneStateListener extends PhoneStateListener {
    private final CallStateHandler listener;
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE;

    public LegacyPhoneStateListener(CallStateHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state != lastCallState) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                listener.onRinging();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                listener.onIdle();
            }
            lastCallState = state;
        }
    }
}
