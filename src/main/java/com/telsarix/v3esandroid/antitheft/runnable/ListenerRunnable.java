package com.telsarix.v3esandroid.antitheft.runnable;

import com.telsarix.v3esandroid.antitheft.listener.AlarmStopListener;

/** Posted by AlarmRinger with its timeout: tells the listener the alarm is over. */
public class ListenerRunnable implements Runnable {
    private final AlarmStopListener listener;

    public ListenerRunnable(AlarmStopListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStop();
    }
}
