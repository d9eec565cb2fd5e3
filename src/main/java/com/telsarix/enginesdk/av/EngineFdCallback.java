/*
 * Forwards the engine's detach-fd state callback to an attached EngineManagerWrapper. setManager
 * must be called before any callback, and only API 29 and later are accepted.
 */
package com.telsarix.enginesdk.av;

import android.os.Build;

public class EngineFdCallback implements urifilter.StateCallback {

    @Override
    public int onState(int state, Object data) {

        // Only the detach-fd state is handled; any other state value throws.
        if (state != urifilter.ScanHandler.STATE_DETACH_FD) {
            throw new IllegalStateException("Unknown state (" + state + ").");
        }

        if (manager == null) {
            throw new IllegalStateException("Set EngineManagerWrapper first.");
        }

        if (Build.VERSION.SDK_INT < 29) {
            throw new UnsupportedOperationException(
                    "Cannot support detachFd() for native library.");
        }

        // data must be an int[]; any other type fails the cast with ClassCastException before
        // reaching the wrapper.
        return manager.detachFd((int[]) data);
    }

    void setManager(EngineManagerWrapper manager) {
        this.manager = manager;
    }

    private EngineManagerWrapper manager;
}
