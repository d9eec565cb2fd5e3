package com.telsarix.v3esandroid.antitheft.listener;

/** Call-state events from CallStateMonitor (API 31+) and LegacyPhoneStateListener (older). */
public interface CallStateHandler {
    void onRinging();

    void onIdle();
}
