package com.telsarix.v3esandroid.antitheft.listener;

/** Told by IncomingCallView when its call ends, so the call window can be taken off screen. */
public interface CallEndListener {
    void onHide();
}
