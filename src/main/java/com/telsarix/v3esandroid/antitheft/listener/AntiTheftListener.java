package com.telsarix.v3esandroid.antitheft.listener;

/** Implemented by the service that hosts AntiTheftManager; told when the anti-theft work is over. */
public interface AntiTheftListener {
    void onStopService();
}
