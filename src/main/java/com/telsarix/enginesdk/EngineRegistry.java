/*
 * Keeps version details for three native engine libraries, each held in a static EngineInfo
 * selected by a numeric ID through getEngine. setVersionMap stores a
 * library-name-to-version-string map, parses this library's version from its entry and marks the
 * engine as updated when that version is below a given threshold; the getters then expose the
 * stored results. updateEngineInfo separately asks each engine object that has its scan flag set
 * for its engine ID.
 */
package com.telsarix.enginesdk;

import java.util.Map;
import java.util.TreeMap;

class EngineRegistry {
    private static final String avEngineLibName = "libavengine.so";
    private static final String rcEngineLibName = "librcengine.so";
    private static final String updaterLibName = "libupdater.so";
    private static final String TAG = "n";
    private static EngineInfo avEngine = new EngineInfo(avEngineLibName);
    private static EngineInfo rcEngine = new EngineInfo(rcEngineLibName);
    private static EngineInfo updaterEngine = new EngineInfo(updaterLibName);

    /**
     * Per-library state: the parsed version, the last map supplied and whether that version fell
     * below the threshold; version stays 0 until a map has been set.
     */
    static class EngineInfo {
        int version = 0;
        String libName = null;
        TreeMap<String, String> versionMap = new TreeMap<>();
        boolean updated = false;

        EngineInfo(String str) {
            if (str == null) {
                throw new IllegalArgumentException("Invalid libName.");
            }
            this.libName = str;
        }

        int getVersion() {
            return this.version;
        }

        TreeMap<String, String> getVersionMap() {
            return this.versionMap;
        }

        boolean isUpdated() {
            return this.updated;
        }

        /**
         * The map is stored before it is validated, so a map without this library's entry or with
         * a bad version is still kept when the exception is thrown.
         */
        void setVersionMap(TreeMap<String, String> treeMap, int i) {
            if (treeMap == null) {
                throw new IllegalArgumentException("engineVersMap is null.");
            }
            this.versionMap = treeMap;
            String str = treeMap.get(this.libName);
            if (str == null) {
                throw new IllegalArgumentException("Invalid engineVersMap.");
            }
            // The version is the last token after splitting on spaces and parentheses; for "1.2
            // (345)" the tokens are "1.2", "" and "345" because the trailing empty token is
            // dropped, so version becomes 345.
            String[] split = str.split("[ ()]");
            try {
                this.version = Integer.parseInt(split[split.length - 1]);
                // With a threshold of 400 the version 345 sets updated to true; a version equal to
                // or above the threshold gives false.
                this.updated = this.version < i;
            } catch (NumberFormatException unused) {
                throw new IllegalStateException("Invalid version format(" + this.libName + ": " + str + ").");
            }
        }
    }

    protected static int getVersion(int i) {
        return getEngine(i).getVersion();
    }

    static Map<String, String> getVersionMap(int i) {
        return getEngine(i).getVersionMap();
    }

    static boolean isUpdated(int i) {
        return getEngine(i).isUpdated();
    }

    static void setVersionMap(int i, TreeMap<String, String> treeMap, int i2) {
        if (treeMap == null) {
            throw new IllegalArgumentException("Invalid versMap.");
        }
        getEngine(i).setVersionMap(treeMap, i2);
    }

    /**
     * Calls getEngineId on each engine instance that exists and has its scan flag set, discarding
     * the returned values.
     */
    protected static void updateEngineInfo() throws IllegalStateException {
        try {
            AntiVirusEngine antiVirusEngine = AntiVirusEngine.getInstance();
            RootCheckEngine rootCheckEngine = RootCheckEngine.getInstance();
            EngineUpdater engineUpdater = EngineUpdater.getInstance();
            if (antiVirusEngine != null && antiVirusEngine.hasScanFlag()) {
                antiVirusEngine.getEngineId();
            }
            if (rootCheckEngine != null && rootCheckEngine.hasScanFlag()) {
                rootCheckEngine.getEngineId();
            }
            if (engineUpdater != null && engineUpdater.hasScanFlag()) {
                engineUpdater.getEngineId();
            }
        } catch (IllegalStateException e) {
            SDKLogger.log(TAG, "updateEngineInfo error. " + e.toString());
        } catch (Throwable e) {
            SDKLogger.log(TAG, "updateEngineInfo error. " + e.toString());
            throw e;
        }
    }

    /**
     * ID 1 selects the AV engine, 2 the RC engine and 3 the updater; any other value throws
     * IllegalArgumentException.
     */
    private static EngineInfo getEngine(int i) {
        if (i != 1) {
            if (i == 2) {
                return rcEngine;
            }
            if (i == 3) {
                return updaterEngine;
            }
            throw new IllegalArgumentException("Invalid engine ID.");
        }
        return avEngine;
    }
}
