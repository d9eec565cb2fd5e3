/*
 * Holds one process-wide listener and forwards response codes to it; dispatch does nothing while
 * no listener is set.
 */
package com.telsarix.enginesdk.remotecheck;

import androidx.annotation.Nullable;

public class EventDispatcher {
    private static EventListener listener;

    public static void dispatch(int responseCode) {
        // The field is read once, so a listener cleared between the check and the call cannot
        // cause a NullPointerException.
        EventListener current = listener;
        if (current != null) {
            current.onEvent(responseCode);
        }
    }

    public static void setListener(@Nullable EventListener newListener) {
        listener = newListener;
    }
}
