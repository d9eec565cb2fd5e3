/*
 * A singleton that sets up and drives the native update engine. initialize builds the instance;
 * the constructor unpacks the updater library, code.prod and the SUarez zips from assets into app
 * storage. initialize then loads the engine, checks the base and add-on licenses and stores
 * operation flags. update and authenticate start asynchronous work through UpdateTaskManager, and
 * listeners report errors, restore config files and post callbacks to the main looper. Public
 * operations open a CommandFile in CommandHistory and delete it in finally, and ensureReady guards
 * engine calls, so initEngine has to succeed first.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.CommandHistory.CommandFile;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.remotecheck.ItemRecord;
import com.telsarix.enginesdk.remotecheck.RequestInfo;
import com.telsarix.enginesdk.up.AuthCallback;
import com.telsarix.enginesdk.up.AuthElement;
import com.telsarix.enginesdk.up.AuthResult;
import com.telsarix.enginesdk.up.EngineManagerWrapper;
import com.telsarix.enginesdk.up.UpdateCallback;
import com.telsarix.enginesdk.up.UpdateConfig;
import com.telsarix.enginesdk.up.UpdateListener;
import com.telsarix.enginesdk.up.UpdateResult;
import com.telsarix.enginesdk.up.UpdateTaskManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

public class EngineUpdater extends EngineBase {

    private static final String TAG3 = "UP";
    /**
     * update compares FileUtils.getNetworkType with this value; a match means no connection and
     * makes update return -19.
     */
    static int noNetworkState = -1;
    static final String LIBUPDATER_NAME = "libupdater.so";
    static final String LIBUPDATER_UNDERSCORE_NAME = "libupdater_.so";
    static final String LIBUPDATER_PREFIX = "libupdater_";
    static final String CODE_PROD_NAME = "code.prod";
    static final String SUAREZ_PRODUCT_NAME = "SUarez";
    static final String SUAREZ_CONF_NAME = "SUarezConf";
    static final String SUAREZ_CMD_NAME = "suarezn";
    static final String SUAREZ_CONF_BACKUP_NAME = "suarezConfBackUp";
    /**
     * Paths relative to suarezDir that copyConfigFiles copies between the live folder and the
     * backup. On a failed copy, the same list decides which destination files are deleted.
     */
    static final String[] suarezConfFiles = {"conf/bldinfo.ini", "share/section.ini", "share/ds.svr", "share/ds.svr.ahc"};
    static final String SUAREZ_DIR_NAME = "suarez";
    static final String LOG_DIR_NAME = "log";
    static final String MASS_DATA_NAME = "mass.dat";
    static final String AMBASS_NAME = "Ambass";
    static final String CONF_DIR_NAME = "conf";
    static final String SUAREZ_CLIENT_CONF_NAME = "suarez.conf.client";
    static final String UP_DIR_NAME = "up";
    static final String UPN_DIR_NAME = "upn";
    private static final String ABSOLUTE_SUAREZ_ROOT = "TelsaRix/SUarez/";
    /**
     * Volatile so the double-checked locking in initialize hands other threads a fully built
     * updater. unload, resetInstance and throwForLicenseError set it back to null.
     */
    private static volatile EngineUpdater instance;
    /**
     * Set through setAddOnLicenses before initialize, which validates them. authenticateAddOns
     * re-authenticates them after each update start, and unload clears them.
     */
    private static String[] addOnLicenses;
    /**
     * Created in the constructor and read by the static helpers. A successful unload and
     * resetInstance clear it, while the idle branch of unload leaves it in place.
     */
    private static EngineManagerWrapper engineManager;
    private static String updaterLibPath;
    private static String underscoreLibPath;
    private static String upProfilePath;
    private static String cmdDir;
    private static String logDir;
    private static String engineRootDir;
    private static String suarezLogDir;
    private static String license;

    /**
     * Only the static initializer sets these, so in each process at most five crash-log sends and
     * five mass-data sends are attempted.
     */
    private static int patchRetryCount;
    private static int massRetryCount;

    /**
     * Holds -1 until the update listener's onResult stores a code. checkUpdateAllowed reads it
     * after waiting on the latch, and unload resets it.
     */
    private static int lastUpdateResult;
    private static FlagManager flagStore;

    static final String TELSARIX_DIR;
    static final String ENGINE_DIR2;
    static final String SUAREZ_PATH;
    static final String SUAREZ_CONF_PATH;
    static final String CODE_PROD_PATH;
    /**
     * Assigned by the constructor, not the static block, because it depends on the app's files
     * directory.
     */
    static String suarezDir;
    static final String[] suarezSubDirs;

    static String suarezConfBackupDir;

    static {
        // Asset-relative paths built with the platform separator, e.g. SUAREZ_PATH is
        // telsarix/engine/SUarez where the separator is "/".
        TELSARIX_DIR = "telsarix" + File.separator;
        ENGINE_DIR2 = TELSARIX_DIR + "engine" + File.separator;
        SUAREZ_PATH = ENGINE_DIR2 + SUAREZ_PRODUCT_NAME;
        SUAREZ_CONF_PATH = ENGINE_DIR2 + SUAREZ_CONF_NAME;
        CODE_PROD_PATH = ENGINE_DIR2 + CODE_PROD_NAME;
        // The four SUarez subfolders (tools, down, update, backup), returned by getAddOnFolders.
        suarezSubDirs = new String[]{SUAREZ_PRODUCT_NAME + File.separator + "tools", SUAREZ_PRODUCT_NAME + File.separator + "down", SUAREZ_PRODUCT_NAME + File.separator + "update", SUAREZ_PRODUCT_NAME + File.separator + "backup"};
        patchRetryCount = 0;
        massRetryCount = 0;
        lastUpdateResult = -1;
        flagStore = FlagManager.getInstance();
    }

    private Context context;
    private UpdateTaskManager updateController;
    private CrashLogSender logWriter;
    private LogSender bundleWriter;
    private MmsvManager engineConfig;
    CommandHistory taskTracker;
    private TdsManager updateHook;
    /**
     * -1 means no request holds the lock. setLockId only claims it while it is free, and
     * checkUpdateAllowed releases it in finally when the same reqId holds it.
     */
    private int lockId = -1;
    /**
     * cancelUpdate reads this to decide whether to restore config files; cancelUpdateQuiet
     * switches it for one call.
     */
    private boolean restoreEnabled = true;

    /**
     * Declared private, so only initialize creates an instance. The path statics are filled first
     * because the copy and extract helpers below read them.
     */
    private EngineUpdater(@NonNull Context context) throws IOException, JSONException, SDKVerify.IntegrityException {
        super(context);
        String version;

        this.context = context;
        engineManager = new EngineManagerWrapper(this);
        version = EngineManagerWrapper.getVersion();
        // ENGINE_PATH goes straight after getFilesDir with no separator added here, and the file
        // or folder name follows it directly.
        updaterLibPath = context.getFilesDir() + ENGINE_PATH + LIBUPDATER_NAME;
        underscoreLibPath = context.getFilesDir() + ENGINE_PATH + LIBUPDATER_UNDERSCORE_NAME;
        upProfilePath = getErHistoryDir(context) + UP_DIR_NAME;
        engineRootDir = context.getFilesDir() + File.separator + TELSARIX_DIR;
        suarezDir = context.getFilesDir() + File.separator + SUAREZ_PATH;
        cmdDir = context.getFilesDir() + ENGINE_PATH + "cmd/" + SUAREZ_CMD_NAME;
        logDir = context.getFilesDir() + ENGINE_PATH + "log/" + SUAREZ_DIR_NAME + File.separator;
        suarezConfBackupDir = suarezDir + File.separator + SUAREZ_CONF_BACKUP_NAME;
        suarezLogDir = suarezDir + File.separator + LOG_DIR_NAME;

        File underscoreLib = new File(underscoreLibPath);
        File updaterLib = new File(updaterLibPath);
        HashMap<String, String> nameMap = new HashMap<>();
        // The key is the versioned asset prefix for the updater library and the value is
        // libupdater_.so, the name that copyUnderscoreLib then reads from.
        nameMap.put("telsarix/engine/" + version + File.separator + LIBUPDATER_PREFIX, LIBUPDATER_UNDERSCORE_NAME);
        updateFiles(nameMap);
        copyUnderscoreLib(underscoreLib, updaterLib);
        copyCodeProd();
        // The product zip for this engine version and the config zip both unpack into suarezDir. A
        // failure in either throws from extractAssetZip after it deletes the whole folder.
        extractAssetZip(suarezDir, ENGINE_DIR2 + version + File.separator + SUAREZ_PRODUCT_NAME);
        extractAssetZip(suarezDir, SUAREZ_CONF_PATH);
        // Runs after both zips are in place so the backup holds the shipped config. The listeners
        // restore from it after -1105, and cancelUpdate restores from it as well.
        copyConfigFiles(suarezDir, suarezConfBackupDir);
        // Must come after the zips: it empties cmdDir, recreates it and makes sure logDir exists.
        prepareDirs();


        taskTracker = new CommandHistory(this);
        engineConfig = MmsvManager.getInstance();
        updateHook = TdsManager.getInstance();

        logWriter = new CrashLogSender(logDir, this.context);
        bundleWriter = new LogSender(this.context);
        updateController = new UpdateTaskManager();

        setStatus(257);
    }

    // Prefixes the encoded length and applies a running-key XOR stream to the payload.
    private byte[] encryptPayload(byte[] plaintext) {
        byte[] ciphertext;
        byte lengthHeader[];
        int length;
        long key;
        byte keyStreamXor;
        long keyStream;

        // Output is length + 4 bytes, and an empty input gives only the header. Each byte is XORed
        // with bits 8 to 15 of the key, so the first key 0x4E4 gives 0x04. The key then becomes
        // ((ciphertext byte + key) * 0xce6d + 0x58bf) masked to 32 bits. Because the next key uses
        // the ciphertext byte, the key stream can be rebuilt from the output alone. Any exception
        // returns null.
        length = plaintext.length;

        try {
            ciphertext = new byte[length + 4];
            lengthHeader = FileUtils.encodeLength(length);
            System.arraycopy(lengthHeader, 0, ciphertext, 0, 4);
            key = 0x4E4;

            for (int i = 0; i < length; i++) {
                keyStreamXor = (byte)(key >> 8);
                keyStreamXor = (byte)(keyStreamXor ^ plaintext[i]);
                ciphertext[i + 4] = keyStreamXor;

                keyStream = ciphertext[i + 4] & 255;
                keyStream += key;
                keyStream = keyStream * 0xce6d + 0x58bf;
                key = keyStream & 0xffffffffL;
            }
        }
        catch (Exception e) {
            ciphertext = null;
        }
        return ciphertext;
    }

    /**
     * Throws if initialize has not succeeded. Otherwise the engine fills buf for the given option
     * name, and any nonzero return becomes IllegalStateException carrying that code.
     */
    protected static String getActivationCode(@NonNull String activationType) throws IllegalStateException {
        StringBuffer buf;

        buf = new StringBuffer();

        if (getInstance() == null) {
            throw new IllegalStateException("Updater was not initialized.");
        }
        int value;

        value = engineManager.readStringOption(activationType, buf);
        if (value != 0) {
            throw new IllegalStateException("Fail to get activation code. (ret: " + value + ")");
        }
        return buf.toString();
    }

    /**
     * Adds a "0x" prefix to ANDROID_ID unless it already has one, e.g. "a1b2" becomes "0xa1b2".
     * Returns null when the platform gives none. initEngine passes the result to the engine.
     */
    static String getAndroidId(Context context) {
        String androidId;
        String prefix;

        prefix = "0x";
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        if (androidId.startsWith(prefix)) {
            return androidId;
        }
        return prefix + androidId;
    }

    /**
     * Same pattern as getActivationCode, but uses readValue: a missing instance or a nonzero
     * engine return throws IllegalStateException.
     */
    protected static String getClientId(@NonNull String clientIdType) throws IllegalStateException {
        StringBuffer clientIdBuf;
        int value;

        clientIdBuf = new StringBuffer();
        if (getInstance() == null) {
            throw new IllegalStateException("Updater was not initialized.");
        }

        value = engineManager.readValue(clientIdType, clientIdBuf);
        if (value != 0) {
            throw new IllegalStateException("Fail to get client id. (ret: " + value + ")");
        }

        return clientIdBuf.toString();
    }

    /**
     * Both folders sit under EngineBase's command directory: upn serves as getName2 and up as the
     * history directory.
     */
    protected static String getUpnDir(Context context) {
        return getCmdDir(context) + File.separator + UPN_DIR_NAME;
    }

    protected static String getUpDir(Context context) {
        return getCmdDir(context) + File.separator + UP_DIR_NAME;
    }

    protected static String getExternalUpDir(@NonNull Context context) {
        return getDebugLogDir(context) + File.separator + UP_DIR_NAME;
    }

    /**
     * Returns the shared static array itself, not a copy, so changes made by callers are seen
     * here.
     */
    protected static String[] getAddOnFolders() {
        return suarezSubDirs;
    }

    /**
     * Returns null before initialize succeeds and after unload, so every caller here checks for
     * null itself.
     */
    static EngineUpdater getInstance() throws IllegalStateException {
        return instance;
    }

    public static class UpdateStatus {
        public static final int ERROR = -1;
        public static final int SUCCESS = 0;
        public static final int PENDING = 1;
    }

    public static class ErrorCode {
        public static final int ERR_CODE_A = 2000;
        public static final int ERR_CODE_B = 2001;
        public static final int ERR_CODE_C = 2002;
        public static final int ERR_CODE_D = 2003;
        public static final int ERR_CODE_E = 2004;
        public static final int ERR_CODE_F = 2005;
        public static final int ERR_CODE_G = 2006;
        public static final int ERR_CODE_H = 2007;
    }

    public static class ResultCode {
        public static final int RESULT_NONE = -1;
        public static final int RESULT_TWO = 2;
        public static final int RESULT_51 = 51;
        public static final int RESULT_52 = 52;
        public static final int RESULT_53 = 53;
        public static final int RESULT_54 = 54;
        public static final int RESULT_55 = 55;
        public static final int RESULT_81 = 81;
        public static final int RESULT_82 = 82;
    }

    public static class EngineOption {
        public static final int OPTION_ONE = 1;
        public static final int OPTION_TWO = 2;
        public static final int OPTION_THREE = 3;
    }

    public static class ToggleState {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    public static class ErrorLevel {
        public static int LEVEL_NONE = 0;
        public static int LEVEL_LOW = 1;
        public static int LEVEL_MID = 2;
        public static int LEVEL_HIGH = 3;
    }

    protected static int getLastUpdateResult() {
        return lastUpdateResult;
    }

    /**
     * authenticate passes the result to AuthListener, which compares it with the AuthType values.
     */
    protected static int getLicenseFlags(@NonNull String basePath) throws IllegalStateException {
        if (getInstance() == null) {
            throw new IllegalStateException("Updater was not initialized.");
        }
        return engineManager.queryByName(basePath);
    }

    /**
     * Builds a path under external storage from the SUarez root, the package name and log, ending
     * in a separator.
     */
    protected static String getExternalLogDir(@NonNull Context context) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + ABSOLUTE_SUAREZ_ROOT + context.getPackageName() + File.separator + LOG_DIR_NAME + File.separator;
    }

    /**
     * An IllegalArgumentException from the policy lookup leaves the result false. The -1033
     * reports, which need !isAuthInvalid, are then still sent.
     */
    final boolean isAuthInvalid() {
        boolean invalid = false;
        try {
            String policy = engineConfig.getAuthPolicy();
            invalid = !engineConfig.isAuthPolicyValid(policy);
        } catch (IllegalArgumentException e) {
        }
        return invalid;
    }

    // Network type 3 is only allowed when any network is accepted (option 0).
    private boolean isNetworkAllowed(int currentMode, int networkOption) {
        // currentMode must be at least the required option: mode 2 with option 1 passes and mode 1
        // with option 2 fails. Mode 3 passes only with option 0; with option 1 it fails even
        // though 3 is not below 1.
        if (currentMode < networkOption) {
            return false;
        }
        return currentMode != 3 || networkOption == 0;
    }

    /**
     * Returns -15 when dirPath, the key, the id or the time is missing. Returns -1 when the folder
     * does not exist or logcat fails, and 0 once logcat has finished. Existing files in the folder
     * are deleted first, so the folder holds only this dump.
     */
    private int dumpCrashLog(String dirPath, int errorKey, String androidId, long time) {
        DateFormat format = new SimpleDateFormat("MM-ddHH:mm:ss.SSS", Locale.US);
        if (dirPath != null && errorKey != 0 && androidId != null && time != 0L) {
            try {
                File dir = new File(dirPath);
                if (!dir.exists() && !dir.isDirectory()) {
                    dir.delete();
                    return -1;
                }
                File[] files = dir.listFiles();
                if (files != null && files.length != 0) {
                    for (File oldFile : files) {
                        FileUtils.deleteRecursively(oldFile);
                    }
                }
                String since = format.format(new Date(time));
                // The name is errorKey_id_time, with the first two characters of the android id
                // dropped. The "0x" prefix added by getAndroidId is two characters long.
                String fileName = String.format(Locale.US, "%d_%s_%d", errorKey, androidId.substring(2), time);
                // dirPath and fileName are joined with no separator, so dirPath must end with one,
                // as logDir does. Only fatal-level lines logged since the command time are
                // written.
                String command = String.format(Locale.US, "logcat -f %s%s -t %s *:F", dirPath, fileName, since);
                Runtime.getRuntime().exec(command).waitFor();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -15;
    }

    /**
     * Adds days to the current date in the device time zone and formats it as yyyyMMdd. For
     * example, -3 gives the date three days ago. Returns null if anything throws.
     */
    final String makeDateStringFromToday(int days) {
        try {
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, days);
            return format.format(calendar.getTime());
        } catch (Throwable e) {
            SDKLogger.log(TAG3, "makeDateStringFromToday fail : " + e.getMessage());
            return null;
        }
    }

    private String makeMassDataFileName(int funcCode, int errorCode) {
        // Packs (FLAG_LOW | 3) into the top byte, the low byte of funcCode into bits 16 to 23, and
        // the low 16 bits of errorCode below them. For example, funcCode 8 gives 0x08 in bits 16
        // to 23, and errorCode -1105 gives 0xFBAF in the low half.
        int errorKey = (funcCode & 0xff) << 16 | (ErrorReport.ReportFlags.FLAG_LOW | 3) << 24 | errorCode & 0xffff;
        String androidId = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        return String.format(Locale.US, "%d_%s_%d", errorKey, androidId.substring(2), System.currentTimeMillis());
    }

    // Dumps the fatal logcat output when the single pending command file belongs to a crashed process.
    private int checkCrashCommand(int funcCode, int errorCode) {
        // Returns -1 when cmdDir is missing, cannot be listed, or the android id or the command
        // file cannot be read.
        File dir = new File(cmdDir);
        if (!dir.exists() && !dir.isDirectory()) {
            dir.delete();
            return -1;
        }
        File[] files = dir.listFiles(CommandHistory.FILENAME_FILTER);
        if (files == null) {
            return -1;
        }
        // Zero files returns -1 with nothing done. Two or more are all deleted, because no single
        // interrupted call can be picked out.
        if (files.length != 1) {
            for (File file : files) {
                FileUtils.deleteRecursively(file);
            }
            return -1;
        }
        int errorKey = (funcCode & 0xff) << 16 | (ErrorReport.ReportFlags.FLAG_LOW | 3) << 24 | errorCode & 0xffff;
        String androidId = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
        if (androidId == null) {
            return -1;
        }
        CommandFile command = CommandHistory.fromFile(files[0]);
        if (command == null) {
            return -1;
        }
        int pid = command.processId;
        int tid = command.threadId;
        long time = command.timeMillis;
        // The command file is deleted before the logcat scan, so a later check does not match it
        // again.
        files[0].delete();
        // A dump into logDir is made only when a fatal-signal line shows the same pid and tid that
        // the command file recorded. The dump covers log lines from the command's start time.
        return hasFatalSignal(pid, tid) ? dumpCrashLog(logDir, errorKey, androidId, time) : -1;
    }

    private boolean hasFatalSignal(int pid, int tid) {
        // threadtime format: "MM-DD HH:MM:SS.mmm  PID  TID ..."
        Pattern pattern = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+(\\d+)\\s+(\\d+).*Fatal signal.*");
        // A pid or tid of 0 returns false without starting logcat.
        if (pid != 0 && tid != 0) {
            InputStream stream = null;
            InputStreamReader reader = null;
            BufferedReader bufferedReader = null;
            Process process = null;
            try {
                // -d dumps the current log buffer and exits, so the read loop ends instead of
                // waiting for new lines.
                process = Runtime.getRuntime().exec("logcat -v threadtime -d *:F");
                stream = process.getInputStream();
                reader = new InputStreamReader(stream);
                bufferedReader = new BufferedReader(reader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    Matcher matcher = pattern.matcher(line);
                    // For example, "01-02 03:04:05.678  1234  1240 F libc: Fatal signal 11" gives
                    // pid 1234 and tid 1240. Lines that do not match the pattern are skipped.
                    if (matcher.matches()) {
                        int linePid = Integer.parseInt(matcher.group(1));
                        int lineTid = Integer.parseInt(matcher.group(2));
                        if (linePid == pid && lineTid == tid) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                FileUtils.closeQuietly(stream);
                FileUtils.closeQuietly(reader);
                FileUtils.closeQuietly(bufferedReader);
                if (process != null) {
                    // The logcat process is destroyed on every path, including after an early
                    // true.
                    process.destroy();
                }
            }
        }
        return false;
    }

    /**
     * Returns null for a missing or empty file, a short read, or any exception. The loop repeats
     * because one read may return fewer bytes than requested.
     */
    private byte[] readFileBytes(String path) {
        File file = new File(path);
        FileInputStream stream = null;
        try {
            if (!file.exists()) {
                return null;
            }
            long length = file.length();
            if (length <= 0L) {
                return null;
            }
            byte[] data = new byte[(int) length];
            stream = new FileInputStream(file);
            int total = 0;
            int read;
            while (total < length && (read = stream.read(data, total, (int) length - total)) != -1) {
                total += read;
            }
            if (total != length) {
                return null;
            }
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sends a low-level fault for module 3 with the message "AMB" followed by the code, e.g.
     * "AMB5". No state file is checked, so repeats are sent every time.
     */
    private static void reportAmbassError(int funcCode, int errorCode, int ambassCode) {
        ErrorReport.FaultReportBuilder builder = new ErrorReport.FaultReportBuilder();
        builder.setFaultType(ErrorReport.ReportFlags.FLAG_LOW);
        builder.setModuleId(3);
        builder.setFuncId(funcCode);
        builder.setSubCode(errorCode);
        builder.setMessage("AMB" + ambassCode);
        AHLOHAClient.send(builder.build());
    }

    /**
     * Sends a report only when no state file exists under upProfilePath for this error code,
     * description and date, and one can be created now. A -1033 with the same date is therefore
     * sent once, and a new date sends it again.
     */
    static void reportErrorWithDesc(int funcCode, int errorCode, String desc, @Nullable String date) {
        ErrorReport.FaultReportBuilder builder = new ErrorReport.FaultReportBuilder();
        builder.setFaultType(ErrorReport.ReportFlags.FLAG_LOW);
        builder.setModuleId(3);
        builder.setFuncId(funcCode);
        builder.setSubCode(errorCode);
        builder.setMessage(desc);
        ErrorReport report = builder.build();
        if (!AHLOHAClient.hasStateFile(upProfilePath, report.getErrorCode(), desc, date) && AHLOHAClient.createStateFile(upProfilePath, report.getErrorCode(), desc, date)) {
            AHLOHAClient.send(report);
        }
    }

    /**
     * Like reportAmbassError but with the prefix "SZ". AuthListener and the update listener call
     * it for -1111 with the SUarez return code.
     */
    static void reportSzError(int funcCode, int errorCode, int szCode) {
        ErrorReport.FaultReportBuilder builder = new ErrorReport.FaultReportBuilder();
        builder.setFaultType(ErrorReport.ReportFlags.FLAG_LOW);
        builder.setModuleId(3);
        builder.setFuncId(funcCode);
        builder.setSubCode(errorCode);
        builder.setMessage("SZ" + szCode);
        AHLOHAClient.send(builder.build());
    }

    /**
     * Returns what runAsync returns, not the check's result, which is only passed to an empty
     * onComplete. Crash logs are sent only after a successful dump, when engineConfig allows them
     * and fewer than five sends have happened.
     */
    final int retryCheckCrash(int funcCode, int errorCode) {
        return new RequestRunner().runAsync(null, new RequestRunner.Callback() {
            @Override
            public void onComplete(int result) {
            }

            @Override
            public int compute() {
                int ret = checkCrashCommand(funcCode, errorCode);
                if (ret != 0) {
                    return ret;
                }
                if (engineConfig.isCrashLogEnabled() && patchRetryCount < 5) {
                    patchRetryCount++;
                    ret = logWriter.sendCrashLogs();
                }
                return ret;
            }
        }, null);
    }

    /**
     * Waits five seconds, then sends mass.dat from the SUarez log folder, or returns -251 if the
     * file is missing or empty. Runs only when engineConfig enables mass data and fewer than five
     * attempts have been made. Like retryCheckCrash, the caller gets the runAsync return.
     */
    private int retrySendMassData(int funcCode, int errorCode) {
        return new RequestRunner().runAsync(null, new RequestRunner.Callback() {
            @Override
            public void onComplete(int result) {
            }

            @Override
            public int compute() {
                boolean enabled = engineConfig.isMassDataEnabled();
                int ret = -1;
                if (enabled && massRetryCount < 5) {
                    massRetryCount++;
                    try {
                        Thread.sleep(5000L);
                    } catch (Exception e) {
                    }
                    String massPath = suarezLogDir + File.separator + MASS_DATA_NAME;
                    byte[] data = readFileBytes(massPath);
                    if (data == null) {
                        return -251;
                    }
                    if (errorCode == -1105) {
                        // Attach the encrypted client configuration as well.
                        String confPath = suarezDir + File.separator + CONF_DIR_NAME + File.separator + SUAREZ_CLIENT_CONF_NAME;
                        byte[] conf = engineManager.readBinary(confPath);
                        if (conf == null) {
                            return -1;
                        }
                        byte[] encrypted = encryptPayload(conf);
                        if (encrypted == null) {
                            return -1;
                        }
                        // The upload holds the mass data first, then the 4-byte length header,
                        // then the XORed client config.
                        byte[] merged = new byte[data.length + encrypted.length];
                        System.arraycopy(data, 0, merged, 0, data.length);
                        System.arraycopy(encrypted, 0, merged, data.length, encrypted.length);
                        data = merged;
                    }
                    // Returns -1 without sending when the metadata has no android id.
                    String fileName = makeMassDataFileName(funcCode, errorCode);
                    if (fileName == null) {
                        return -1;
                    }
                    ret = bundleWriter.sendLog(data, fileName);
                }
                return ret;
            }
        }, null);
    }

    static void setAddOnLicenses(String[] licenses) {
        addOnLicenses = licenses;
    }

    /**
     * license is stored before the instance check, so a later call with a new number changes what
     * update sends, even though the engine checked only the first number.
     */
    protected static void initialize(@NonNull Context context, @NonNull String licenseNum)
            throws IllegalArgumentException, IOException, JSONException, InstantiationException,
            SDKVerify.IntegrityException, PatchRequiredException {
        if (FileUtils.isEmpty(licenseNum)) {
            throw new IllegalArgumentException("License cannot be empty.");
        }
        license = licenseNum;
        if (instance == null) {
            synchronized (EngineUpdater.class) {
                if (instance == null) {
                    // initCommand covers the whole setup and is deleted in finally, whether setup
                    // succeeds or throws.
                    CommandFile initCommand = CommandHistory.createCommand(0, getUpDir(context));
                    try {
                        instance = new EngineUpdater(context);
                        // On a failed integrity check, resetInstance clears instance and
                        // engineManager, and the exception is thrown.
                        if (!new SDKVerify().verify(SDKVerify.TARGET_UPDATER)) {
                            resetInstance();
                            throw new SDKVerify.IntegrityException("updater integrity check has failed.");
                        }
                        // Exceptions thrown inside initEngine propagate after it has unloaded and
                        // restored the status. A negative return such as -300 clears instance here
                        // and becomes InstantiationException.
                        if (instance.initEngine() < 0) {
                            instance = null;
                            throw new InstantiationException("Failed to load Updater.");
                        }
                        int result = instance.checkLicenseValidity2(licenseNum, context.getPackageName());
                        SDKLogger.log(TAG3, "checkLicenseValidity result: " + result);
                        if (result < 0) {
                            // throwForLicenseError always throws, so a negative result ends
                            // initialize after the engine is unloaded.
                            throwForLicenseError(result);
                        }
                        if (addOnLicenses != null) {
                            int addOnResult = instance.checkAddOnLicenses(addOnLicenses, context.getPackageName());
                            SDKLogger.log(TAG3, "checkAddOnLicensesValidity result: " + addOnResult);
                            if (addOnResult < 0) {
                                throwForLicenseError(addOnResult);
                            }
                        }
                        // The engine's status word sets up the shared FlagManager.
                        // authenticateAddOns later turns single flags on or off.
                        int operationFlag = engineManager.getLegacyStatus();
                        flagStore.initFlags(context, operationFlag);
                        SDKLogger.log(TAG3, "operationFlag: 0x" + Integer.toHexString(operationFlag).toUpperCase());
                    } finally {
                        CommandHistory.deleteCommand(initCommand);
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that between concurrent checkUpdateAllowed calls, only the first id is kept
     * until the lock is released.
     */
    private synchronized void setLockId(int id) {
        if (lockId != -1) {
            return;
        }
        lockId = id;
    }

    public static class SearchMode {
        public static final int MODE_FIRST = 0;
        public static final int MODE_SECOND = 1;
    }

    /**
     * Unpacks one asset zip into extractPath. An existing file whose size equals the entry size is
     * skipped, so a restart rewrites only files whose size changed. On any failure, the whole
     * target folder is deleted, including files from an earlier zip unpacked into it, and the
     * error is rethrown.
     */
    private void extractAssetZip(String extractPath, String zipFolder) throws IOException {
        File folder;
        String folderPath;
        AssetManager assetManager;
        byte[] buffer;
        ZipEntry entry;
        InputStream inputStream;
        ZipInputStream zipInputStream;
        boolean fail;
        FileOutputStream outputStream;

        inputStream = null;
        entry = null;
        fail = false;
        zipInputStream = null;
        outputStream = null;

        folder = new File(extractPath);
        folderPath = folder.getCanonicalPath();
        assetManager = context.getAssets();
        buffer = new byte[1024];

        SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        Date converted;
        long lastModifyTime;
        long fileSize;
        try {
            inputStream = assetManager.open(zipFolder);
            long writeSize;
            int count;
            zipInputStream = new ZipInputStream(inputStream);
            for (;;) {
                File newFile;
                entry = zipInputStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                String zipEntryName = entry.getName();
                String entryPath = folderPath + File.separator + zipEntryName;
                newFile = new File(entryPath);
                // Compares canonical paths, so an entry such as "../x" resolves outside folderPath
                // and raises SecurityException before anything is written.
                if (!newFile.getCanonicalPath().startsWith(folderPath)) {
                    throw new SecurityException("zip path traversal vulnerability found!");
                }
                if (entry.isDirectory()) {
                    if (!newFile.exists() && !newFile.mkdirs()) {
                        throw new IOException("Failed mkdirs(" + entryPath + ")");
                    }
                } else {

                    long time = entry.getTime();
                    {
                        // Entry times are stored as KST wall-clock time.
                        Date time2 = new Date(time);
                        // Formats the entry time in the device zone, tags it +0900 and parses it
                        // back, so the wall-clock digits are read as UTC+9. For example, digits of
                        // 12:00 become 03:00 UTC. A parse failure keeps the raw entry time.
                        String strTime2 = fmt1.format(time2) + " " + "+0900";
                        try {
                            converted = fmt2.parse(strTime2);
                            lastModifyTime = converted.getTime();
                        } catch (ParseException e2) {
                            lastModifyTime = time;
                        }
                    }
                    // Only the size is compared, so a changed file of the same length is kept as
                    // it is.
                    if (newFile.exists() && newFile.length() == entry.getSize()) {
                        zipInputStream.closeEntry();
                    } else {
                        if (!newFile.getParentFile().exists() && !newFile.getParentFile().mkdirs()) {
                            throw new IOException("Failed mkdirs(" + entryPath + ")");
                        }
                        outputStream = new FileOutputStream(newFile);

                        fileSize = entry.getSize();
                        writeSize = 0;
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                            writeSize += count;
                        }
                        // ZipEntry.getSize returns -1 when the size is unknown, which never equals
                        // the written count, so such an entry fails here.
                        if (fileSize != writeSize) {
                            throw new IOException("Failed to copy file(" + entryPath + ")");
                        }

                        // The entry time is set on every written file, and failing to set it
                        // counts as a failure like a short copy.
                        if (!newFile.setLastModified(lastModifyTime)) {
                            throw new IOException("Failed to set modified time(" + entryPath + ")");
                        }

                        zipInputStream.closeEntry();
                        outputStream.close();
                    }
                }
            }

        } catch (Throwable e1) {
            fail = true;
            SDKLogger.log(TAG3, "setupSuarez error. " + e1.toString());
            throw e1;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (fail && folder.exists()) {
                FileUtils.deleteRecursively(folder);
            }
        }
    }

    /**
     * Unloads the engine before clearing instance; unload throws when instance is already
     * null, so this order is required. -401 becomes PatchRequiredException, the known license
     * codes become IllegalArgumentException, and any other code becomes IOException.
     */
    private static void throwForLicenseError(int result) throws PatchRequiredException, IOException {
        instance.unload();
        EngineUpdater.instance = null;
        if (result == -1011) {
            throw new IllegalArgumentException("Invalid license number.");
        }
        if (result == -1000) {
            throw new IllegalArgumentException("Invalid license number or package name.");
        }
        if (result == -1012) {
            throw new IllegalArgumentException("Invalid code.prod file.");
        }
        if (result == -23) {
            throw new IllegalArgumentException("Invalid code.prod file : this pkgName is not found");
        }
        if (result == -401) {
            throw new PatchRequiredException("Invalid code.prod version. Updater Patch required.");
        }
        throw new IOException("Failed checkLicenseValidity(error: " + result + ").");
    }

    /**
     * Starts one authentication per add-on license with country code 82 and the external profile
     * folder; the start codes are ignored. Results arrive on the main thread through the callback
     * below.
     */
    private void authenticateAddOns(Context context) {
        String[] strArr = addOnLicenses;
        if (strArr == null) {
            return;
        }
        for (String baseName : strArr) {
            authenticate(new AuthElement.Builder().setLicenseNum(baseName).setProfileDirPath(getExternalDir(context)).setCountryCode(82).build(), new AuthCallback() {
                @Override
                public void onAuthenticated(int errorCode, AuthElement element, AuthResult result) {
                    if (!(element == null || result == null)) {
                        // Uses the base path of the returned element, not the loop variable of the
                        // same name.
                        String baseName = element.getBasePath();
                        int authResult = result.getAuthRet();
                        int remainDays = result.getRemainDays();
                        int availableDays = result.getExpiryDays();
                        String profileDirPath = result.getProfileDirPath();
                        SDKLogger.logDebug(TAG3, "[Authentication done: "+ errorCode + " ]");
                        SDKLogger.logDebug(TAG3, "├ AuthResult: " + authResult);
                        SDKLogger.logDebug(TAG3, "├ RemainDays: " + remainDays);
                        SDKLogger.logDebug(TAG3,"├ AvailableDays: " + availableDays);
                        SDKLogger.logDebug(TAG3, "└ ProfileDirPath: " + profileDirPath);
                        // Only 0 and -1033 change flags. deleteOption returns the flag for that
                        // license, and a zero return leaves the flag store untouched. Otherwise
                        // the flag is enabled while expiryDays is 0 or more and disabled when it
                        // is negative.
                        if (errorCode == 0 || errorCode == -1033) {
                            SDKLogger.log(TAG3, "addon license(" + baseName + "): authentication : ret:" + errorCode + ", authResult:" + authResult + ", remainDays: " + remainDays + ", AvailableDays: " + availableDays);
                            if (engineManager != null) {
                                int deletedAddonFlag = engineManager.deleteOption(baseName);
                                if (deletedAddonFlag != 0) {
                                    if (availableDays >= 0) {
                                        SDKLogger.log(TAG3, "addon license(" + baseName + ") enable flag : " + String.format("0x%08x", deletedAddonFlag));
                                        flagStore.enableFlag(context, deletedAddonFlag);
                                    } else {
                                        SDKLogger.log(TAG3, "addon license(" + baseName + ") disable flag : " + String.format("0x%08x", deletedAddonFlag));
                                        flagStore.disableFlag(context, deletedAddonFlag);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies each listed config file from srcPath to dstPath when the source exists and the
     * destination is missing or differs in size or modified time. The source time is copied too,
     * so the next call sees the pair as equal. Errors are printed, not thrown. After an error,
     * every listed file under dstPath is deleted, including ones copied without trouble.
     */
    final void copyConfigFiles(String srcPath, String dstPath) throws IllegalArgumentException {
        InputStream inputStream;
        byte[] buffer;
        FileOutputStream outputStream;
        boolean fault;
        String str = srcPath;
        String str2 = dstPath;
        inputStream = null;
        outputStream = null;
        fault = false;
        try {
            buffer = new byte[1024];
            File folder = new File(str2);
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("Failed mkdirs(" + str2 + ")");
            }

            for (String fileName : suarezConfFiles) {
                File srcFile;
                File dstFile;
                long srcFileSize;
                long dstFileSize;
                long srcLastModifyTime;
                long dstLastModifyTime;
                long writeSize;
                int count;
                String srcFilePath;
                srcFilePath = str + File.separator + fileName;
                String dstFilePath2 = str2 + File.separator + fileName;
                srcFile = new File(srcFilePath);
                dstFile = new File(dstFilePath2);

                if (srcFile.exists()) {
                    srcFileSize = srcFile.length();
                    dstFileSize = dstFile.length();

                    srcLastModifyTime = srcFile.lastModified();
                    dstLastModifyTime = dstFile.lastModified();

                    // For example, equal sizes but a newer source time gives 1 and the file is
                    // copied. A missing destination reports length 0 and time 0, which also leads
                    // to a copy.
                    int condition = (!dstFile.exists() || srcFileSize != dstFileSize || srcLastModifyTime != dstLastModifyTime) ?  1 :  0;
                    int condition2 = condition;

                    if (0 == condition2) {
                        continue;
                    }

                    if (!dstFile.getParentFile().exists() && !dstFile.getParentFile().mkdirs()) {
                        throw new IOException("Failed mkdirs(" + dstFilePath2 + ")");
                    }

                    inputStream = new FileInputStream(srcFile);

                    outputStream = new FileOutputStream(dstFile);

                    writeSize = 0;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                        writeSize += count;
                    }
                    // A mismatch between the size read before copying and the bytes written goes
                    // to the cleanup path.
                    if (srcFileSize != writeSize) {
                        throw new IOException("Failed to copy file(" + dstFilePath2 + ")");
                    }

                    if (!dstFile.setLastModified(srcLastModifyTime)) {
                        throw new IOException("Failed to set modified time(" + dstFilePath2 + ")");
                    }

                    // The input is nulled after closing, so finally does not close that stream
                    // again.
                    FileUtils.closeQuietly(inputStream);
                    inputStream = null;
                    FileUtils.closeQuietly(outputStream);
                }
            }

        } catch (Exception e) {
            fault = true;
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);
            if (fault) {
                for (String conf_name : suarezConfFiles) {
                    String delFilePath = str2 + File.separator + conf_name;
                    File file = new File(delFilePath);
                    if (file.exists()) {
                        FileUtils.deleteRecursively(file);
                    }
                }
            }
        }
    }

    /**
     * Sends every add-on license path and the package name to the engine in one call. initialize
     * passes a negative result to throwForLicenseError.
     */
    private int checkAddOnLicenses(@NonNull String[] filePaths, @NonNull String packageName) {
        ensureReady();
        return engineManager.setPaths(filePaths, packageName);
    }

    /**
     * Fails when there is no instance, or when EngineBase reports loading disabled or not
     * initialized. The message shows the status in hex.
     */
    private void ensureReady() throws IllegalStateException {
        if (instance == null) {
            throw new IllegalStateException("Updater was not initialized.");
        } else if (isLoadDisabled() || !isInitialized()) {
            throw new IllegalStateException("Updater Context is not workRunnable. state: " + Integer.toHexString(getStatus()));
        }
    }

    /**
     * initialize passes a negative return to throwForLicenseError. For example, -1011 becomes an
     * invalid-license IllegalArgumentException and -401 becomes PatchRequiredException.
     */
    private int checkLicenseValidity2(@NonNull String licenseNum, @NonNull String packageName) {
        ensureReady();
        return engineManager.setStringOption(licenseNum, packageName);
    }

    /**
     * Copies the code.prod asset into the engine folder. An IllegalArgumentException from the copy
     * becomes IOException, so the constructor fails with a checked error.
     */
    private void copyCodeProd() throws IOException {
        String toPath = context.getFilesDir() + ENGINE_PATH + CODE_PROD_NAME;
        try {
            FileUtils.copyAsset(context, CODE_PROD_PATH, toPath, 0L);
        } catch (IllegalArgumentException e1) {
            throw new IOException("code.prod file copy failed");
        }
    }

    /**
     * Copies libupdater_.so to libupdater.so when the target is missing or differs in time or
     * size, then gives the target the source time so the next start skips the copy. A missing
     * source or a failed copy deletes the target and rethrows.
     */
    private void copyUnderscoreLib(File fromFile, File toFile) throws IOException {
        FileOutputStream output;

        FileInputStream input = null;
        output = null;
        boolean fail = false;
        try {
            if (!fromFile.exists()) {
                throw new IOException("Underscore file is not exists");
            }
            long underscoreLastModTime = fromFile.lastModified();
            if (!toFile.exists() || toFile.lastModified() != underscoreLastModTime || toFile.length() != fromFile.length()) {
                input = new FileInputStream(fromFile);
                output = new FileOutputStream(toFile);

                if (FileUtils.copyStream(input, output)) {
                    if (!toFile.setLastModified(underscoreLastModTime)) {
                        throw new IOException("Failed to set modified time");
                    }
                } else {
                    throw new IOException("Failed to copy file");
                }
            }
        }
        catch (IOException e) {
            fail = true;
            throw e;
        }
        finally {
            if (input != null) {
                // These close calls are not wrapped, so a close error can replace the exception
                // being thrown.
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (fail && toFile.exists()) {
                FileUtils.deleteRecursively(toFile);
            }
        }
    }

    /**
     * Uses mkdir, not mkdirs, so the parent folders must already exist. All errors are only
     * printed.
     */
    private void prepareDirs() {
        try {
            File cmdDirFile = new File(cmdDir);
            if (cmdDirFile.exists()) {
                FileUtils.deleteRecursively(cmdDirFile);
                cmdDirFile.mkdir();
            } else {
                cmdDirFile.mkdir();
            }
            File logDirFile = new File(logDir);
            if (!logDirFile.exists()) {
                logDirFile.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the two statics, without unloading the engine or changing the status.
     */
    static void resetInstance() {
        instance = null;
        engineManager = null;
    }

    @Override
    public boolean checkAvailable() {
        SdkCommandLogger report;
        CommandFile session;
        boolean patchable = false;
        // report records the outcome of this check: on success, finally stores -400 when the
        // module is updated and 0 otherwise.
        report = new SdkCommandLogger(3, false, 20);
        report.reset();
        session = this.taskTracker.createCommand(20);
        SDKLogger.log(TAG3, "isEnginePatchable start.");
        try {
            ensureReady();
            patchable = EngineRegistry.isUpdated(3);
            SDKLogger.log(TAG3, "isEnginePatchable done, " + patchable);
        } catch (Throwable e) {
            SDKLogger.log(TAG3, "isEnginePatchable error. " + e.toString());
            report.setException(e);
            // After an exception is recorded, report is nulled so that finally does not also store
            // an error code.
            report = null;
            throw e;
        } finally {
            this.taskTracker.delete(session);
            if (report != null) {
                if (patchable) {
                    report.setErrorCode(-400);
                } else {
                    report.setErrorCode(0);
                }
            }
        }
        return patchable;
    }

    public String getAmbassVersion() {
        CommandFile session;
        session = this.taskTracker.createCommand(38);
        SDKLogger.log(TAG3, "getAmbasszVersion start.");
        try {
            ensureReady();
            // Reads the Ambass entry from the version map that getEngineId stored for slot 3.
            // Returns null when the entry is absent.
            String resultStr = EngineRegistry.getVersionMap(3).get(AMBASS_NAME);
            SDKLogger.log(TAG3, "getAmbassVersion done, result: " + resultStr);
            return resultStr;
        } catch (Throwable e1) {
            SDKLogger.log(TAG3, "getAmbassVersion error. " + e1.toString());
            throw e1;
        } finally {
            this.taskTracker.delete(session);
        }
    }

    @Override
    protected int initEngine() throws IllegalStateException, PatchRequiredException {
        int ret;
        // The default code is restored if the first check throws before the real status has been
        // read.
        int operPrevState = getDefaultCode();
        int result;
        CommandFile session;

        session = this.taskTracker.createCommand(1);
        SDKLogger.log(TAG3, "load start.");
        try {
            if (instance == null) {
                throw new IllegalStateException("Updater Context was not initialized.");
            }

            operPrevState = getStatus();
            // Loading is allowed only from status 65792 or while isActive is true; otherwise
            // nothing is changed.
            if (operPrevState != 65792 && !isActive()) {
                throw new IllegalStateException("Updater is not loadable.");
            }

            // 66048 stays set while the library loads. Each failure path puts back the status read
            // before this line.
            setStatus(66048);
            result = engineManager.setOptionString(updaterLibPath);
            // -300 is the default result, and both non-throwing failure branches return it. A -401
            // load result throws PatchRequiredException instead.
            ret = -300;
            if (result < 0) {
                updateFlags(operPrevState);
                if (result == -401) {
                    throw new PatchRequiredException("Updater Patch required.");
                }
            } else if (engineManager.setOption(engineRootDir, Build.VERSION.SDK_INT) < 0) {
                updateFlags(operPrevState);
            } else {
                // Passes the 0x-prefixed android id, which may be null. A nonzero return throws,
                // and the catch below then unloads.
                if (engineManager.clearOption(getAndroidId(context)) != 0) {
                    throw new IllegalStateException(EngineUpdater.class.getName() + " Failed to set android id");
                }
                // 513 is set before getEngineId, whose ensureReady call checks the status.
                setStatus(513);

                if (getEngineId() != 0) {
                    throw new IllegalStateException(EngineUpdater.class.getName() + " Engine unloaded or Failed to read version");
                }
                ret = 0;
            }

            SDKLogger.log(TAG3, "load done, result: " + ret);
        } catch (Throwable e) {
            SDKLogger.log(TAG3, "load error. " + e.toString());
            try {
                // Errors from unload are swallowed so the original exception is the one rethrown.
                unload();
            } catch (Throwable e2) {
            }
            updateFlags(operPrevState);
            throw e;
        } finally {
            this.taskTracker.delete(session);
        }
        return ret;
    }

    @Override
    protected int getEngineId() {
        TreeMap<String , String> treeMap;
        CommandFile s;
        int ret;

        treeMap = new TreeMap<>();
        s = this.taskTracker.createCommand(21);

        SDKLogger.log(TAG3, "setEngineInfo start.");

        try {
            ensureReady();
            ret = engineManager.loadSettings(treeMap);
            if (ret < 0) {
                SDKLogger.log(TAG3, "setEngineInfo error, result: " + ret);
            } else {
                EngineRegistry.setVersionMap(3, treeMap, engineConfig.getLatestEngineBuild(2));
                SDKLogger.log(TAG3, "setEngineInfo done.");
                return 0;
            }
        } catch (Throwable e1) {
            SDKLogger.log(TAG3, "setEngineInfo error. " + e1.toString());
            throw e1;
        } finally {
            this.taskTracker.delete(s);
        }
        return ret;
    }

    /**
     * Returns the engine's release value after ensureReady. Exceptions are logged and rethrown.
     */
    int getProductCode() {
        try {
            ensureReady();
            int ret = engineManager.release();
            SDKLogger.log(TAG3, "getProductCode done, " + ret);
            return ret;
        } catch (Throwable e1) {
            SDKLogger.log(TAG3, "getProductCode error. " + e1.toString());
            throw e1;
        }
    }

    /**
     * Clears the add-on licenses and the last result first. If the updater is already idle, it
     * sets 1025, drops instance and returns 0, leaving engineManager set. Otherwise it sets 66560
     * and drains the task manager. A negative engine state then restores the previous status and
     * returns -301 with instance kept; any other state sets 1025 and clears instance and
     * engineManager.
     */
    @Override
    protected int unload() throws IllegalStateException {
        int ret = 0;
        int errorCode = -1;
        int operPrevState = getDefaultCode();
        SdkCommandLogger err = new SdkCommandLogger(3, false, 2);
        CommandFile session = taskTracker.createCommand(2);

        SDKLogger.log(TAG3, "unload start.");

        try {
            if (instance == null) {
                throw new IllegalStateException("Updater Context was not initialized.");
            }
            addOnLicenses = null;
            lastUpdateResult = -1;
            operPrevState = getStatus();

            if (isIdle()) {
                setStatus(1025);
                instance = null;
                SDKLogger.log(TAG3, "already unloaded.");
                errorCode = 0;
                return 0;
            }
            setStatus(66560);
            // The task manager is resumed and unlocked before the latch wait. The wait blocks with
            // no timeout until the latch counts down.
            updateController.resume();
            updateController.unlockIfRestoreNeeded();
            waitForLatch(updateController);
            updateController.stop();

            if (engineManager.getState() < 0) {
                updateFlags(operPrevState);
                ret = -301;
            } else {
                setStatus(1025);
                instance = null;
                engineManager = null;
            }
            errorCode = ret;
            SDKLogger.log(TAG3, "unload done, result: " + ret);
        } catch (Throwable thr) {
            SDKLogger.log(TAG3, "unload error. " + thr.toString());
            err.setException(thr);
            // err is nulled after it records the exception, so finally does not also record an
            // error code.
            err = null;
            updateFlags(operPrevState);
            throw thr;
        } finally {
            taskTracker.delete(session);
            if (err != null) {
                err.setErrorCode(errorCode);
            }
        }

        return ret;
    }

    /**
     * Returns the SUarez entry of the slot-3 version map, or null when it is absent.
     */
    public String getSuarezVersion() {
        CommandFile session;
        session = taskTracker.createCommand(6);

        SDKLogger.log(TAG3, "getSuarezVersion start.");
        try {
            ensureReady();
            String version = EngineRegistry.getVersionMap(3).get(SUAREZ_PRODUCT_NAME);
            SDKLogger.log(TAG3, "getSuarezVersion done, result: " + version);
            return version;
        } catch (Throwable e1) {
            SDKLogger.log(TAG3, "getSuarezVersion error. " + e1.toString());
            throw e1;
        } finally {
            taskTracker.delete(session);
        }
    }

    /**
     * Returns the libupdater.so entry of the slot-3 version map, or null when it is absent.
     */
    public String getUpdaterVersion() {
        CommandFile cmdFile;
        cmdFile = taskTracker.createCommand(7);
        SDKLogger.log(TAG3, "getUpdaterVersion start.");
        try {
            ensureReady();
            Map<String, String> map = EngineRegistry.getVersionMap(3);
            String result = map.get(LIBUPDATER_NAME);
            SDKLogger.log(TAG3, "getUpdaterVersion done, result: " + result);
            return result;
        } catch (Throwable e1) {
            SDKLogger.log(TAG3, "getUpdaterVersion error. " + e1.toString());
            throw e1;
        } finally {
            taskTracker.delete(cmdFile);
        }
    }

    /**
     * Unlike most engine calls here, this does not call ensureReady, so it needs engineManager to
     * be set already.
     */
    protected int getAlacInfo(Context context, StringBuffer buf) {
        String path = getFilesRoot(context) + File.separator + "alac";
        return engineManager.readOption(path, buf);
    }

    @Override
    protected String getName2() {
        return getUpnDir(getContext());
    }

    @Override
    protected String getHistoryDir() {
        return getUpDir(getContext());
    }

    protected int getEngineStatus() {
        return engineManager.getNativeStatus();
    }

    /**
     * Starts an update and returns the start code; results come later through the listener.
     * Returns -19 when there is no network and -1001 when the network type is not allowed.
     * commandFile covers this call and finally deletes it. commandFile2 (type 8) is deleted in
     * onResult, or in finally when the start code is nonzero.
     */
    public int update(@NonNull UpdateConfig updateConfig, @NonNull UpdateCallback callback) throws IllegalArgumentException, IllegalStateException {
        if (updateConfig == null) {
            throw new IllegalArgumentException("Invalid UpdateElement");
        } else if (callback == null) {
            throw new IllegalArgumentException("Invalid UpdateCallback");
        } else {
            SDKManager.validateContext(context);
            CommandFile commandFile;
            int ret;
            CommandFile commandFile2;
            boolean fault;
            commandFile = this.taskTracker.createCommand(30);
            commandFile2 = this.taskTracker.createCommandOfType(8, 2);
            SDKLogger.log(TAG3, "update called.");

            fault = false;
            ret = -1;
            try {
                // The same lock is used by authenticate, so update and authentication starts never
                // run at the same time.
                synchronized (this) {
                    ensureReady();
                    int currentMode = FileUtils.getNetworkType(updateConfig.getContext());

                    if (currentMode != noNetworkState) {
                        SDKLogger.log(TAG3, "current network : " + currentMode);
                        if (!isNetworkAllowed(currentMode, updateConfig.getNetworkOption())) {
                            ret = -1001;
                            SDKLogger.log(TAG3, "failed to get network option.");
                            return ret;
                        }
                        ret = updateController.startUpdate(license, updateConfig, new UpdateListener() {
                            CommandFile updateCommand;

                            @Override
                            public int confirm(int id) {
                                int preRet = 0;
                                // Only id 0 does work: it refreshes the update hook, reloads
                                // engine config and refreshes the registry info. It returns -11
                                // when there is no engine config.
                                if (id == 0) {
                                    if (updateHook != null) {
                                        updateHook.refresh();
                                    }
                                    if (engineConfig != null) {
                                        preRet = engineConfig.reload();
                                        EngineRegistry.updateEngineInfo();
                                    } else {
                                        preRet = -11;
                                    }
                                }
                                return preRet;
                            }

                            @Override
                            public void prepare() {
                                updateCommand = taskTracker.createCommand(32);
                            }

                            @Override
                            public void onResult(int errorCode) {
                                ArrayList<ItemRecord> items = new ArrayList<>();
                                // Stored for checkUpdateAllowed and getLastUpdateResult before any
                                // other handling.
                                lastUpdateResult = errorCode;
                                // -1105 restores the SUarez config files from the backup that the
                                // constructor made.
                                if (errorCode == -1105) {
                                    copyConfigFiles(suarezConfBackupDir, suarezDir);
                                }

                                SDKLogger.log(TAG3, "update done. result: " + errorCode);
                                taskTracker.delete(updateCommand);
                                // After a successful update, a root check runs when that engine
                                // exists. Its result and first rule id are only logged.
                                if (errorCode == 0 && RootCheckEngine.getInstance() != null) {
                                    RequestInfo requestInfo = new RequestInfo.RequestInfoBuilder(getContext()).addCheckFlags(268435472).setStrict(false).build();
                                    int ret = RootCheckEngine.getInstance().runSynchronizedCheck(requestInfo, items);
                                    int ruleID = 0;
                                    if (items.size() > 0) {
                                        ItemRecord record = items.get(0);
                                        if (record != null) {
                                            ruleID = record.getRuleId();
                                        }
                                    }
                                    SDKLogger.log(TAG3, "hookiong result check, result: " + ret + " ruleID = " + ruleID);
                                }

                                // Deleted here because finally in update leaves commandFile2 in
                                // place when the start code was 0.
                                taskTracker.delete(commandFile2);
                            }

                            @Override
                            public void onData(final int resultCode, Object object) {
                                final UpdateResult result = (UpdateResult) object;
                                Handler handler = new Handler(Looper.getMainLooper());

                                // -1111 sends the SUarez code and schedules a crash check. The
                                // -1033, -1101 and -1117 reports follow the same rules as in
                                // AuthListener but use function code 8, and -1033 uses the license
                                // as its description.
                                if (resultCode == -1111) {
                                    reportSzError(8, resultCode, result.getSuarezRet());
                                    retryCheckCrash(8, resultCode);
                                }

                                if (resultCode == -1033 && !isAuthInvalid() && result.getRemainDays() < 0) {
                                    reportErrorWithDesc(8, resultCode, license, makeDateStringFromToday(result.getRemainDays()));
                                }

                                if (resultCode == -1101) {
                                    reportErrorWithDesc(8, resultCode,  "H" + result.getHttpStatusCode() + "C" + result.getCurlErrorCode() , makeDateStringFromToday(result.getRemainDays()));
                                }

                                if (resultCode == -1117) {
                                    reportErrorWithDesc(8, resultCode,  "H" + result.getHttpStatusCode() + "C" + result.getCurlErrorCode() , makeDateStringFromToday(result.getRemainDays()));
                                }

                                // Every code except 0 and 2 is also sent through
                                // reportErrorMessage with the short config name.
                                if (resultCode != 0 && resultCode != 2) {
                                    AHLOHAClient.reportErrorMessage(3, 8, resultCode, updateConfig.getShortName(20));
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Codes of 0 or more go to onSuccess. -1031, -100 and -102
                                        // all reach onCancel as -1031. Every other negative code,
                                        // including -3017 and -401, goes to onFailure unchanged.
                                        if (resultCode >= 0) {
                                            callback.onSuccess(resultCode, result);
                                        } else if (resultCode == -1031 || resultCode == -100 || resultCode == -102) {
                                            callback.onCancel(-1031, result);
                                        } else if (resultCode == -3017 || resultCode == -401) {
                                            callback.onFailure(resultCode, result);
                                        } else {
                                            callback.onFailure(resultCode, result);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int engineId, int currentIndex, int totalCount, int currentProgress, int totalProgress, int engineType) {
                                // The arguments are copied into finals so the posted runnable can
                                // pass them to the callback on the main thread.
                                final int i = engineId;
                                final int i2 = currentIndex;
                                final int i3 = totalCount;
                                final int i4 = currentProgress;
                                final int i5 = totalProgress;
                                final int i6 = engineType;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(i, i2, i3, i4, i5, i6);
                                    }
                                });
                            }

                            @Override
                            public void onComplete(int errorCode) {
                                // Called for every completion code. retrySendMassData decides
                                // whether to upload, and attaches the encrypted config only for
                                // -1105.
                                retrySendMassData(8, errorCode);
                            }

                            @Override
                            public void onCancel(int errorCode) {
                                // 0 and -1052 are not reported; every other cancel code is
                                // reported with function code 9.
                                if (!(errorCode == 0 || errorCode == -1052)) {
                                    AHLOHAClient.reportErrorMessage(3, 9, errorCode, updateConfig.getShortName(20));
                                }
                            }
                        });
                    } else {
                        ret = -19;
                        SDKLogger.log(TAG3, "network not connected.");
                        return ret;
                    }
                }
                // Runs outside the lock for any start code. The no-network and disallowed-network
                // returns skip it.
                authenticateAddOns(updateConfig.getContext());
            } catch (Throwable e1) {
                SDKLogger.log(TAG3, "update call error. " + e1.toString());
                AHLOHAClient.reportExceptionMessage(3, 8, e1, updateConfig.getShortName(20));
                fault = true;
                throw e1;
            } finally {
                // A nonzero code, including -19 and -1001, is reported here unless the catch
                // already reported an exception.
                if (!fault) {
                    if (ret != 0) {
                        AHLOHAClient.reportErrorMessage(3, 8, ret, updateConfig.getShortName(20));
                    }
                }
                if (ret != 0) {
                    this.taskTracker.delete(commandFile2);
                }
                this.taskTracker.delete(commandFile);
            }
            return ret;
        }
    }

    @Override
    public int getMaxApiLevel() throws IllegalStateException {
        int maxApi;
        CommandFile commandFile = this.taskTracker.createCommand(4);
        SDKLogger.log(TAG3, "getMaxSupportedAPILevel start.");
        try {
            ensureReady();
            int build = EngineRegistry.getVersion(3);
            // Looks up the maximum SDK for engine type 2 at the build stored in registry slot 3.
            maxApi = this.engineConfig.getMaxSdk(2, build);
            SDKLogger.log(TAG3, "getMaxSupportedAPILevel done, api level: " + maxApi);
        } catch (Throwable thr) {
            SDKLogger.log(TAG3, "getMaxSupportedAPILevel error. " + thr.toString());
            throw thr;
        } finally {
            this.taskTracker.delete(commandFile);
        }
        return maxApi;
    }

    /**
     * Starts a stable update that accepts any network, with a callback that does nothing, then
     * waits on the latch and judges lastUpdateResult. Start codes other than 0 and -3 return -28.
     * After the wait, results 0 or 2 pass only when the engine's max API level is at least the
     * device SDK. For example, reqId 7 starting with 0 takes the lock, so an ending result of
     * -3017 returns -3017 to 7 but -28 to other ids.
     */
    public int checkUpdateAllowed(int countryCode, EngineBase engine, int reqId){
        int ret = 0;
        try {
            if (updateController != null) {
                UpdateConfig.Builder builder = new UpdateConfig.Builder(context).setCountryCode(countryCode);
                UpdateConfig.Builder builder2 = builder.setNetworkOption(0);
                UpdateConfig build = builder2.setStable(true).build();

                UpdateCallback callback = new UpdateCallback() {
                    @Override
                    public void onProgress(int engineId, int currentIndex, int totalCount, int currentProgress, int totalProgress, int engineType) {
                    }

                    @Override
                    public void onFailure(int exitCode, UpdateResult updateResult) {
                    }

                    @Override
                    public void onCancel(int exitCode, UpdateResult updateResult) {
                    }

                    @Override
                    public void onSuccess(int exitCode, UpdateResult updateResult) {
                    }
                };
                ret = update(build, callback);

                if (ret != 0 && ret != -3) {
                    return -28;
                }

                if (ret == 0) {
                    setLockId(reqId);
                }

                try {
                    // Waits one second between the start and the latch wait.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            // Runs even when updateController is null; waitForLatch then returns at once and the
            // last stored result is judged.
            waitForLatch(updateController);

            int result = lastUpdateResult;
            if (result != 0 && result != 2) {
                if (reqId == lockId && result == -3017) {
                    ret = -3017;
                } else {
                    ret = -28;
                }
            } else if (engine.getMaxApiLevel() >= Build.VERSION.SDK_INT) {
                ret = 0;
            } else {
                ret = -28;
            }
        } catch (Exception e1) {
            ret = -28;
        } finally {
            // Releases the lock only for the request that holds it, whatever the outcome.
            if (reqId == lockId) {
                lockId = -1;
            }
        }

        return ret;
    }

    @Override
    public int getMinApi() throws IllegalStateException {
        int minApi = -1;
        CommandFile mSession = taskTracker.createCommand(3);
        SDKLogger.log(TAG3, "getMinSupportedAPILevel start.");
        try {
            ensureReady();
            int build = EngineRegistry.getVersion(3);
            minApi = engineConfig.getMinSdk(2, build);
            SDKLogger.log(TAG3, "getMinSupportedAPILevel done, api level: " + minApi);
        } catch (Throwable e1) {
            SDKLogger.log(TAG3, "getMinSupportedAPILevel error. " + e1.toString());
            throw e1;
        } finally {
            taskTracker.delete(mSession);
        }

        return minApi;
    }

    public static class AuthType {
        /**
         * These are static non-final ints. AuthListener compares them with getLicenseFlags
         * results: 256 for add-on and 257 for base.
         */
        public static int AUTH_ADDON = 256;
        public static int AUTH_BASE = 257;
        public static int AUTH_EXTRA = 512;
    }
    
    /**
     * Does nothing for a null holder, a null latch or a count of 0. Otherwise it blocks with no
     * timeout; an interrupt is printed and the method returns.
     */
    protected void waitForLatch(LatchHolder updateController2) {
        if (updateController2 != null) {
            CountDownLatch latch = updateController2.getLatch();
            if (!(latch == null || latch.getCount() == 0)) {
                try {
                    latch.await();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    protected String getDescription() {
        return TAG3;
    }

    /**
     * Passes the id and the alac path under the files root to the engine, and does not call
     * ensureReady.
     */
    protected int getAlacInfoById(Context context, int id) {
        String path = getFilesRoot(context) + File.separator + "alac";
        return engineManager.setEngineValue(id, path);
    }

    /**
     * Follows the same two-command pattern as update. baseCommand covers this call. processCommand
     * (type 10) goes to AuthListener, which deletes it in onResult, and finally deletes it when
     * the start code is nonzero. Unlike update, it does no network check.
     */
    public int authenticate(@NonNull AuthElement element, @NonNull AuthCallback callback) throws IllegalArgumentException, IllegalStateException {
        int ret;
        boolean fail;
        CommandFile baseCommand;
        CommandFile processCommand;
        if (element == null) {
            throw new IllegalArgumentException("Invalid AuthElement");
        } else if (callback == null) {
            throw new IllegalArgumentException("Invalid AuthCallback");
        } else {
            baseCommand = this.taskTracker.createCommand(34);
            processCommand = this.taskTracker.createCommandOfType(10, 2);
            SDKLogger.log(TAG3, "Authenticate called.");
            SDKLogger.log(TAG3, "Authenticate license " + element.getBasePath());
            ret = -1;
            fail = false;
            try {
                synchronized (this) {
                    ensureReady();
                    // Looks up the license type before starting, so AuthListener can treat add-on
                    // and base licenses differently.
                    int licenseType = getLicenseFlags(element.getBasePath());
                    ret = this.updateController.startAuthentication(element, new AuthListener(this, element, callback, licenseType, processCommand));
                }
                return ret;
            } catch (Throwable thr) {
                SDKLogger.log(TAG3, "Authenticate call error. " + thr.toString());
                fail = true;
                throw thr;
            } finally {
                if (!fail && ret != 0) {
                    AHLOHAClient.reportErrorMessage(3, 10, ret, element.getNameSuffix(20));
                }
                if (ret != 0) {
                    this.taskTracker.delete(processCommand);
                }
                this.taskTracker.delete(baseCommand);
            }
        }
    }

    /**
     * A checkStatus result of 0 restores the SUarez config files from the backup, as for a -1105
     * update result, unless cancelUpdateQuiet(false) turned the restore off.
     */
    public int cancelUpdate() throws IllegalStateException {
        int ret;
        ret = this.updateController.checkStatus();
        if (ret == 0 && restoreEnabled) {
            SDKLogger.logDebug(TAG3, "restore suarez conf");
            copyConfigFiles(suarezConfBackupDir, suarezDir);
        }
        SDKLogger.logDebug(TAG3, "update cancel, ret : " + ret);
        return ret;
    }

    /**
     * Sets the restore switch for a single cancelUpdate call and switches it back on afterwards.
     */
    int cancelUpdateQuiet(boolean restoreEnable) {
        restoreEnabled = restoreEnable;
        int ret = cancelUpdate();
        restoreEnabled = true;
        return ret;
    }

    @Override
    public Map<String, String> getEngineInfo() throws IllegalStateException {
        CommandFile commandFile = this.taskTracker.createCommand(5);
        try {
            ensureReady();
            // Returns the slot-3 version map that getEngineId stored.
            return EngineRegistry.getVersionMap(3);
        } catch (Throwable e1) {
            SDKLogger.log(TAG3, "getVersionAll error. " + e1.toString());
            throw e1;
        } finally {
            this.taskTracker.delete(commandFile);
        }
    }

}
