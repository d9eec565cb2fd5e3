package com.telsarix.enginesdk;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Integrity checks of the SDK's engine and configuration files. The native engine calls verify
 * back (symbol 122) with the files it is about to use. A file passes when it exists, is readable
 * and is not empty; a target passes when each of its files passes.
 */
public class SDKVerify {

    /** The antivirus engine's files (names under the engine folder). */
    public static final String[] ENGINE_CHECK_TARGET = {"v3mobiled.v3d", "v3mobiled2.v3d", "v3mobilen.v3d", "mdti.mtd", "libavengine.so"};
    /** The root-check engine's files. */
    public static final String[] TARGET_RC = {"rootchecker2.rcd", "librcengine.so"};
    /** The updater's files. */
    public static final String[] TARGET_UPDATER = {"libupdater.so"};

    /** Read by the native side (symbols 123, 154). */
    public static String[] clientValues;
    public static String[] prnValues;

    /** Root of the engine folder that relative names are read against; set by SDKManager. */
    static String engineDir;

    public static class IntegrityException extends Exception {
        public IntegrityException(String message) {
            super(message);
        }
    }

    public static class InvalidDataException extends Exception {
        public InvalidDataException(String message) {
            super(message);
        }
    }

    public SDKVerify() {
    }

    /** True when every listed file passes; a null list passes (nothing to check). */
    public boolean verify(@Nullable String[] paths) {
        if (paths == null) {
            return true;
        }
        return verifyFiles(paths);
    }

    public boolean verifyIntegrity(String[] target) {
        return verifyFiles(target);
    }

    public boolean verifyFiles(String[] paths) {
        if (paths == null || paths.length == 0) {
            return false;
        }
        for (String p : paths) {
            if (!verifyFile(p)) {
                return false;
            }
        }
        return true;
    }

    public boolean verifyFile(String path) {
        if (path == null) {
            return false;
        }
        File f = resolve(path);
        return f.isFile() && f.canRead() && f.length() > 0;
    }

    /** The length of the file's content, or -1 when it does not pass verifyFile. */
    public int getContentLength(String path) {
        if (!verifyFile(path)) {
            return -1;
        }
        return (int) resolve(path).length();
    }

    private static File resolve(String path) {
        File f = new File(path);
        if (!f.isAbsolute() && engineDir != null) {
            f = new File(engineDir, path);
        }
        return f;
    }
}
