/*
 * Shares a single connectivity listener among users of an EngineManagerWrapper through a reference
 * count. Each addEngineManager call registers the listener and increments the count, but only the
 * first manager is kept. Connectivity changes pass the new type to that manager's setOption. When
 * the count returns to zero, the listener is removed and the manager is cleared.
 */
package com.telsarix.enginesdk.av;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.ConnectivityChangeReceiver;

class NetworkTypeChanger implements ConnectivityChangeReceiver.ConnectivityListener {
    private static NetworkTypeChanger INSTANCE = new NetworkTypeChanger();
    private int refCount = 0;
    private EngineManagerWrapper engineManager = null;

    private NetworkTypeChanger() { }

    static NetworkTypeChanger getInstance() {
        return INSTANCE;
    }

    private void registerReceiver() {
        ConnectivityChangeReceiver.addListener(this);
    }

    private void unregisterReceiver() {
        ConnectivityChangeReceiver.removeListener(this);
    }

    @Override
    public void onConnectivityChanged(int type) {
        // If a notification arrives after the manager was cleared, the listener removes itself and
        // the count is reset.
        if (engineManager == null) {
            unregisterReceiver();
            refCount = 0;
            return;
        }
        engineManager.setOption(type);
    }

    synchronized void addEngineManager(@NonNull EngineManagerWrapper engineManager) {
        if (engineManager == null) {
            throw new IllegalArgumentException("EngineManagerWrapper cannot be null.");
        }

        // Later managers do not replace the stored one; they only increase the count.
        if (this.engineManager == null) {
            this.engineManager = engineManager;
        }
        refCount++;
        registerReceiver();
    }

    /**
     * Must follow a matching addEngineManager, or it throws. The listener is removed and the
     * manager cleared at zero.
     */
    synchronized void releaseNetworkType() {
        if (refCount <= 0) {
            throw new RuntimeException("Did you add to NetworkTypeChanger?");
        }

        refCount--;
        if (refCount == 0) {
            unregisterReceiver();
            engineManager = null;
        }
    }
}
