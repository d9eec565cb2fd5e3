package com.telsarix.v3esandroid.antitheft.listener;

/** Told by MessageListView when the user unlocks the message screen or hides it. */
public interface UnlockListener {
    void onUnlock();

    void onHide();
}
