package com.telsarix.enginesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Iterator;

/**
 * One registered receiver fans connectivity broadcasts out to a static listener set. Listeners
 * survive unregister and register.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static ConnectivityChangeReceiver instance = null;
    /**
     * All access is under the class lock. Duplicates are ignored and notification order is
     * unspecified.
     */
    private static HashSet<ConnectivityListener> listeners = new HashSet<>();

    public interface ConnectivityListener {
        void onConnectivityChanged(int networkType);
    }

    /**
     * Listeners run under the class lock. Adding or removing a listener from inside a callback
     * would modify the set during iteration.
     */
    private void notifyListeners(int networkType) {
        synchronized (ConnectivityChangeReceiver.class) {
            if (!listeners.isEmpty()) {
                Iterator<ConnectivityListener> it = listeners.iterator();
                while (it.hasNext()) {
                    it.next().onConnectivityChanged(networkType);
                }
            }
        }
    }

    /**
     * Returns false for null or for a listener already present.
     */
    public static boolean addListener(@NonNull ConnectivityListener connectivityListener) {
        if (connectivityListener == null) {
            return false;
        }
        boolean add;
        synchronized (ConnectivityChangeReceiver.class) {
            add = listeners.add(connectivityListener);
        }
        return add;
    }

    /**
     * Only the first call registers; later calls do nothing until unregister. A null context
     * throws.
     */
    protected static synchronized void register(@NonNull Context context) {
        synchronized (ConnectivityChangeReceiver.class) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            } else if (instance == null) {
                instance = new ConnectivityChangeReceiver();
                IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(instance, intentFilter);
            }
        }
    }

    public static boolean removeListener(@NonNull ConnectivityListener connectivityListener) {
        boolean remove;
        if (connectivityListener == null) {
            return false;
        }
        synchronized (ConnectivityChangeReceiver.class) {
            remove = !listeners.isEmpty() ? listeners.remove(connectivityListener) : false;
        }
        return remove;
    }

    /**
     * Does nothing when no receiver is registered. A null context throws.
     */
    protected static synchronized void unregister(@NonNull Context context) {
        synchronized (ConnectivityChangeReceiver.class) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            } else if (instance != null) {
                context.unregisterReceiver(instance);
                instance = null;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                synchronized (ConnectivityChangeReceiver.class) {
                    if (!listeners.isEmpty()) {
                        // The network type is computed only when at least one listener exists.
                        notifyListeners(FileUtils.getNetworkType(context));
                    }
                }
            }
        }
    }
}
