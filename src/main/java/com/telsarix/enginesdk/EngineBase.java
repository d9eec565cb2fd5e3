/*
 * Base class for an engine that works in the app's private files directory under telsarix/engine/.
 * The constructor fixes the directory paths and loads the shared asset metadata through
 * EngineMeta. updateFiles later reads that metadata to decide which bundled assets to copy into
 * the engine directory. A single int status word, guarded by this instance's lock, records engine
 * state: setStatus, setLoadFlag and setFlaggedFlag write it, and the predicates read it through
 * getStatus. Static helpers build the other working directories from any Context, and
 * checkApiLevel compares the device API level with the limits the subclass reports.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.telsarix.enginesdk.exception.PatchRequiredException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONException;

/**
 * Subclasses supply initialization, unloading, API limits and engine info; this class holds the
 * shared path, status and file-copy logic.
 */
public abstract class EngineBase {

    private static final String TAG = "M";

    /**
     * Relative folder used in two places: as the asset folder prefix in EngineMeta.loadMetaData
     * and, through ENGINE_PATH, as a subdirectory of the app files directory.
     */
    static final String ENGINE_DIR = "telsarix/engine/";
    static final String CMD_DIR = "cmd/";
    static final String LOG_DIR = "log/";
    static final String AHLOHA_DIR = "ahloha/";
    static final String POLICY_DIR = "policy/";
    static final String LOG_NORMAL_DIR = LOG_DIR + "normal/";
    static final String LOG_DEBUG_DIR = LOG_DIR + "debug/";
    static final String SUAREZ_DIR = "SUarez/";
    static final String ALL_LOG_FILE = "all.log";
    static final String ER_HISTORY_DIR = "er_history/";
    static final int MAX_COUNT = 20;
    /**
     * The leading separator lets it be appended straight to an absolute files path, so a files
     * path P becomes P + "/telsarix/engine/" on Android.
     */
    static final String ENGINE_PATH = File.separator + ENGINE_DIR;
    /**
     * Base names that isEngineFile recognizes; updateFiles runs SDKVerify on these files before it
     * trusts their timestamp and size.
     */
    static final String[] ENGINE_FILES = new String[]{
            "v3mobiled.v3d"
            , "v3mobiled2.v3d"
            , "v3mobilen.v3d"
            , "rootchecker2.rcd"
            , "mdti.mtd"
    };

    /**
     * Bit masks for the status word. FLAG_BIT16 and FLAG_BIT17 make isActive false, setStatus
     * keeps FLAG_BIT17, and FLAG_BIT18 is the load flag. The combined values are exact states that
     * isInitialized and isIdle compare against; for example FLAG_BIT9_BIT0 is 0x201 and
     * FLAG_BIT8_BIT0 is 0x101.
     */
    protected static class FlagBits {
        protected static final int FLAG_NONE = 0;
        // 0000 0000 0000 0001 0000 0000 0000 0000
        protected static final int FLAG_BIT16 = 1 << 16;
        // 0000 0000 0000 0010 0000 0000 0000 0000
        protected static final int FLAG_BIT17 = 1 << 17;
        // 0000 0000 0000 0100 0000 0000 0000 0000
        protected static final int FLAG_BIT18 = 1 << 18;
        // 0000 0000 0000 0001 0000 0001 0000 0000
        protected static final int FLAG_BIT16_BIT8 = (1 << 16) + (1 << 8);
        // 0000 0000 0000 0000 0000 0001 0000 0001
        protected static final int FLAG_BIT8_BIT0 = (1 << 8) + 1;
        // 0000 0000 0000 0001 0000 0010 0000 0000
        protected static final int FLAG_BIT16_BIT9 = (1 << 16) + (1 << 9);
        // 0000 0000 0000 0000 0000 0010 0000 0001
        protected static final int FLAG_BIT9_BIT0 = (1 << 9) + 1;
        // 0000 0000 0000 0001 0000 0011 0000 0000
        protected static final int FLAG_BIT16_BIT8_BIT9 = (1 << 16) + (1 << 9) + (1 << 8);
        // 0000 0000 0000 0000 0000 0011 0000 0001
        protected static final int FLAG_BIT8_BIT9_BIT0 = (1 << 9) + (1 << 8) + 1;
        // 0000 0000 0000 0001 0000 0100 0000 0000
        protected static final int FLAG_BIT16_BIT10 = (1 << 16) + (1 << 10);
        // 0000 0000 0000 0000 0000 0100 0000 0001
        protected static final int FLAG_BIT10_BIT0 = (1 << 10) + 1;
    }

    /**
     * Status word, read and written only inside synchronized methods of this instance. It starts
     * at 0, which isIdle counts as idle and isActive as inactive.
     */
    private int flags = 0;

    final String filesDir;
    /**
     * Equal to filesDir + ENGINE_PATH, so it already ends in a separator; getFilesRoot builds the
     * same string statically.
     */
    final String engineDir;
    /**
     * Mutable copy of ENGINE_FILES so isEngineFile can use List.contains.
     */
    final ArrayList<String> fileList;
    /**
     * The application context is kept rather than the one passed in, so the engine does not hold
     * an Activity alive.
     */
    private final Context appContext;

    /**
     * Metadata is loaded into a static field on the first construction and reused afterwards. A
     * missing or malformed engine_meta.json asset surfaces here as IOException or JSONException,
     * and no instance is created.
     */
    protected EngineBase(@NonNull Context context) throws IllegalArgumentException, IOException, JSONException {
        this.appContext = context.getApplicationContext();
        this.filesDir = this.appContext.getFilesDir().getAbsolutePath();
        this.engineDir = this.filesDir + ENGINE_PATH;
        this.fileList = new ArrayList<>(Arrays.asList(ENGINE_FILES));
        EngineMeta.loadMetaData(context);
    }

    /**
     * Takes the last path component and checks it against fileList. For example,
     * "telsarix/engine/mdti.mtd" matches because any directory part is ignored.
     */
    private boolean isEngineFile(String fileName) {
        String separator = File.separator;
        // String.split takes a regular expression, so a backslash separator has to be escaped
        // before splitting.
        if (separator.equals("\\")) {
            separator = "\\\\";
        }

        String[] arr = fileName.split(separator);
        if (this.fileList.contains(arr[arr.length - 1])) {
            return true;
        }
        return false;
    }

    /**
     * Like the getters below it, this rejects a null Context and appends a fixed subdirectory to
     * getFilesRoot; the result ends in a separator so a file name can be appended directly.
     */
    protected static String getAhlohaDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + AHLOHA_DIR;
    }

    protected static String getCmdDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + CMD_DIR;
    }

    protected static String getDebugLogDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + LOG_DEBUG_DIR;
    }

    protected static String getErHistoryDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + ER_HISTORY_DIR;
    }

    protected static String getLogDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + LOG_DIR;
    }

    protected static String getPolicyDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + POLICY_DIR;
    }

    protected static String getNormalLogDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + LOG_NORMAL_DIR;
    }

    /**
     * Returns a file path, not a directory, under the engine root; getAdsCachePath below does the
     * same.
     */
    protected static String getStoreCachePath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + "store.cache";
    }

    protected static String getAdsCachePath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + "ads.res.cache";
    }

    protected static String getSuarezDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRoot(context) + File.separator + SUAREZ_DIR;
    }

    /**
     * Static form of engineDir, usable without an engine instance; every directory getter above is
     * built on it, but getExternalDir is not.
     */
    protected static String getFilesRoot(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return context.getFilesDir().getAbsolutePath() + ENGINE_PATH;
    }

    /**
     * Uses the app's external files directory instead of the engine root.
     * getExternalFilesDir(null) returns null when shared storage is unavailable; string
     * concatenation then yields "null" followed by the separator rather than throwing.
     */
    protected static String getExternalDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return context.getExternalFilesDir(null) + File.separator;
    }

    public abstract boolean checkAvailable();

    /**
     * True only for a nonzero status with neither FLAG_BIT16 nor FLAG_BIT17 set, and the status is
     * read once so all three tests see the same value. Example: 0x201 is active, while 0x10100
     * (FLAG_BIT16_BIT8) is not.
     */
    protected boolean isActive() {
        int status = this.getStatus();
        return (status != 0 && (status & FlagBits.FLAG_BIT16) == 0 && (status & FlagBits.FLAG_BIT17) == 0);
    }

    /**
     * Any-bit test: true if bit 0 or bit 9 is set, so 0x101 passes through bit 0. hasFlag, by
     * contrast, needs every bit.
     */
    protected boolean hasScanFlag() {
        return ((this.getStatus() & FlagBits.FLAG_BIT9_BIT0) != 0);
    }

    /**
     * Reports FLAG_BIT18, which setLoadFlag(true) sets.
     */
    protected boolean isLoadDisabled() {
        return ((this.getStatus() & FlagBits.FLAG_BIT18) != 0);
    }

    protected boolean isFlagged() {
        return ((this.getStatus() & FlagBits.FLAG_BIT17) != 0);
    }

    /**
     * Exact match against 0x201, so any extra bit, including a kept FLAG_BIT17 or a set
     * FLAG_BIT18, makes this false.
     */
    protected boolean isInitialized() {
        return this.getStatus() == FlagBits.FLAG_BIT9_BIT0;
    }

    protected abstract int initEngine() throws IllegalStateException, PatchRequiredException;

    /**
     * A zero code is ignored, so a 0 result never clears the status; any other code replaces it
     * through setStatus. The nested synchronized call reuses the lock already held.
     */
    protected synchronized void updateFlags(int code) {

        if (code == 0) {
            return;
        }

        this.setStatus(code);
    }

    protected abstract int getEngineId();

    protected synchronized void setStatus(@IntRange(from = 0) int status) {
        int cur_status = this.flags;
        this.flags = status;
        // the FLAG_BIT17 state survives a status change
        if ((cur_status & FlagBits.FLAG_BIT17) != 0) {
            this.flags |= FlagBits.FLAG_BIT17;
        }
    }

    /**
     * Touches only FLAG_BIT18 and keeps every other bit.
     */
    protected synchronized void setLoadFlag(boolean load) {
        if (load) {
            this.flags |= FlagBits.FLAG_BIT18;
        } else {
            this.flags &= ~FlagBits.FLAG_BIT18;
        }
    }

    protected synchronized void setFlaggedFlag(boolean flagged) {
        if (flagged) {
            this.flags |= FlagBits.FLAG_BIT17;
        } else {
            this.flags &= ~FlagBits.FLAG_BIT17;
        }
    }

    protected abstract int unload() throws IllegalStateException;

    /**
     * An API level below getMinApi always throws, and a level at or below getMaxApiLevel returns
     * 0. Above the maximum, it throws when isSdkUpdate is true, when EngineUpdater's last result
     * is 0 or 2, or when flag is -1; otherwise it returns ERROR_CODE_MINUS_27. Example: min 21,
     * max 33, device 34, isSdkUpdate false, last result 1 and flag 0 give -27.
     */
    protected int checkApiLevel(int flag, boolean isSdkUpdate) throws UnsupportedOperationException {
        int minApi = this.getMinApi();
        int currentApi = android.os.Build.VERSION.SDK_INT;
        if (minApi > currentApi) {
            throw new UnsupportedOperationException(this.toString() + " cannot support api level " + currentApi + ".");
        }
        int maxApi = this.getMaxApiLevel();
        if (maxApi >= currentApi) {
            return 0;
        } else {
            int updateResult = EngineUpdater.getLastUpdateResult();

            if (isSdkUpdate || updateResult == 0 || updateResult == 2) {
                throw new UnsupportedOperationException(this.toString() + " cannot support api level " + currentApi + ".");
            } else {
                if (flag == -0x01) {
                    throw new UnsupportedOperationException(this.toString() + " cannot support api level " + currentApi + ".");
                }
                return ErrorCodes.ERROR_CODE_MINUS_27;
            }
        }
    }

    public Context getContext() {
        return this.appContext;
    }

    protected abstract String getName2();

    protected abstract String getHistoryDir();

    protected int getDefaultCode() {
        return 0;
    }

    public abstract int getMaxApiLevel() throws IllegalStateException;

    public abstract int getMinApi() throws IllegalStateException;

    protected abstract String getDescription();

    /**
     * Each predicate calls this once. Two predicates called in a row may therefore see different
     * values if another thread changes the status between them.
     */
    protected synchronized int getStatus() {
        return flags;
    }

    public abstract Map<String, String> getEngineInfo() throws IllegalStateException;

    /**
     * All-bits test: true only when every bit of the mask is set, so hasFlag(0) is always true.
     * Example: with flags 0x201, hasFlag(0x201) is true; with flags 0x1 it is false.
     */
    protected synchronized boolean hasFlag(int flag) {
        return ((this.flags & flag) == flag);
    }

    /**
     * Keys are asset paths and values are optional destination names; null means the key is
     * reused. For each entry, the asset's metadata mtime and size are compared with the
     * destination file under engineDir, and the asset is copied when they call for it. A path
     * absent from the metadata throws NoSuchElementException, and a negative copy result throws
     * IOException at once, leaving earlier copies in place. The return value is the last copyAsset
     * result, or 0 if nothing was copied; HashMap iteration order decides which entry came last.
     */
    protected int updateFiles(HashMap<String, String> files) throws IllegalArgumentException, IOException, NoSuchElementException {
        if (files == null || files.isEmpty()) {
            throw new IllegalArgumentException("File Set is empty.");
        }

        Set<String> keys = files.keySet();
        Iterator<String> it = keys.iterator();
        String localPath = null;
        String fileName = null;
        long time_server = 0;
        long size_server = 0;
        long time_local = 0;
        long size_local = 0;
        File f = null;
        int result = 0;

        SDKVerify verifier = new SDKVerify();
        while (it.hasNext()) {
            localPath = it.next();
            fileName = files.get(localPath);
            if (fileName == null) {
                fileName = localPath;
            }

            // Normalized the same way EngineMeta normalizes before its lookup, so both sides use
            // one key form; for example, a trailing separator is dropped.
            f = new File(localPath);
            localPath = f.getPath();
            time_server = EngineMeta.getMetaLong(localPath, EngineMeta.MTIME_KEY);
            size_server = EngineMeta.getMetaLong(localPath, EngineMeta.SIZE_KEY);

            // Only the base name of the destination name is kept, so "a/b/x.v3d" lands at
            // engineDir plus "x.v3d".
            String destPath = this.engineDir + File.separator + new File(fileName).getName();
            f = new File(destPath);
            // For a missing destination, lastModified and length are both 0, so a non-engine file
            // is copied unless its metadata mtime and size are also 0.
            time_local = f.lastModified();
            size_local = f.length();

            // Tested on the asset path, not the destination name. An engine file that fails
            // verification is recopied unconditionally. One that passes is kept when the metadata
            // mtime is older than the local file, or when mtime and size both match: metadata
            // 1000/500 against local 1000/500 is skipped, but against 1000/480 it is copied.
            if (this.isEngineFile(localPath)) {
                if(!verifier.verifyFile(destPath)) {
                    result = FileUtils.copyAsset(this.appContext, localPath, destPath, time_server);
                    if (result < 0) {
                        throw new IOException("Initialize failed - " + this.toString());
                    }
                    continue;
                } else {
                    if ((time_server < time_local) || ((time_server == time_local) && (size_server == size_local))) {
                        continue;
                    }
                }
            } else {
                // Other files are kept only on an exact mtime and size match, so a newer local
                // file still gets overwritten.
                if ((size_server == size_local) && (time_server == time_local)) {
                    continue;
                }
            }

            result = FileUtils.copyAsset(this.appContext, localPath, destPath, time_server);
            if (result < 0) {
                String errMsg = "Initialize failed - " + this.toString();
                throw new IOException(errMsg);
            }
        }
        return result;
    }

    /**
     * Exact match against 0, 0x101, 0x401 and 0x301; any extra bit, such as a kept FLAG_BIT17,
     * makes the engine non-idle.
     */
    protected boolean isIdle() {
        int status = this.getStatus();
        return (status == 0 || status == FlagBits.FLAG_BIT8_BIT0 || status == FlagBits.FLAG_BIT10_BIT0 || status == FlagBits.FLAG_BIT8_BIT9_BIT0);
    }
}
