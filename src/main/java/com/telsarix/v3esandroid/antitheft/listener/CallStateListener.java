package com.telsarix.v3esandroid.antitheft.listener;

/** Call and alarm events around the anti-theft lock: a call that ended, an alarm the user confirmed. */
public interface CallStateListener {
    void onCallFinished();

    void onAlarmConfirmed();
}
