package com.telsarix.v3esandroid.antitheft.listener;

/** Told when the alarm stops: by the ringer itself, or by its 30 s timeout (ListenerRunnable). */
public interface AlarmStopListener {
    void onStop();
}
