package com.telsarix.enginesdk.mdti;

import java.util.HashMap;

/**
 * Hashes of the apps the native MDTI engine detected during a scan, added from native code
 * (add) and cleared before each scan (clear).
 */
public final class DetectedHashRegistry {

    private static final HashMap<Long, String> HASHES = new HashMap<>();

    private DetectedHashRegistry() {
    }

    public static synchronized void add(long hash, String packageName) {
        HASHES.put(hash, packageName);
    }

    public static synchronized void clear() {
        HASHES.clear();
    }
}
