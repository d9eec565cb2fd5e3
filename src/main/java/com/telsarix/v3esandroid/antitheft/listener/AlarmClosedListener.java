package com.telsarix.v3esandroid.antitheft.listener;

/** Told when the alarm screen (overlay close button, or the alarm activity's broadcast) is closed. */
public interface AlarmClosedListener {
    void onAlarmClosed();
}
