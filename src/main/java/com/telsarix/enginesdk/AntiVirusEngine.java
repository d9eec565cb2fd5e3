/*
 * Drives a native scanning engine as a process-wide singleton: initialize passes the rule and
 * library file names to updateFiles, builds the instance, checks SDK integrity and loads the
 * library through EngineManagerWrapper, after which getInstance returns it. Most public operations
 * create CommandHistory command files first, delete them in finally, call ensureRunnable, and
 * report failures through SdkCommandLogger and AHLOHAClient. Concurrent work is gated by the
 * synchronized bit field stateFlags: setFlag claims a bit or returns false when it is already
 * held, and the completion callback or failure path clears it. Asynchronous work runs through
 * RequestRunner callbacks or ListScanTask, whose listener handles policy waiting, collection and
 * threat-permission reporting.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.atsc.ATSCPolicy;
import com.telsarix.enginesdk.atsc.PolicyCallback;
import com.telsarix.enginesdk.av.SendingFileProperties;
import com.telsarix.enginesdk.av.EngineManagerWrapper;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ScanRequest;
import com.telsarix.enginesdk.av.ListScanListener;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ListScanTask;
import com.telsarix.enginesdk.av.ScanResultLogger;
import com.telsarix.enginesdk.av.SingleScanCallback;
import com.telsarix.enginesdk.av.ScanTarget;
import com.telsarix.enginesdk.av.DetectedItem;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.store_info.AdsChecker;
import com.telsarix.enginesdk.store_info.StoreInfoScanner;
import com.telsarix.enginesdk.store_info.CollectionManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.StorageUriHelper;

/**
 * <p> The singleton application class for performing the scanning process.
 * Initialization can be checked via {@link #getInstance()}.
 */
public class AntiVirusEngine extends EngineBase {

    /**
     * Tag for every SDKLogger and Log call in this class; getDescription returns the same string.
     */
    private static final String LOG_TAG = "AV";

    /** v3 엔진 파일 이름 */
    private static final String ENGINE_LIB_NAME = "libavengine.so";
    /**
     * Joined with the engine version to form the versioned asset key in the constructor's
     * updateFiles map, whose value is ENGINE_LIB_NAME; the rule-file entries map to null instead.
     */
    private static final String ENGINE_LIB_BASE_NAME = "libavengine";

    /** v3d 파일 이름 */
    private static final String RULE_FILE_V3D = "v3mobiled.v3d";
    private static final String RULE_FILE_V3D2 = "v3mobiled2.v3d";
    /**
     * Besides being hashed by writeRuleFileInfo, this name is the key getSignatureVersion reads
     * from the registry version map.
     */
    private static final String RULE_FILE_V3DN = "v3mobilen.v3d";
    /**
     * Listed in the constructor's updateFiles map but not in RULE_FILE_NAMES, so writeRuleFileInfo
     * never logs its hash.
     */
    private static final String MDTI_FILE = "mdti.mtd";

    /** av 디렉토리 이름 */
    private static final String AV_DIR_NAME = "av";
    /**
     * buildAvnPath puts this under the command directory, while AV_DIR_NAME is used under the
     * command, debug-log and normal-log directories.
     */
    private static final String AVN_DIR_NAME = "avn";

    /** v3d 파일의 hash 파일 이름 */
    private static final String HASH_LOG_NAME = "hash.log";
    /** malware log 파일 이름 */
    private static final String MALWARE_LOG_NAME = "malware.log";
    /** malware mdti.log 파일 이름 */
    private static final String MDTI_LOG_NAME = "mdti.log";

    /**
     * Subdirectory of engineDir in which prepareDirectory and readLatestTimestamp keep one file
     * whose digits-only name is the time of the last threat-permission send.
     */
    private static final String THREAT_PERMISSION_DIR = "threatpermission";

    /**
     * getMdtiOption derives one of these three values from feature bits 128 and 256; when both
     * bits are set, ENABLED wins.
     */
    private static final int MDTI_OPTION_NONE = 0;
    private static final int MDTI_OPTION_ENABLED = 1;
    private static final int MDTI_OPTION_REPORT = 2;

    /**
     * Exposed only through getExcludedDirNames.
     */
    private static final String[] EXCLUDED_DIR_NAMES = { "unzip", "caches", "shadow" };

    /**
     * writeRuleFileInfo iterates these in order; getRuleFileNames hands out this same array
     * object, so callers must not write into it.
     */
    private static final String[] RULE_FILE_NAMES = {
            RULE_FILE_V3D, RULE_FILE_V3D2, RULE_FILE_V3DN
    };


    /** AntiVirus 인스턴스 */
    private static volatile AntiVirusEngine INSTANCE = null;

    /**
     * Static, assigned by every constructor run with the new instance as owner and set to null by
     * clearInstance; SingleScanTask.compute returns -17 when it finds it null.
     */
    private static volatile EngineManagerWrapper ENGINE_MANAGER = null;
    /**
     * Feature bits tested here: 1 gates scan scope above 1, 2 gates path or uri targets, 4 gates
     * R-scan, 8 gates cloud scan, 128 and 256 choose the MDTI option, and 512 gates policy (ATSC)
     * handling.
     */
    private static FlagManager FEATURE_FLAGS = FlagManager.getInstance();

    /**
     * Set only by scanListWithUid and scanSingleWithUid and never reset, so a later plain scanList
     * or scanSingle reuses the last uid in checkApiLevel and registerCurrentThread; -1 until a uid
     * is given.
     */
    private int scanId = -1;

    /** Task */
    private RequestRunner taskRunner;
    /**
     * Created by startSendingFiles just before its task starts, and counted down and set back to
     * null in that task's onComplete; stopSendingFiles passes its current value to runAsync, so it
     * can be null there.
     */
    private CountDownHolder sendSession = null;
    /**
     * Allocated only on Android Q and later; holds the target uris that lacked permission in the
     * most recent mode-2 list scan, and is always read and written under sendLock.
     */
    private ArrayList<Uri> sendUris;
    /**
     * Guards sendUris between scanList, which refills it, and getSendUris, which copies it.
     */
    private final Object sendLock = new Object();

    /** Manager Class */
    private CommandHistory lockManager;
    private MmsvManager scanConfig;
    private CollectionManager collectionManager;
    private StoreInfoScanner adsScanner;
    private PolicyCache policyManager;
    private ThreatPermissionClient fileSender;

    /** File Path */
    private final String engineLibPath;
    /**
     * Ends with a separator, so prepareDirectory's path + timestamp concatenation names a file
     * inside this directory.
     */
    private final String threatPermissionPath;

    /** 상태값 flag */
    private int stateFlags = ScanStateFlags.NONE;

    /** 생성자 (Singleton 패턴) */
    private AntiVirusEngine(@NonNull Context context)
            throws IOException, IllegalArgumentException, JSONException, SDKVerify.IntegrityException, NoSuchElementException {
        // EngineBase must be set up first, because engineDir, setStatus and updateFiles below come
        // from it.
        super(context);

        // This status is held while files are prepared and managers are created; it is replaced by
        // 257 at the end only if nothing in between threw.
        setStatus(65792);

        // Engine lib version
        String version = EngineManagerWrapper.getEngineVersion();
        // 엔진 파일 목록 구성
        HashMap<String, String> map = new HashMap<>();
        // Keys are asset paths under telsarix/engine/; the engine library entry further down is
        // the only one with a non-null destination name.
        map.put("telsarix/engine/" + RULE_FILE_V3D, null);
        map.put("telsarix/engine/" + RULE_FILE_V3D2, null);
        map.put("telsarix/engine/" + RULE_FILE_V3DN, null);
        map.put("telsarix/engine/" + MDTI_FILE, null);

        // Add Engine
        map.put("telsarix/engine/" + version + File.separator + ENGINE_LIB_BASE_NAME, ENGINE_LIB_NAME);

        // Runs before any manager or path is set up; an IOException or JSONException here aborts
        // construction, and since initialize assigns INSTANCE only when the constructor returns,
        // no instance is published.
        updateFiles(map);

        // The wrapper receives this instance, and the static field is replaced on every
        // construction.
        ENGINE_MANAGER = new EngineManagerWrapper(this);
        // engineDir is concatenated directly with the file name; no separator is added here.
        engineLibPath = engineDir + ENGINE_LIB_NAME;
        threatPermissionPath = engineDir + THREAT_PERMISSION_DIR + File.separator;

        taskRunner = new RequestRunner();
        lockManager = new CommandHistory(this);
        scanConfig = MmsvManager.getInstance();
        collectionManager = CollectionManager.getInstance();
        adsScanner = new StoreInfoScanner();
        policyManager = PolicyCache.getInstance();
        fileSender = new ThreatPermissionClient(context);

        // Only Q and later need this list, and scanList's mode-2 branch returns -26 below Q before
        // touching it; getSendUris handles the null case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sendUris = new ArrayList<>();
        }

        // ScanResultLogger 초기화
        ScanResultLogger.init(buildMalwareLogPath(context), buildMdtiLogPath(context));
        // The helper exists only from Q on, which matches unload clearing it under the same
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StorageUriHelper.init(context);
        }

        setStatus(257);
    }

    /**
     * Clears only the given bits and leaves the rest, for example stateFlags 0x5 (SCAN|SEND) with
     * flag SEND gives 0x1.
     */
    private synchronized void clearFlags(int flag) {
        stateFlags = ~flag & stateFlags;
    }

    /**
     * Runs on a fresh RequestRunner: compute builds the report JSON, drops packages unchanged
     * since the last send time, rewrites the timestamp file and hands the JSON to fileSender. The
     * returned value is runAsync's own result, not compute's, and onScanResult ignores it anyway.
     */
    private int sendThreatPermission(final ListScanResult result, final String path, final Context context) {
        int ret = new RequestRunner().runAsync(null, new RequestRunner.Callback() {
            @Override
            public int compute() {
                // A null report counts as nothing to send and yields 0, not an error.
                JSONObject sendJsonData = result.getReportJson();
                if (sendJsonData == null) {
                    SDKLogger.log(LOG_TAG, "failed to make sendJsonData");
                    return 0;
                }
                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    return -1;
                }
                // The filter reads the old timestamp before prepareDirectory replaces it, so the
                // comparison is against the previous send; reversing the order would filter every
                // package out. A null result means a package lookup or the JSON failed.
                sendJsonData = filterByInstallTime(sendJsonData, path, pm);
                if (sendJsonData == null) {
                    return -1;
                }

                // When every category was filtered out, nothing is sent and the timestamp file is
                // left untouched, so the next comparison still uses the older time.
                if(sendJsonData.length() == 0) {
                    return 0;
                }

                // The new timestamp is written before the request is made, so a failed
                // requestPermission still moves the comparison point forward.
                prepareDirectory(path);

                // Returns requestPermission's result as compute's result; onComplete does nothing
                // with it.
                return fileSender.requestPermission(sendJsonData.toString());
            }

            @Override
            public void onComplete(int result) {
            }
        }, null);
        // This is runAsync's result; scanSingle treats 1 from runAsync as started.
        return ret;
    }


    /**
     * AntiVirus 인스턴스 생성 및 초기화를 진행하며, 엔진 추출과 sdk integrity 검사를 수행한다.
     *
     * @param context       엔진이 사용할 {@link Context}
     * @throws SDKVerify.IntegrityException sdk 파일 무결성 검사에 실패한 경우
     * @throws InstantiationException 엔진 초기화에 실패한 경우
     * @throws PatchRequiredException 엔진 패치가 필요한 상태인 경우
     */
    static void initialize(@NonNull Context context) throws IllegalArgumentException, IOException,
            JSONException, SDKVerify.IntegrityException, PatchRequiredException, NoSuchElementException, InstantiationException {
        // Double-checked locking on the volatile INSTANCE, so only the first caller builds the
        // engine and later calls return at once.
        if (INSTANCE == null) {
            synchronized (AntiVirusEngine.class) {
                if (INSTANCE == null) {
                    // A command file in the av command directory exists for the whole
                    // initialization and is removed in finally whether or not it succeeds.
                    CommandHistory.CommandFile scanCmd = CommandHistory.createCommand(
                            0, buildAvPath(context));
                    try {
                        // INSTANCE is published before verification and loading because initEngine
                        // reaches getEngineId, whose ensureRunnable throws while INSTANCE is null;
                        // getInstance returns this half-loaded engine during these steps.
                        AntiVirusEngine engine = INSTANCE = new AntiVirusEngine(context);

                        // On integrity failure clearInstance also drops ENGINE_MANAGER before the
                        // exception is thrown.
                        if (!new SDKVerify().verifyIntegrity(SDKVerify.ENGINE_CHECK_TARGET)) {
                            getInstance().clearInstance(); // INSTANCE 초기화
                            throw new SDKVerify.IntegrityException("avengine/v3mobilen.v3d integrity check has failed");
                        }

                        // A negative result, such as -300 after a failed setPath (where initEngine
                        // has already cleared both fields), unpublishes the instance and is raised
                        // as InstantiationException.
                        if (engine.initEngine() < 0) {
                            INSTANCE = null;
                            throw new InstantiationException("Fail to load AntiVirus");
                        }

                    } catch (PatchRequiredException e) {
                        // Only a patch requirement resets INSTANCE here; other exceptions from the
                        // constructor pass through unchanged, and INSTANCE was never set in that
                        // case.
                        INSTANCE = null;
                        SDKLogger.log(LOG_TAG, "PatchRequiredException " + e.toString());
                        throw e;
                    } finally {
                        // Runs on every path, including the thrown ones above.
                        CommandHistory.deleteCommand(scanCmd);
                    }
                }
            }
        }
    }

    /**
     * On Q and later, adds a Download-tree uri to the request's targets. A held Download tree
     * permission is used first; otherwise a held primary-storage permission lets the Download
     * child uri be derived from it. Below Q, or when no uri can be obtained, the request is left
     * unchanged.
     */
    private void grantDownloadUri(ScanRequest request) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // A null Download uri ends the method with only a warning logged.
        Uri uri = StorageUriHelper.getDownloadUri();
        if(uri == null) {
            SDKLogger.log(LOG_TAG, "[W] cannot get down uri");
            return;
        }
        // If the Download tree itself is granted it is used as is; the final check below tests it
        // again.
        if(FileUtils.hasUriPermission(request.getContext(), uri)) {
            SDKLogger.log(LOG_TAG, "[D] set Download tree Uri");
        } else {
            // Fallback: permission on the primary-storage root is needed before the Download child
            // uri is derived from it.
            uri = StorageUriHelper.getPrimaryUri();
            if(uri == null) {
                SDKLogger.log(LOG_TAG, "[W] cannot get primary uri");
                return;
            }
            if(FileUtils.hasUriPermission(request.getContext(), uri)) {
                uri = StorageUriHelper.getDownloadChildUri(request.getContext());
                if (uri == null) {
                    SDKLogger.log(LOG_TAG, "[W] cannot get download child uri");
                    return;
                }
                SDKLogger.logInfo(LOG_TAG, "[D] set Download child Uri");
            } else {
                // Neither tree is granted, so the final check fails and logs "no permission for
                // null".
                uri = null;
            }
        }
        // The permission is checked once more because the child uri obtained above has not itself
        // been checked.
        if(uri != null && FileUtils.hasUriPermission(request.getContext(), uri)) {
            request.addTargetUri(uri);
        } else {
            SDKLogger.log(LOG_TAG, "[W] no permission for " + uri);
        }
    }
    /**
     * 매개변수로 주어진 state bit에 해당하는 bit를 켠다.
     * @param state 설정을 켤 state bit
     * @return 설정에 성공하면 true, 이미 설정되어있으면 false를 반환한다.
     */
    private synchronized boolean setFlag(int state) {
        // Check and set happen inside one synchronized method, so of two callers claiming the same
        // bit only one gets true; the nested isFlagSet call reuses the same lock. The lock is
        // reentrant.
        if (isFlagSet(state)) {
            return false;
        } else {
            stateFlags |= state;
            return true;
        }
    }

    /**
     * 디렉터리에 있는 숫자 이름의 파일을 지우고
     * 현재 시각을 이름으로 하는 파일을 새로 만든다.
     * @param path 시각 파일이 위치하는 디렉터리 경로
     */
    private void prepareDirectory(String path) {
        // Keeps exactly one timestamp file in path: if the directory is missing it is created,
        // otherwise every file with a digits-only name is deleted, and then a file named with the
        // current milliseconds is created. For example, an existing file 12345 is removed and
        // replaced.
        File mobileMaliciousBehavior = new File(path);

        // Every Throwable below is swallowed, so a failure leaves no timestamp file and
        // readLatestTimestamp later returns 0, which makes the next filter keep every package.
        try {
            long currentTimeLong = System.currentTimeMillis();
            String currentTimeString = Long.toString(currentTimeLong);
            File createTimeFile = new File(path + currentTimeString);

            // mkdirs and createNewFile results are not checked; only the catch below reacts to
            // failures.
            if (!mobileMaliciousBehavior.exists()) {
                mobileMaliciousBehavior.mkdirs();
                createTimeFile.createNewFile();
            } else {
                File[] dirList = mobileMaliciousBehavior.listFiles(createNumericFileFilter());
                // listFiles returns null on an I/O error or when the path is not a directory; the
                // method then returns without writing a timestamp.
                if (dirList == null) return;

                // An empty directory needs no cleanup, so only the new file is created.
                if (dirList.length == 0) {
                    createTimeFile.createNewFile();
                } else {
                    for (File file : dirList) {
                        file.delete();
                    }
                    createTimeFile.createNewFile();
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Runs writeRuleFileInfo and then writeFileHashes; the second runs even when the first fails,
     * and each non-zero code goes both to SDKLogger and to Log.w.
     */
    static void writeRuleFileRecords(Context context) {

        int ret = writeRuleFileInfo(context);
        if(ret != 0){
            SDKLogger.log(LOG_TAG, "Cannot write rule signature hash.");
            Log.w(LOG_TAG, "Cannot write hash of rule signature. " + ret);
        }

        // ret is reused: the code from the first step has already been logged above, so losing it
        // here is harmless.
        ret = writeFileHashes(context);
        if(ret != 0){
            SDKLogger.log(LOG_TAG, "Cannot create file hash.");
            Log.w(LOG_TAG, "Cannot create file hash. " + ret);
        }
    }

    /**
     * Logs one line per rule file with its path, modification time and SHA-256, or "No <name>"
     * when it is absent. If the first SDKLogger call fails, every later line is appended to
     * all.log in the normal log directory instead. Returns the last non-zero logging code, the
     * header's code when all file lines succeed, or -1 on any Throwable.
     */
    private static int writeRuleFileInfo(Context context){
        try {
            boolean useFileLog = false;
            String message = "Write v3d rule file information.";
            // This call decides the channel: a non-zero result switches useFileLog on for the rest
            // of the method.
            int ret = SDKLogger.log(LOG_TAG, message);
            if(ret != 0){
                useFileLog = true;

                // ret now holds the file-log result, so a successful fallback resets it to 0
                // before the per-file loop.
                String filePath = getNormalLogDir(context) + "all.log";
                ret = SDKLogger.logToFile(filePath, LOG_TAG, message, true);
                if(ret != 0) {
                    Log.w(LOG_TAG, "Cannot write log by ("+ ret +").");
                }
            }

            // Example: if v3mobiled.v3d logs fine but the line for v3mobilen.v3d returns -5, the
            // method returns -5.
            for (String ruleFile : RULE_FILE_NAMES) {
                String rulePath = getFilesRoot(context) + ruleFile;
                int logRet;

                // A missing rule file is logged, not treated as an error; only a failure to log
                // the message changes ret.
                if (!new File(rulePath).exists()) {
                    message = "No " + ruleFile;

                    if (useFileLog) {
                        String filePath = getNormalLogDir(context) + "all.log";
                        logRet = SDKLogger.logToFile(filePath, LOG_TAG, message, true);
                    } else {
                        logRet = SDKLogger.log(LOG_TAG, message);
                    }

                    if (logRet != 0) {
                        Log.w(LOG_TAG, "Cannot write no " + ruleFile + " message by (" + logRet + ").");
                        ret = logRet;
                    }
                } else {
                    // Hashes the whole file; an exception here goes to the outer catch and the
                    // method returns -1.
                    String fileHash = FileHasher.sha256File(rulePath);

                    // Built per file, with the default locale and a numeric zone offset (Z) so the
                    // time is unambiguous.
                    DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
                    String fileTime = fmt.format(new Date(new File(rulePath).lastModified()));

                    // Locale.US keeps the format from changing with the device locale.
                    message = String.format(Locale.US, "[path:%s][%s][SHA256:%s]", rulePath, fileTime, fileHash);

                    if (useFileLog) {
                        String filePath = getNormalLogDir(context) + "all.log";
                        logRet = SDKLogger.logToFile(filePath, LOG_TAG, message, true);
                    } else {
                        logRet = SDKLogger.log(LOG_TAG, message);
                    }

                    if (logRet != 0) {
                        Log.w(LOG_TAG, "Cannot write hash of " + ruleFile + " " + fileTime
                                + " by (" + logRet + ").");
                        ret = logRet;
                    }
                }
            }
            // 0 means the header and every file line were logged.
            return ret;

        } catch (Throwable tr) {
            // Any failure, including a hashing I/O error, collapses to -1.
            tr.printStackTrace();
            return -1;
        }
    }

    /** 엔진이 초기화되어 실행 가능한 상태인지 확인한다. */
    private void ensureRunnable() throws IllegalStateException {
        // Tests the static INSTANCE rather than this object, so an engine whose instance was
        // cleared throws here even when called directly.
        if (INSTANCE == null) {
            throw new IllegalStateException("AntiVirus was not initialized.");
        }
        // Both status checks come from EngineBase; the current status is printed in hex for
        // diagnosis.
        if (isLoadDisabled() || !isInitialized()) {
            throw new IllegalStateException("AntiVirus Context is not runnable. state: " + Integer.toHexString(getStatus()));
        }
    }

    /** 주어진 state bit가 켜져 있으면 스캔할 수 없는 상태로 본다. */
    private void ensureScannable(int state) {
        // Used by scanList with CANCEL, so a new list scan is refused while a cancel is in
        // progress; it throws rather than returning a code.
        if (isFlagSet(state)) {
            throw new IllegalStateException("AntiVirus Context is not scannable. state: " + Integer.toHexString(getStatus()));
        }
    }

    private static int writeFileHashes(@NonNull Context context) {

        File avPath = new File(buildAvLogPath(context));
        File[] files = avPath.listFiles();

        // A missing, unreadable or empty directory returns 0 and leaves an existing hash.log
        // untouched.
        if(files == null || files.length == 0) {
            return 0;
        }

        BufferedReader reader = null;
        BufferedWriter writer = null;

        try {
            // Unlike getNormalLogDir uses elsewhere, a separator is added explicitly before the
            // file name here.
            String filePath = getDebugLogDir(context) + File.separator + HASH_LOG_NAME;
            // The writer is opened before the loop, so a first-file failure can leave an empty
            // hash.log behind.
            writer = new BufferedWriter(new FileWriter(filePath));

            for(File file : files) {
                // 빈 파일은 건너뛴다.
                if(file.length() == 0) continue;

                // The reader is reassigned per file; each one is closed at the end of its
                // iteration, and finally closes whichever is current when an exception interrupts
                // the loop.
                reader = new BufferedReader(new FileReader(file));

                String line = reader.readLine();

                // Only the first line is used; a line that does not name a readable file makes
                // sha256File fail and the whole run returns -1.
                if(line != null) {
                    String hashStr = FileHasher.sha256File(line);
                    String result = String.format(Locale.US, "[tid:%s][path:%s][SHA256:%s]",
                            file.getName(), line, hashStr);
                    writer.write(result);
                    writer.newLine();
                    writer.flush();
                }

                // Closing here stops earlier readers from staying open while the loop goes on.
                reader.close();
            }

        } catch(Throwable tr) {
            // Lines already flushed stay in hash.log even though the result is -1.
            tr.printStackTrace();
            return -1;

        } finally {
            // closeQuietly runs on both paths, so a reader or writer left open by an exception is
            // still released.
            FileUtils.closeQuietly(reader);
            FileUtils.closeQuietly(writer);
        }

        return 0;
    }

    /** 기록된 시각 이전에 설치되고 그 뒤로 업데이트되지 않은 패키지를 결과에서 제외한다. */
    private JSONObject filterByInstallTime(JSONObject mmsv, String path,
                                                  PackageManager pm) {

        // mmsv maps category names to arrays of objects whose "name" is a package. Entries whose
        // package was both first installed and last updated before the stored timestamp are
        // removed in place, and categories left empty are dropped. Returns the same object, or
        // null on any exception.
        File mobileMaliciousBehavior = new File(path);
        Iterator<String> it = mmsv.keys();
        ArrayList<Integer> removeList = new ArrayList<>();
        try {
            // With no timestamp this is 0, no time is below it, and every entry is kept.
            long creationTime = readLatestTimestamp(mobileMaliciousBehavior);
            while (it.hasNext()) {
                String category = it.next();
                JSONArray jsonArray = mmsv.getJSONArray(category);
                removeList.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    String packageName = (String) object.get("name");
                    // A package that is no longer installed throws NameNotFoundException, which
                    // the catch turns into null for the whole report, so sendThreatPermission
                    // returns -1.
                    PackageInfo info = pm.getPackageInfo(packageName, 0);
                    long installTime = info.firstInstallTime;
                    long updateTime = info.lastUpdateTime;

                    // Example: with the timestamp at 1000, install 500 and update 900 is removed,
                    // while install 500 and update 1500 is kept because it changed after the last
                    // send.
                    if (installTime < creationTime && updateTime < creationTime) {
                        removeList.add(i);
                    }
                }
                // Removing from the highest index down keeps lower indices valid: [1, 3] removes
                // index 3 and then index 1.
                Collections.sort(removeList, Collections.reverseOrder());
                for (Integer idx : removeList) {
                    jsonArray.remove(idx.intValue());
                }
                // it.remove removes the current key from mmsv through its keys iterator, which is
                // how empty categories leave the report.
                if (jsonArray.length() == 0) {
                    it.remove();
                }
            }
            return mmsv;
        } catch (Exception e) {
            // Callers treat null as a failure and skip the send.
            return null;
        }
    }

    /**
     * avn 명령 디렉토리 경로 문자열을 생성해서 반환한다.
     *
     * @param context 경로를 얻기 위한 {@link Context}
     * @return avn 디렉토리 경로 문자열.
     */
    static String buildAvnPath(@NonNull Context context) {
        // Used as getName2; the path is the command directory plus separator plus "avn".
        return EngineBase.getCmdDir(context) + File.separator + AVN_DIR_NAME;
    }

    /**
     * Used by initialize, SingleScanTask.compute and getHistoryDir as the directory for command
     * files.
     */
    static String buildAvPath(@NonNull Context context) {
        return EngineBase.getCmdDir(context) + File.separator + AV_DIR_NAME;
    }

    /**
     * Read by writeFileHashes: each file in it names a scanned path on its first line.
     */
    static String buildAvLogPath(@NonNull Context context) {
        return EngineBase.getDebugLogDir(context) + File.separator + AV_DIR_NAME;
    }

    /**
     * Returns the field itself, not a copy.
     */
    static String[] getRuleFileNames() {
        return RULE_FILE_NAMES;
    }

    static String[] getExcludedDirNames() {
        return EXCLUDED_DIR_NAMES;
    }

    /**
     * 초기화된 엔진 인스턴스를 반환한다.
     * @return the AntiVirusEngine instance singleton
     */
    public static AntiVirusEngine getInstance() {
        // Returns null before initialize succeeds and after clearInstance; during initialize it
        // already returns the instance that is still loading.
        return INSTANCE;
    }

    /**
     * Feature bit 128 selects ENABLED and bit 256 selects REPORT; with neither set the result is
     * NONE, and with both set ENABLED wins because it is tested first.
     */
    private int getMdtiOption() {
        boolean mdtiEnabled = FEATURE_FLAGS.isFlagSet(128);
        boolean mdtiReport = FEATURE_FLAGS.isFlagSet(256);

        if (mdtiEnabled)
            return MDTI_OPTION_ENABLED;
        else if(mdtiReport)
            return MDTI_OPTION_REPORT;
        else
            return MDTI_OPTION_NONE;
    }

    /**
     * Result is normal log dir + separator + av + separator + mdti.log; a null context throws
     * IllegalArgumentException, which the constructor lets escape.
     */
    private static String buildMdtiLogPath(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getNormalLogDir(context) + File.separator + AV_DIR_NAME + File.separator + MDTI_LOG_NAME;
    }

    private static String buildMalwareLogPath(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getNormalLogDir(context) + File.separator + AV_DIR_NAME + File.separator + MALWARE_LOG_NAME;
    }

    /**
     * Returns the time stored as the name of the single timestamp file, or 0 when the directory
     * was just created, holds no such file, holds more than one (all are deleted), or any
     * exception occurs.
     */
    private long readLatestTimestamp(File destination) {
        try {
            // A missing directory is created here so the later prepareDirectory call finds it.
            if (!destination.exists()) {
                destination.mkdirs();
                return 0;
            } else {
                File[] fileList = destination.listFiles(createNumericFileFilter());
                // listFiles returns null on an I/O error; like an empty list it means no previous
                // send.
                if (fileList == null || fileList.length == 0) return 0;

                // A name too long for a long throws NumberFormatException, caught below, so it
                // also reads as 0.
                if (fileList.length == 1) {
                    return Long.parseLong(fileList[0].getName());
                }

                // Several timestamps are ambiguous, so all are removed; for example files 100 and
                // 200 are both deleted and 0 is returned.
                for (File file : fileList) {
                    file.delete();
                }
            }
        } catch (Exception e){}
        // Reached only by the multi-file case or a caught exception.
        return 0;
    }

    /**
     * Accepts plain files whose whole name is digits: "123" passes, "123.tmp" and a directory
     * named "123" do not.
     */
    private FilenameFilter createNumericFileFilter() {
        // matches() requires the full name to match, not just a substring.
        final Pattern glob = Pattern.compile("[0-9]+");

        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File myBehaviorFile = new File(dir.getAbsolutePath() + File.separator + name);
                if (myBehaviorFile.isDirectory()) return false;
                return glob.matcher(name).matches();
            }
        };
    }

    /**
     * True only when every bit of state is set: with stateFlags 0x5, isFlagSet(0x5) is true and
     * isFlagSet(0x3) is false.
     */
    private synchronized boolean isFlagSet(int state) {
        return (stateFlags & state) == state;
    }

    /**
     * Returns whether EngineRegistry reports slot 1 as updated. The SdkCommandLogger receives -400
     * when it is, 0 when it is not, and on an exception records the exception instead, since
     * manager is set to null before finally runs.
     */
    @Override
    public boolean checkAvailable() {
        // Operation code 20 is shared by this logger and the command file below.
        SdkCommandLogger manager = new SdkCommandLogger(1, false, 20);
        manager.reset();
        CommandHistory.CommandFile allowCmd = lockManager.createCommand(20);
        SDKLogger.log(LOG_TAG, "isEnginePatchable start.");
        boolean isPatchable = false;
        try {
            ensureRunnable();

            // ensureRunnable runs first, so an unloaded engine throws rather than returning false.
            isPatchable = EngineRegistry.isUpdated(1);
            SDKLogger.log(LOG_TAG, "isEnginePatchable done, " + isPatchable);

        } catch (Throwable t) {
            SDKLogger.log(LOG_TAG, "isEnginePatchable error. " + t.toString());
            // manager is set to null after recording the exception, so the finally block does not
            // also write an error code.
            manager.setException(t);
            manager = null;
            throw t;
        } finally {
            lockManager.delete(allowCmd);
            if (manager != null) {
                if (isPatchable) {
                    manager.setErrorCode(-400);
                } else {
                    manager.setErrorCode(0);
                }
            }
        }
        return isPatchable;
    }

    /**
     * Synchronous list scan straight through ENGINE_MANAGER, with no ensureRunnable or command
     * file; the engine must already be loaded when this is called.
     */
    int runListScan(ScanRequest element, ListScanResult result) throws IllegalArgumentException {
        if (element == null || result == null) {
            throw new IllegalArgumentException("Invalid Parameter cannot be null");
        }
        // Fills result in place and returns the wrapper's code.
        return ENGINE_MANAGER.scanWithResult(element, result);
    }

    /**
     * Synchronous single scan with the same preconditions as runListScan; result is filled in
     * place.
     */
    int runSingleScan(ScanTarget element, DetectedItem result) throws IllegalArgumentException {
        if (element == null || result == null) {
            throw new IllegalArgumentException("Invalid Parameter cannot be null");
        }
        return ENGINE_MANAGER.scanWithContext(element, result);
    }

    /**
     * 주어진 uid로 파일 리스트 스캔을 수행한다.
     *
     * @param request 스캔 옵션 정보를 담기 위한 {@link ScanRequest} 인스턴스, null일 수 없다.
     * @param uid 스캔을 요청한 uid
     * @param callback 스캔 완료 시 결과를 전달받고자 하는 {@link ListScanCallback} 인스턴스, null일 수 없다.
     * @return 스캔 작업을 성공적으로 요청한 경우 0, 그 외의 경우 음수.
     * @throws FileNotFoundException 대상 경로가 존재하지 않는 경우
     * @throws IllegalArgumentException 파라미터가 null인 경우
     * @throws IllegalStateException 엔진에 문제가 있는 경우
     */
    public int scanListWithUid(@NonNull ScanRequest request, int uid, @NonNull ListScanCallback callback) throws FileNotFoundException, IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        // The uid stays in scanId after this call, so later plain scanList calls reuse it.
        scanId = uid;
        return scanList(request, callback);
    }

    /**
     * 파일 리스트 스캔을 수행한다.<br>
     * 비동기 작업으로 처리된다.
     *
     * @param request 스캔 옵션 정보를 담기 위한 {@link ScanRequest} 인스턴스, null일 수 없다.
     * @param callback 스캔 완료 시 결과를 전달받고자 하는 {@link ListScanCallback} 인스턴스, null일 수 없다.
     * @return 스캔 작업을 성공적으로 요청한 경우 0, 그 외의 경우 음수.
     * @throws FileNotFoundException 대상 경로가 존재하지 않는 경우
     * @throws IllegalArgumentException 파라미터가 null인 경우
     * @throws IllegalStateException 엔진에 문제가 있는 경우
     */
    public int scanList(@NonNull ScanRequest request, @NonNull ListScanCallback callback)
            throws FileNotFoundException, IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        // Operation code 9 is used consistently for this logger, runCmd's type and the
        // AHLOHAClient reports.
        SdkCommandLogger manager = new SdkCommandLogger(1, false, 9);
        manager.reset();
        // scanCmd covers only this call and is deleted in finally.
        CommandHistory.CommandFile scanCmd = lockManager.createCommand(33);
        // runCmd lives as long as the scan: on success it is deleted by the listener's onResult,
        // otherwise by finally.
        CommandHistory.CommandFile runCmd = lockManager.createCommandOfType(9, 2);
        SDKLogger.log(LOG_TAG, "scan List start.");
        int ret = -1;
        boolean hasError = false;

        try {
            ensureRunnable();
            // Refuses to start while cancelScan holds the CANCEL bit.
            ensureScannable(ScanStateFlags.CANCEL);
            // Computed before the null checks; ListScanTask receives it to decide on API-level
            // registration.
            boolean needsApiUpdate = checkApiLevel(scanId, false) != 0;

            if (request == null) {
                throw new IllegalArgumentException("Invalid SingleScanElement");
            }
            if (callback == null) {
                throw new IllegalArgumentException("Invalid SingleScanCallback");
            }

            // (작업 전 mdti 수집 설정과 관련된 logic)
            switch (getMdtiOption()) {
                // With MDTI unavailable, only requests that do not ask for MDTI are allowed.
                case MDTI_OPTION_NONE:
                    if (request.isMdtiEnabled()) {
                        throw new UnsupportedOperationException("Mobile Device Threat Info is not supported");
                    }
                    break;
                // REPORT mode accepts only MDTI requests: priority is forced to 2, malware
                // scanning is turned off, any application scope above 0 is refused, and control
                // then falls through to the ENABLED handling.
                case MDTI_OPTION_REPORT:
                    if (!request.isMdtiEnabled()) {
                        throw new UnsupportedOperationException("Only Mobile Device Threat Info scan supported, mdti disabled");
                    }
                    // These overrides modify the caller's request object, which stays changed
                    // after the call.
                    request.setScanPriority(2);
                    request.setScanMalware(false);

                    // A request with application scope 1 is refused here even though the MDTI
                    // check above passed.
                    if(request.getApplicationScope() > 0) {
                        throw new UnsupportedOperationException("Only Mobile Device Threat Info scan supported, invalid targetAppScope");
                    }
                    // fall through
                case MDTI_OPTION_ENABLED:
                    // When MDTI is requested or threat-permission detection is configured, and
                    // reporting is also configured, the skip flag is set on the request; with
                    // reporting off the case only logs.
                    if (request.isMdtiEnabled() || scanConfig.isThreatPermissionDetect()) {
                        if(!scanConfig.isThreatPermissionReport()){
                            SDKLogger.log(LOG_TAG, "MDTI : On, MDTI Report : Off");
                        }
                        else{
                            SDKLogger.log(LOG_TAG, "MDTI : On, MDTI Report : On");
                            // Set only with reporting on, so that combination alone changes the
                            // request.
                            request.setMdtiSkipFlag(true);
                        }
                    }

                    break;
                default:
                    throw new IllegalStateException("illegal mdti option state");
            }

            // (기능과 관련된 logic)
            if (!FEATURE_FLAGS.isFlagSet(1)
                    && request.getScanScope() > 1) {
                // Scan scope above 1 needs feature bit 1.
                throw new UnsupportedOperationException("PUA scan");
            }

            // Any explicit path or uri target needs feature bit 2; without it only installed
            // applications can be scanned.
            if (!FEATURE_FLAGS.isFlagSet(2)
                    && (request.getTargetPath() != null || request.getTargetUris() != null)) {
                throw new UnsupportedOperationException("Only installed application scan is supported");
            }

            // R-scan needs feature bit 4.
            if (!FEATURE_FLAGS.isFlagSet(4)
                    && request.isRScan()) {
                throw new UnsupportedOperationException("R-Scan");
            }

            // Any non-zero cloud scan type needs feature bit 8.
            if (!FEATURE_FLAGS.isFlagSet(8)
                    && request.getCloudScanType() != 0) {
                throw new UnsupportedOperationException("Cloud scan");
            }

            // (기타 옵션과 관련된 logic)
            if (request.getScanMode() == 1) {
                // Without storage permission, a request that covers no applications and does not
                // ask for MDTI fails with -26 (finally then reports it, deletes runCmd and clears
                // SCAN); any other request is narrowed to an installed-app scan.
                if(FileUtils.isStorageDenied(request.getContext())) {
                    // Application scope 0 with MDTI off would scan nothing once storage is
                    // excluded, so it fails instead.
                    if(request.getApplicationScope() == 0
                        && !request.isMdtiEnabled()) {
                        SDKLogger.log(LOG_TAG, "scan fail: Storage permission denied");
                        ret = -26;
                        return ret;
                    }

                    SDKLogger.log(LOG_TAG, "Storage permission denied, scan installed apps only ..");
                    // Mode 0 with a null path lets the check below skip the existence test and
                    // lets isChildOfScanTarget match later.
                    request.setScanMode(0);
                    request.setTargetPath(null);
                }

                String targetPath = request.getTargetPath();
                // An empty or null path skips the check; a non-empty path that does not exist
                // throws FileNotFoundException.
                if (!FileUtils.isEmptyPath(targetPath) && !new File(targetPath).exists()) {
                    throw new FileNotFoundException("Cannot found [" + targetPath + "]");
                }
            } else if(request.getScanMode() == 2) {
                // Mode 2 (uri targets) needs Android Q or later; older devices get -26.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    SDKLogger.log(LOG_TAG, "SDK INT : " + Build.VERSION.SDK_INT );
                    ret = -26;
                    return ret;
                }
                // sendUris is emptied and refilled under the lock so getSendUris sees either the
                // old list or the complete new one.
                synchronized (sendLock) {
                    sendUris.clear();

                    // Every uri is checked before failing, so getSendUris afterwards lists all
                    // denied uris, not just the first; a null uri throws instead.
                    if (request.getTargetUris() != null) {
                        for (Uri uri : request.getTargetUris()) {
                            if (uri == null) {
                                throw new IllegalArgumentException("Set uri is null");
                            } else if (!FileUtils.hasUriPermission(request.getContext(), uri)) {
                                SDKLogger.log(LOG_TAG, "Scan Fail: uri permission denied: " + uri.toString());
                                sendUris.add(uri);
                            }
                        }

                        // Any denied uri fails the whole scan with -26; the return releases
                        // sendLock and runs finally.
                        if (sendUris.size() > 0) {
                            ret = -26;
                            return ret;
                        }
                    }
                }
            }

            // (work)
            int operationFlag = scanConfig.getAvOperationFlag();
            // The current operation flag from scanConfig becomes the request's session id.
            request.setSessionId(operationFlag);
            {
                // The signature request and three config switches are copied into the request at
                // start, so config changes during the scan do not reach it.
                SignatureRequest signatureRequest = SignatureRequest.instance;
                int logActivation = scanConfig.getLogActivation();
                int fileUploadActivation = scanConfig.getFileUploadActivation();
                int unidentifiedFlag = scanConfig.getSendUnidentifiedFlag();
                request.setScanRange(signatureRequest, logActivation, fileUploadActivation, unidentifiedFlag);
            }

            // The Download tree is granted only for MDTI requests that ask to scan that directory
            // and whose mode is 2, or 0 with storage denied; a mode-1 request downgraded above
            // therefore also qualifies.
            if (request.isMdtiEnabled()) {
                if (request.isMdtiScanDownDir()) {
                    if (isChildOfScanTarget(request)) {
                        grantDownloadUri(request);
                    }
                }
            }

            // getEngineInfo runs ensureRunnable and its own command file again; entries ending in
            // .so and null values are skipped when logging.
            Map<String, String> engineVersionMap = getEngineInfo();
            for(String name : engineVersionMap.keySet()) {
                if(name.endsWith(".so")) continue;

                String value = engineVersionMap.get(name);
                if(value == null) continue;
                SDKLogger.log(LOG_TAG, name + ": " + value);
            }

            // The calling app's package name is the policy key when the request has no original
            // requestor.
            String packageName = request.getContext().getPackageName();
            boolean policyRequested = false;
            boolean needPolicy = false;
            // Policy handling runs only with feature bit 512.
            if(FEATURE_FLAGS.isFlagSet(512)) {
                // For the app's own request the policy is prefetched and the cache is read; a hit
                // sets the service number and blind purpose 2 at once, a miss makes the listener
                // wait for the download after the scan.
                if (request.getOriginalRequestor() == null) {
                    SDKLogger.log(LOG_TAG, "ATSC on code.prod, try to download policy file");

                    policyManager.prefetchInAppPolicy();
                    ATSCPolicy policy = policyManager.getCachedPolicy(packageName);
                    if(policy != null) {
                        SDKLogger.log(LOG_TAG, "[ATSC] serviceNumber(ex): " + policy.getServiceNumber());
                        request.setServiceNumber(policy.getServiceNumber());
                        request.setBlindPurpose(2);
                    } else {
                        // The miss is resolved in onScanFinished through waitForPolicy.
                        needPolicy = true;
                    }
                    // True in both the hit and the miss case, and passed on to ListScanTask.
                    policyRequested = true;
                } else {
                    // On behalf of another requestor the scan name is the policy key; there is no
                    // prefetch and no waiting, and policyRequested stays false.
                    String atscTarget = request.getScanName();
                    SDKLogger.log(LOG_TAG, "ATSC try to get existing policy for mpl : " + atscTarget);

                    // A null scan name leaves the request without a service number.
                    if(atscTarget != null) {
                        ATSCPolicy policy = policyManager.getCachedPolicy(atscTarget);
                        if(policy != null) {
                            SDKLogger.log(LOG_TAG, "[ATSC] serviceNumber(mpl): " + policy.getServiceNumber());
                            request.setServiceNumber(policy.getServiceNumber());
                            request.setBlindPurpose(2);
                        }
                    }
                }
            } else {
                SDKLogger.log(LOG_TAG, "ATSC off code.prod");
            }

            // Store-info scanning runs when it is requested and the scan is either partial or uses
            // MDTI.
            if ((!request.isFullScope() || request.isMdtiEnabled()) && request.isScanStoreInfo()) {
                if (adsScanner != null) {
                    try {
                        // The wrapped callback is adopted only if the store-info scan actually
                        // starts (result 0); otherwise the original callback stays.
                        ListScanCallback wrapped = adsScanner.setCallbackWithFlag(callback, !request.isFullScope());
                        int adsRet = adsScanner.startScan(getContext());
                        if (adsRet == 0) {
                            callback = wrapped;
                        }
                    } catch (IllegalStateException e) {
                        // The store-info failure is only logged; ret is overwritten below by 0 or
                        // -3, so the list scan still proceeds.
                        ret = -1;
                        SDKLogger.log(LOG_TAG, "ADS scan exception : " + e.getMessage());
                    }
                }
            }
            // A final copy is needed so the anonymous listener can read the flag.
            final boolean waitForPolicy = needPolicy;
            // ListScanRunnable을 수행하는 ListScanTask를 생성한다.
            boolean isListScanTaskReady = ListScanTask.startScan(request, needsApiUpdate,
                    policyRequested, callback, new ListScanListener() {
                // Holds command 34 from onScanFinished until onResult deletes it.
                CommandHistory.CommandFile policy;
                @Override
                public void onScanFinished() {
                    // The command is created before any policy wait so the wait is covered by it.
                    policy = lockManager.createCommand(34);

                    // Only the own-request cache miss sets waitForPolicy.
                    if(waitForPolicy) {
                        PolicyCache policyManager = PolicyCache.getInstance();

                        if (policyManager != null) {
                            // wait until download
                            SDKLogger.log(LOG_TAG, "wait until policy download ..");
                            // Logged as waiting for the download; a non-null policy sets the
                            // service number and blind purpose 2.
                            ATSCPolicy policy = policyManager.getInAppPolicy();
                            if (policy != null) {
                                SDKLogger.log(LOG_TAG, "[ATSC] serviceNumber(new): " + policy.getServiceNumber());
                                request.setServiceNumber(policy.getServiceNumber());
                                request.setBlindPurpose(2);
                            } else if(request.getOriginalRequestor() == null) {
                                request.setBlindPurpose(1);
                            }
                        }
                    }
                }
                @Override
                public void onResult(int result) {
                    SDKLogger.log(LOG_TAG, "scan List done.");

                    // Collection starts only after an MDTI scan that asked to collect store info;
                    // its assignment result is only logged.
                    if(request.isMdtiEnabled() && request.isCollectStoreInfo()) {
                        Context context = request.getContext();
                        int startCollectionScan = collectionManager.startCollection(context);
                        SDKLogger.log(LOG_TAG, "Collection task assigned : "+ startCollectionScan);
                    }

                    // Non-zero scan results are reported; 0 is not.
                    if(result != 0) {
                        AHLOHAClient.reportErrorMessage(1, 9, result,
                                request.getScanNameSuffix(20));
                    }

                    // Releases the scan's resources: the policy command, the SCAN bit, and the
                    // runCmd kept alive by scanList.
                    lockManager.delete(policy);
                    clearFlags(ScanStateFlags.SCAN);
                    CommandHistory.deleteCommand(runCmd);
                }
                @Override
                public void onScanResult(ListScanResult result) {
                    // Threat permissions are sent only in mode 1 with reporting configured; the
                    // send runs asynchronously and its result is ignored.
                    Context context = request.getContext();
                    int mode = FileUtils.getThreatPermissionMode(context);
                    if(mode == 1 && scanConfig.isThreatPermissionReport()){
                        SDKLogger.log(LOG_TAG,"start Threat Permission send");
                        sendThreatPermission(result, threatPermissionPath, context);
                    }
                }
            });

            // A false result means another list scan holds ListScanTask, reported as -3 (busy).
            if (isListScanTaskReady) {
                ListScanTask.getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                ret = 0;
                SDKLogger.log(LOG_TAG, "ListScan started.");
                SDKLogger.log(LOG_TAG, "ListScan element information: " + request.toString());

                // The SCAN bit is set only after a successful start; it is cleared by onResult.
                setFlag(ScanStateFlags.SCAN);
            } else {
                // For -3 finally deletes runCmd but keeps SCAN, which belongs to the running scan.
                ret = -3;
                SDKLogger.log(LOG_TAG, "scan List error, busy.");
            }

        } catch (Throwable tr) {
            // The exception is recorded, the logger is set to null so finally does not overwrite
            // it, and the exception is reported and rethrown.
            SDKLogger.log(LOG_TAG, "scan List error. " + tr.toString());
            manager.setException(tr);
            manager = null;
            AHLOHAClient.reportExceptionMessage(1, 9, tr, request.getScanNameSuffix(20));
            hasError = true;
            throw tr;
        } finally {
            // Returned failure codes such as -26 and -3 are reported here; exceptions were already
            // reported in the catch.
            if (!hasError && ret != 0) {
                AHLOHAClient.reportErrorMessage(1, 9, ret, request.getScanNameSuffix(20));
            }
            // Every failure releases runCmd; SCAN is cleared except when busy, because then
            // another scan owns it.
            if (ret != 0) {
                lockManager.delete(runCmd);
                if (ret != -3) {
                    clearFlags(ScanStateFlags.SCAN);
                }
            }
            lockManager.delete(scanCmd);
            if (manager != null) {
                manager.setErrorCode(ret);
            }
        }

        return ret;
    }

    /**
     * 주어진 uid로 단일 파일 스캔을 수행한다.<br>
     * 비동기 작업으로 처리된다.
     *
     * @param target 스캔 옵션 정보를 담기 위한 {@link ScanTarget} 인스턴스, null일 수 없다.
     * @param uid 스캔을 요청한 uid
     * @param callback 스캔 완료 시 결과를 전달받고자 하는 {@link SingleScanCallback} 인스턴스, null일 수 없다.
     * @return 스캔 작업을 성공적으로 요청한 경우 0, 그 외의 경우 음수.
     * @throws IllegalStateException 엔진에 문제가 있는 경우
     * @throws FileNotFoundException 파일이 존재하지 않는 경우
     * @throws IllegalArgumentException 파라미터가 null인 경우
     * @throws UnsupportedOperationException 요청한 스캔 기능을 지원하지 않는 경우.
     */
    public int scanSingleWithUid(@NonNull ScanTarget target, int uid, @NonNull SingleScanCallback callback)
            throws IllegalStateException, FileNotFoundException, IllegalArgumentException, UnsupportedOperationException {
        // The uid stays in scanId and is reused by later plain scanSingle calls.
        scanId = uid;
        return scanSingle(target, callback);
    }

    /**
     * Checks engine state, features and target, fills scan settings and policy into the target,
     * then submits a SingleScanTask. Returns 0 once submitted or a negative code. Unlike scanList
     * it does not check CANCEL, and runCmd is released by the task's onComplete on success.
     */
    public int scanSingle(@NonNull ScanTarget element, @NonNull SingleScanCallback callback)
            throws IllegalStateException, FileNotFoundException, IllegalArgumentException, UnsupportedOperationException {
        // Operation code 8 is shared by this logger, runCmd's type and the reports below.
        SdkCommandLogger manager = new SdkCommandLogger(1, false, 8);
        manager.reset();
        CommandHistory.CommandFile scanCmd = lockManager.createCommand(30);
        CommandHistory.CommandFile runCmd = lockManager.createCommandOfType(8, 2);
        SDKLogger.log(LOG_TAG, "scan Single start.");
        int ret = -1;
        boolean hasError = false;

        try {
            // The engine state is checked before the arguments, so a null target on an unloaded
            // engine throws IllegalStateException.
            ensureRunnable();
            boolean needsApiUpdate = checkApiLevel(scanId, false) != 0;

            if (element == null) {
                throw new IllegalArgumentException("Invalid SingleScanElement");
            }
            if (callback == null) {
                throw new IllegalArgumentException("Invalid SingleScanCallback");
            }

            // In REPORT mode only MDTI list scans are allowed, so every single scan is refused.
            if (getMdtiOption() == MDTI_OPTION_REPORT) {
                throw new UnsupportedOperationException("Only MDTI scan supported");
            }

            // (기능과 관련된 logic)
            if (!FEATURE_FLAGS.isFlagSet(1)
                    && element.getScanScope() > 1) {
                throw new UnsupportedOperationException("PUA scan");
            }
            // Without feature bit 2, any target that is not an installed app is refused.
            if (!FEATURE_FLAGS.isFlagSet(2)
                    && !element.isInstalled()) {
                throw new UnsupportedOperationException("Only installed application scan is supported");
            }
            if (!FEATURE_FLAGS.isFlagSet(4)
                    && element.isRScan()) {
                throw new UnsupportedOperationException("R-Scan");
            }
            if (!FEATURE_FLAGS.isFlagSet(8)
                    && element.getCloudScanType() != 0) {
                throw new UnsupportedOperationException("Cloud scan");
            }

            // (타겟별 logic)
            if (element.getScanMode() == 1) {
                // Mode 1 is a file path: a missing file throws FileNotFoundException, handled by
                // its own catch below.
                String targetPath = element.getPath();
                if (!new File(targetPath).exists()) {
                    throw new FileNotFoundException("Cannot found [" + targetPath +"]");
                } else if(!element.isInstalled() && FileUtils.isStorageDenied(element.getContext())) {
                    SDKLogger.log(LOG_TAG, "single scan fail: no permission on scoped storage: "
                            + element.getPath());
                    ret = -26;
                    return ret;
                }
            } else if (element.getScanMode() == 2) {
                // Mode 2 is a uri: it needs Q or later, may not be an installed app (those use
                // paths), needs uri permission and must open; each failure returns -26.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    SDKLogger.log(LOG_TAG, "single scan fail: SDK INT : " + Build.VERSION.SDK_INT );
                    ret = -26;
                    return ret;
                } else if (element.isInstalled()) {
                    SDKLogger.log(LOG_TAG, "single scan fail: Should use path for installed app");
                    ret = -26;
                    return ret;
                } else {
                    if (!FileUtils.hasUriPermission(element.getContext(), element.getUri())) {
                        SDKLogger.log(LOG_TAG, "single scan fail: no permission: " + element.getUri());
                        ret = -26;
                        return ret;
                    } else if (!element.openUri()) {
                        SDKLogger.log(LOG_TAG, "single scan fail: open uri fail: " + element.getUri());
                        ret = -26;
                        return ret;
                    }
                }
            } else {
                // Any mode other than 1 or 2 is invalid here.
                throw new IllegalArgumentException("Invalid SingleScanElement target");
            }

            // The operation flag becomes the session id, as in scanList.
            int operationFlag = scanConfig.getAvOperationFlag();
            element.setSessionId(operationFlag);
            // Scan settings are fixed on the target when the scan is submitted.
            element.setScanRange(SignatureRequest.instance,
                    scanConfig.getLogActivation(),
                    scanConfig.getFileUploadActivation(),
                    scanConfig.getSendUnidentifiedFlag());

            if(FEATURE_FLAGS.isFlagSet(512)) {
                // Policy key: the app's package for its own request, otherwise the scan name; only
                // the cache is consulted, with no download or wait.
                String target = element.getOriginalRequestor() == null ?
                        element.getContext().getPackageName() : element.getScanName();
                ATSCPolicy policy = policyManager.getCachedPolicy(target);
                if (policy != null) {
                    SDKLogger.log(LOG_TAG, "set serviceNumber(singleScan): " + policy.getServiceNumber());
                    element.setServiceNumber(policy.getServiceNumber());
                    element.setBlindPurpose(2);
                }
            }

            // runAsync's result 1 means the task was submitted and becomes 0; every other value
            // becomes -1.
            ret = taskRunner.runAsync(null, new SingleScanTask(element, callback, runCmd, needsApiUpdate), null);

            if (ret == 1) {
                ret = 0;

                SDKLogger.log(LOG_TAG, "scan Single started.");
            } else {
                SDKLogger.log(LOG_TAG, "scan Single failed. ret: " + ret);
                ret = -1;
            }
        } catch (FileNotFoundException e) {
            // Logged, recorded and flagged; the logger is set to null so finally does not
            // overwrite the exception.
            SDKLogger.log(LOG_TAG, "scan Single error. " + e);
            manager.setException(e);
            manager = null;
            hasError = true;

            SDKLogger.log(LOG_TAG, "scan Single cannot find the file : "
                    + element.getPath());
            // Partial downloads that disappear are expected, so paths such as
            // /sdcard/Download/x.apk.crdownload are not reported; other missing files are.
            if(!Pattern.matches("^.*/Download/.*\\.crdownload$", element.getPath())) {
                AHLOHAClient.reportExceptionMessage(1, 8, e, element.getScanNameSuffix(20));
            }
            throw e;

        } catch (Throwable tr) {
            SDKLogger.log(LOG_TAG, "scan Single error. " + tr.toString());
            manager.setException(tr);
            manager = null;
            AHLOHAClient.reportExceptionMessage(1, 8, tr,
                    element.getScanNameSuffix(20));
            hasError = true;
            throw tr;
        } finally {
            // Returned failure codes are reported here, exceptions in the catches above.
            if (!hasError && ret != 0) {
                AHLOHAClient.reportErrorMessage(1, 8, ret, element.getScanNameSuffix(20));
            }
            // On success runCmd is kept and later deleted by SingleScanTask.onComplete.
            if (ret != 0) {
                lockManager.delete(runCmd);
            }
            lockManager.delete(scanCmd);
            if (manager != null) {
                manager.setErrorCode(ret);
            }
        }

        return ret;
    }

    /**
     * Loads the native library through ENGINE_MANAGER.setPath, then reads engine info and the API
     * limits. Returns 0 when already initialized or loaded, -300 on a generic load failure, and
     * throws PatchRequiredException for -401. Any Throwable triggers an unload attempt and a
     * status restore before it is rethrown.
     */
    @Override
    protected int initEngine() throws PatchRequiredException {
        int ret = 0;
        // If a throw happens before the real status is read, this default is what updateFlags
        // restores.
        int oldStatus = getDefaultCode();

        CommandHistory.CommandFile initCmd = lockManager.createCommand(1);
        SDKLogger.log(LOG_TAG, "load start.");
        try {
            // Repeated calls are no-ops returning 0.
            if(isInitialized()) {
                SDKLogger.log(LOG_TAG, "load already done.");
                return ret;
            }
            // The IllegalStateException goes through the catch below like any other failure.
            if(!isActive()) {
                throw new IllegalStateException(AntiVirusEngine.class.getName() + " is not loadable.");
            }

            // Saved so any failure can put the status back.
            oldStatus = getStatus();
            setStatus(66048);
            // Negative codes mean the library did not load.
            int loadRet = ENGINE_MANAGER.setPath(engineLibPath);

            // The instance is cleared and the status restored; -401 then throws, and that throw
            // also passes through the catch below.
            if(loadRet < 0) {
                clearInstance();
                updateFlags(oldStatus);
                if(loadRet == -401) {
                    throw new PatchRequiredException(AntiVirusEngine.class.getName() + " Engine Patch required.");
                }
                // Other load failures return -300; initialize turns that into
                // InstantiationException.
                ret = -300;
            } else {
                // A non-zero result from getEngineId (its setConfig code) throws so the catch can
                // unload.
                setStatus(513);
                // 엔진 정보를 읽는다.
                if(getEngineId() != 0) {
                    throw new IllegalStateException(AntiVirusEngine.class.getName() + " Engine unloaded or Failed to read version");
                }

                // min/max api level 설정
                getMaxApiLevel();
                // The min and max API levels are only fetched here; their return values are not
                // kept.
                getMinApi();
            }
            SDKLogger.log(LOG_TAG, "load done. result: " + ret);

        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "load error. " + tr.toString());

            // Unload errors are ignored so the original Throwable is the one rethrown.
            try {
                unload();
            } catch(Throwable e) {
            }

            // Runs even after unload changed the status, so the status from before initEngine
            // wins.
            updateFlags(oldStatus);
            throw tr;
        } finally {
            lockManager.delete(initCmd);
        }
        return ret;
    }

    /**
     * SDK에서 탐지된 감염 대상 파일의 전송을 위한 정책 정보를 전달한다.<br>
     * 비동기 작업 없이 동기식 동작으로 즉시 반환한다.
     *
     * @param request 대상 파일 전송 정책 정보를 담기 위한 {@link SendingFileProperties}의 인스턴스, null일 수 없다.
     * @return 정책 정보를 정상적으로 전달한 경우 0, 그 외의 경우 음수.
     * @throws IllegalStateException 엔진에 문제가 있는 경우.
     * @throws IllegalArgumentException 파라미터가 null인 경우.
     */
    public int setAllowFileSending(@NonNull SendingFileProperties request) throws IllegalArgumentException, IllegalStateException {
        // Synchronous: passes the sending policy to ENGINE_MANAGER.scanFile and returns its code.
        CommandHistory.CommandFile sendAllow = lockManager.createCommand(12);
        SDKLogger.log(LOG_TAG, "setAllowFileSending start.");
        int ret = -1;
        boolean hasError = false;
        try {

            // The null check comes before ensureRunnable, so a null request is reported as an
            // argument error even on an unloaded engine.
            if(request == null) {
                throw new IllegalArgumentException();
            }

            ensureRunnable();

            // Returns the wrapper's code as is; non-zero codes are reported in finally.
            ret = ENGINE_MANAGER.scanFile(request);
            SDKLogger.log(LOG_TAG, "setAllowFileSending ret: " + ret);

        } catch (Throwable tr) {
            SDKLogger.log(LOG_TAG, "setAllowFileSending error. " + tr.toString());
            AHLOHAClient.reportException(1, 12, tr);
            hasError = true;
            throw tr;
        } finally {
            // Only returned codes are reported here; exceptions were reported in the catch.
            if(!hasError && ret != 0) {
                AHLOHAClient.reportError(1, 12, ret);
            }
            lockManager.delete(sendAllow);
        }

        return ret;
    }

    /**
     * Reads the engine's file-to-version map through ENGINE_MANAGER.setConfig and stores it in
     * EngineRegistry slot 1 with the latest engine build from config. Returns a negative setConfig
     * code without touching the registry, otherwise 0.
     */
    @Override
    protected int getEngineId() {
        // A TreeMap keeps the versions sorted by file name.
        TreeMap<String, String> versionMap = new TreeMap<>();
        CommandHistory.CommandFile so = lockManager.createCommand(21);
        SDKLogger.log(LOG_TAG, "setEngineInfo start.");
        try {
            ensureRunnable();

            // setConfig fills versionMap in place.
            int ret = ENGINE_MANAGER.setConfig(versionMap);
            if(ret < 0) {
                SDKLogger.log(LOG_TAG, "setEngineInfo error, result: " + ret);
                return ret;
            }

            // getEngineVersion, getSignatureVersion and getEngineInfo later read this slot.
            EngineRegistry.setVersionMap(1, versionMap,
                    scanConfig.getLatestEngineBuild(0));
            SDKLogger.log(LOG_TAG, "setEngineInfo done.");

        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "setEngineInfo error. " + tr.toString());
            throw tr;
        } finally {
            lockManager.delete(so);
        }

        return 0;
    }

    /**
     * Returns the wrapper's status directly, with no state check or command file.
     */
    protected int getEngineState() {
        return ENGINE_MANAGER.getStatus();
    }

    /**
     * Stops the helpers (store-info task, collection, policy cache, uri helper) and releases the
     * native engine. Returns 0 on success or when already idle, -3 while another load or unload
     * status is active, and -301 when release fails, in which case the instance stays.
     */
    @Override
    protected int unload() {
        // The status restored if a throw happens before the real status is saved.
        int oldStatus = getDefaultCode();
        int ret = 0;
        SdkCommandLogger manager = new SdkCommandLogger(1, false, 2);
        CommandHistory.CommandFile unloadCmd = lockManager.createCommand(2);
        SDKLogger.log(LOG_TAG, "unload start.");
        try {
            // When already idle the instance is simply dropped and 0 returned.
            if (isIdle()) {
                setStatus(1025);
                INSTANCE = null;
                SDKLogger.log(LOG_TAG, "unload already done.");
                return ret;
            }
            // The same value is set below, so a second unload during one returns -3.
            if (hasFlag(66560)) {
                SDKLogger.log(LOG_TAG, "unload busy error.");
                ret = -3;
                return ret;
            }

            // Saved so a failed release or exception can put the status back.
            oldStatus = getStatus();
            setStatus(66560);

            ENGINE_MANAGER.getLastError();
            ENGINE_MANAGER.getLastError();
            // A local copy is read once, so the null check and the call see the same object.
            StoreInfoScanner scanner = adsScanner;
            if (scanner != null) {
                scanner.terminateTaskIfRunning();
            }
            // The helpers are stopped before release so none of them works with an engine that is
            // gone.
            collectionManager.stopCollection();
            policyManager.reset();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                StorageUriHelper uriHelper = StorageUriHelper.getInstance();
                if (uriHelper != null) {
                    uriHelper.clear();
                }
            }

            // A negative result keeps the instance and returns -301 with the old status.
            int unloadRet = ENGINE_MANAGER.release();
            if (unloadRet < 0) {
                updateFlags(oldStatus);
                ret = -301;
            } else {
                // On success INSTANCE and ENGINE_MANAGER are both dropped, so getInstance returns
                // null.
                clearInstance();
                setStatus(1025);
            }
            SDKLogger.log(LOG_TAG, "unload done. result: " + ret);

        } catch (Throwable tr) {
            SDKLogger.log(LOG_TAG, "unload error. " + tr.toString());
            manager.setException(tr);
            manager = null;
            // Restores the old status before rethrowing; the logger was set to null so finally
            // skips the error code.
            updateFlags(oldStatus);
            throw tr;
        } finally {
            lockManager.delete(unloadCmd);
            if (manager != null) {
                manager.setErrorCode(ret);
            }
        }

        return ret;
    }

    /** MediaStore 스캔이거나 저장소 권한이 없는 앱 정보 스캔인 경우 true를 반환한다. */
    boolean isChildOfScanTarget(ScanRequest request) {
        // True for mode 2 (uri targets), or for mode 0 with storage denied; mode 1 is never a
        // match here.
        int mode = request.getScanMode();
        if (mode == 2) {
            return true;
        }
        return request.getScanMode() == 0 && FileUtils.isStorageDenied(request.getContext());
    }

    /**
     * Starts the background file send: claims SEND, creates sendSession and runs
     * ENGINE_MANAGER.initAndScan on a RequestRunner. Returns runAsync's result unchanged, where 1
     * means started and -3 means a send is already running; callback fires only from the task's
     * onComplete.
     */
    public int startSendingFiles(final @Nullable Handler handler, final @NonNull ResultCallback callback) throws IllegalArgumentException, IllegalStateException {
        CommandHistory.CommandFile sendCmd = lockManager.createCommand(39);
        CommandHistory.CommandFile runCmd = lockManager.createCommandOfType(13, 2);

        SDKLogger.log(LOG_TAG, "startSendingFiles start.");
        int ret = -1;
        boolean hasError = false;

        try {
            if(callback == null) {
                throw new IllegalArgumentException("TaskObserver cannot be null.");
            }

            ensureRunnable();

            // setFlag returning false means another send holds SEND.
            if(!setFlag(ScanStateFlags.SEND)) {
                ret = -3;
                SDKLogger.log(LOG_TAG, "startSendingFiles busy error.");
            } else {
                // Created before the task starts so stopSendingFiles can pass it while the send
                // runs.
                sendSession = new CountDownHolder();

                // Any result other than 1 is treated as not started by finally.
                ret = new RequestRunner().runAsync(null, new RequestRunner.Callback() {
                    @Override
                    public int compute() {
                        CommandHistory.CommandFile work = lockManager.createCommand(40);
                        // Runs on the worker thread under its own command file 40.
                        int ret = ENGINE_MANAGER.initAndScan(getContext(), handler);
                        lockManager.delete(work);
                        return ret;
                    }

                    @Override
                    public void onComplete(int result) {
                        SDKLogger.log(LOG_TAG, "startSendingFiles done, ret: " + result);

                        // Counting down before clearing lets anything waiting on the latch go on;
                        // then the session is released.
                        sendSession.getLatch().countDown();
                        sendSession = null;

                        lockManager.delete(runCmd);
                        clearFlags(ScanStateFlags.SEND);

                        // The callback runs after SEND is cleared, so it may start a new send.
                        callback.onResult(result);
                    }
                }, null);

                SDKLogger.log(LOG_TAG, "startSendingFiles started, ret: " + ret);
            }

        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "startSendingFiles error. " + tr.toString());
            AHLOHAClient.reportException(1, 13, tr);
            hasError = true;
            throw tr;
        } finally {
            // Every result other than 1 is reported, deletes runCmd, and clears SEND unless busy
            // (-3), when another send owns it.
            if(!hasError && ret != 1) {
                AHLOHAClient.reportError(1, 13, ret);
            }
            if (ret != 1) {
                lockManager.delete(runCmd);
                if (ret != -3) {
                    clearFlags(ScanStateFlags.SEND);
                }
            }

            lockManager.delete(sendCmd);
        }

        return ret;
    }

    /**
     * Requests the end of a send under the STOP_SEND bit; its worker step returns
     * ENGINE_MANAGER.getLastError(). Returns runAsync's result: 1 when started, -3 when a stop is
     * already pending.
     */
    public int stopSendingFiles(final @NonNull ResultCallback callback) throws IllegalArgumentException, IllegalStateException {
        CommandHistory.CommandFile stopCmd = lockManager.createCommand(42);
        CommandHistory.CommandFile runCmd = lockManager.createCommandOfType(14, 2);

        SDKLogger.log(LOG_TAG, "stopSendingFiles start.");
        int ret = -1;
        boolean hasError = false;

        try {
            if(callback == null) {
                throw new IllegalArgumentException("TaskObserver cannot be null.");
            }

            ensureRunnable();

            // A stop already in progress yields -3 and leaves STOP_SEND held by it.
            if(!setFlag(ScanStateFlags.STOP_SEND)) {
                ret = -3;
                SDKLogger.log(LOG_TAG, "stopSendingFiles busy error.");
            } else {
                // sendSession is passed as the third runAsync argument and is null when no send is
                // running.
                ret = new RequestRunner().runAsync(null, new RequestRunner.Callback() {
                    @Override
                    public int compute() {
                        CommandHistory.CommandFile work = lockManager.createCommand(43);
                        int ret = ENGINE_MANAGER.getLastError();
                        lockManager.delete(work);
                        return ret;
                    }

                    @Override
                    public void onComplete(int result) {
                        SDKLogger.log(LOG_TAG, "stopSendingFiles done, ret: " + result);

                        // Non-zero worker results are reported before the callback fires.
                        if(result != 0) {
                            AHLOHAClient.reportError(1, 14, result);
                        }

                        lockManager.delete(runCmd);
                        clearFlags(ScanStateFlags.STOP_SEND);
                        callback.onResult(result);
                    }
                }, sendSession);

                SDKLogger.log(LOG_TAG, "stopSendingFiles started, ret: " + ret);
            }

        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "stopSendingFiles error. " + tr.toString());
            AHLOHAClient.reportException(1, 14, tr);
            hasError = true;
            throw tr;
        } finally {
            // As in startSendingFiles, 1 is the only success value here.
            if(!hasError && ret != 1) {
                AHLOHAClient.reportError(1, 14, ret);
            }
            if (ret != 1) {
                lockManager.delete(runCmd);
                if (ret != -3) {
                    clearFlags(ScanStateFlags.STOP_SEND);
                }
            }

            lockManager.delete(stopCmd);
        }

        return ret;
    }

    /**
     * {@link #scanList(ScanRequest, ListScanCallback)} 로 실행된 스캔 작업을 취소한다.
     *
     * @param callback 작업 취소 후 결과를 전달받고자 하는 {@link ResultCallback} 인스턴스, null일 수 없다.
     * @return 취소 작업 요청 결과, 이미 취소 중인 경우 -3.
     * @throws IllegalArgumentException 파라미터가 null인 경우
     * @throws IllegalStateException 엔진에 문제가 있는 경우
     */
    public int cancelScan(@NonNull ResultCallback callback) throws IllegalStateException, IllegalArgumentException {
        // Cancels a running list scan under the CANCEL bit, which also blocks new scanList calls
        // through ensureScannable. Returns runAsync's result: 1 when the cancel task started, -3
        // when a cancel is already pending.
        SdkCommandLogger manager = new SdkCommandLogger(1, false, 10);
        manager.reset();
        CommandHistory.CommandFile cancelCmd = lockManager.createCommand(36);
        CommandHistory.CommandFile runCmd = lockManager.createCommandOfType(10, 2);

        SDKLogger.log(LOG_TAG, "cancel start.");
        int ret = -1;
        boolean hasError = false;

        try {
            if (callback == null) {
                throw new IllegalArgumentException("Invalid TaskObserver");
            }

            ensureRunnable();

            // A second cancel while one is pending returns -3 without touching the first.
            if (!setFlag(ScanStateFlags.CANCEL)) {
                ret = -3;
                SDKLogger.log(LOG_TAG, "cancel error, busy.");
            } else {
                // ListScanTask.getInstance() is passed as the third argument; the worker step
                // itself only calls ENGINE_MANAGER.getLastError().
                ret = new RequestRunner().runAsync(null, new RequestRunner.Callback() {
                    @Override
                    public void onComplete(int result) {
                        // A separate logger records the result of the asynchronous step.
                        SdkCommandLogger manager = new SdkCommandLogger(1, true, 10);
                        manager.reset();
                        SDKLogger.log(LOG_TAG, "cancel done, ret: " + result);

                        if(result != 0) {
                            AHLOHAClient.reportError(1, 10, result);
                        }

                        // CANCEL is cleared before the store-info task ends and the callback runs,
                        // so the callback may start a new list scan.
                        lockManager.delete(runCmd);
                        clearFlags(ScanStateFlags.CANCEL);

                        // A store-info task started with the list scan is ended as well.
                        if (adsScanner != null) {
                            adsScanner.terminateTaskIfRunning();
                        }

                        callback.onResult(result);
                        manager.setErrorCode(result);
                    }

                    @Override
                    public int compute() {
                        CommandHistory.CommandFile work =
                                lockManager.createCommand(37);
                        int ret = ENGINE_MANAGER.getLastError();
                        lockManager.delete(work);
                        return ret;
                    }

                }, ListScanTask.getInstance());

                SDKLogger.log(LOG_TAG, "cancel started, ret: " + ret);
            }
        } catch (Throwable tr) {
            SDKLogger.log(LOG_TAG, "cancel error. " + tr.toString());
            manager.setException(tr);
            manager = null;
            AHLOHAClient.reportException(1, 10, tr);
            hasError = true;
            throw tr;
        } finally {
            if (!hasError && ret != 1) {
                AHLOHAClient.reportError(1, 10, ret);
            }
            // Every result other than 1 releases runCmd; CANCEL stays only when busy, because the
            // pending cancel owns it.
            if (ret != 1) {
                lockManager.delete(runCmd);
                if (ret != -3) {
                    clearFlags(ScanStateFlags.CANCEL);
                }
            }
            lockManager.delete(cancelCmd);
            if (manager != null) {
                manager.setErrorCode(ret);
            }
        }

        return ret;
    }

    @Override
    protected String getName2() {
        // The avn command path is this engine's value for EngineBase's getName2.
        return buildAvnPath(getContext());
    }

    @Override
    protected String getHistoryDir() {
        // History command files go under the av command directory.
        return buildAvPath(getContext());
    }

    /**
     * Asks EngineUpdater whether the current thread may go on for scanId; returns -28 when there
     * is no updater. SingleScanTask calls it on its worker thread, so the tid is that worker's.
     */
    public int registerCurrentThread() {
        EngineUpdater engineUpdater = EngineUpdater.getInstance();
        if(engineUpdater == null) {
            return -28;
        }
        // The kernel thread id of the caller, not a Java thread id.
        int tid = android.os.Process.myTid();
        return engineUpdater.checkUpdateAllowed(scanId, this, tid);
    }

    /** 싱글톤 인스턴스와 엔진 관리자를 초기화한다. */
    void clearInstance() {
        // After this getInstance returns null, ensureRunnable throws, and SingleScanTask.compute
        // returns -1.
        INSTANCE = null;
        ENGINE_MANAGER = null;
    }

    /** 엔진에서 어플리케이션이 지원하는 최대 SDK 버전을 반환한다. */
    @Override
    public int getMaxApiLevel() {
        // Looks up the max SDK for the engine version in registry slot 1 through scanConfig;
        // exceptions are logged and rethrown, and the command file is deleted either way.
        CommandHistory.CommandFile maxCmd = lockManager.createCommand(4);
        SDKLogger.log(LOG_TAG, "getMaxSupportedAPILevel start.");
        int maxApiLevel;
        try {
            ensureRunnable();

            // The registry version must have been stored by getEngineId first, which initEngine
            // does before calling this.
            int engineId = EngineRegistry.getVersion(1);
            maxApiLevel = scanConfig.getMaxSdk(0, engineId);

            SDKLogger.log(LOG_TAG, "getMaxSupportedAPILevel done, api level: " + maxApiLevel);
        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "getMaxSupportedAPILevel error. " + tr.toString());
            throw tr;
        } finally {
            lockManager.delete(maxCmd);
        }

        return maxApiLevel;
    }

    /**
     * 엔진 버전을 문자열로 반환한다.
     *
     * @return 엔진 버전 정보
     * @throws IllegalStateException 엔진이 초기화되지 않았거나 실행 가능한 상태가 아닌 경우
     */
    public String getEngineVersion() {
        // Returns the version stored under the library file name in registry slot 1, or null when
        // the map has no such entry.
        CommandHistory.CommandFile getCmd = lockManager.createCommand(7);
        SDKLogger.log(LOG_TAG, "getEngineVersion start.");
        String ret;
        try {
            ensureRunnable();

            Map<String, String> map = EngineRegistry.getVersionMap(1);

            // The key is the on-disk library name, not the asset base name.
            ret = map.get(ENGINE_LIB_NAME);

            SDKLogger.log(LOG_TAG, "getEngineVersion done, result: " + ret);

        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "getEngineVersion error. " + tr.toString());
            throw tr;
        } finally {
            lockManager.delete(getCmd);
        }

        return ret;
    }

    @Override
    public int getMinApi() {
        // Same flow as getMaxApiLevel, using the min SDK for the engine version.
        CommandHistory.CommandFile minCmd = lockManager.createCommand(3);
        SDKLogger.log(LOG_TAG, "getMinSupportedAPILevel start.");
        int minApiLevel;
        try {

            ensureRunnable();

            int engineId = EngineRegistry.getVersion(1);
            minApiLevel = scanConfig.getMinSdk(0, engineId);

            SDKLogger.log(LOG_TAG, "getMinSupportedAPILevel done, api level: " + minApiLevel);
        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "getMinSupportedAPILevel error. " + tr.toString());
            throw tr;
        } finally {
            lockManager.delete(minCmd);
        }

        return minApiLevel;
    }

    @Override
    protected String getDescription() {
        return LOG_TAG;
    }

    /**
     * ATSC 정책 다운로드를 요청한다.
     * @param request 정책 대상 이름
     * @param callback 요청 결과를 전달받을 {@link PolicyCallback} 구현 객체
     * @return 요청 결과 코드, ATSC를 사용하지 않는 경우 -18
     */
    public int requestPolicyDownload(String request, PolicyCallback callback) {
        // Requests a policy download: feature bit 512 off gives -18 and also calls back with -18;
        // a missing policyManager gives -17 with no callback; otherwise
        // policyManager.requestPolicy's code is returned, where 1 is success.
        CommandHistory.CommandFile cmd = lockManager.createCommand(46);
        boolean available = true;
        int ret;
        try {
            // Without policy support the callback still gets -18, so callers waiting on it are not
            // left waiting.
            if(!FEATURE_FLAGS.isFlagSet(512)) {
                // ATSC 미사용시
                if(callback != null) {
                    callback.onResult(-18, null);
                }
                available = false;
                ret = -18;
            } else if (policyManager == null) {
                available = false;
                ret = -17;
            } else {
                // lockManager is passed in; the last argument is false here.
                ret = policyManager.requestPolicy(request, callback, lockManager, false);
            }
        } catch (Throwable tr) {
            // The command file is deleted by hand on both paths since there is no finally.
            AHLOHAClient.reportError(1, 46, -1);
            lockManager.delete(cmd);
            throw tr;
        }
        // Unavailable cases are reported as -1 rather than their own code; available results other
        // than 1 and -18 are reported as they are.
        if (!available) {
            AHLOHAClient.reportError(1, 46, -1);
        } else if (ret != 1 && ret != -18) {
            AHLOHAClient.reportError(1, 46, ret);
        }
        lockManager.delete(cmd);
        return ret;
    }

    /**
     * Returns a copy of the uris denied in the last mode-2 list scan; empty below Q, where the
     * list never exists, and empty again once a new mode-2 scan finds no denials.
     */
    public Uri[] getSendUris() {
        synchronized (sendLock) {
            if (sendUris == null) {
                return new Uri[0];
            }
            return sendUris.toArray(new Uri[0]);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * 현재 사용 중인 엔진 정보를 반환한다.
     *
     * @return Map - key:파일명, value:버전
     * @throws IllegalStateException 엔진이 초기화되지 않았거나 실행 가능한 상태가 아닌 경우
     */
    @Override
    public Map<String, String> getEngineInfo() throws IllegalStateException {
        // Returns the map stored in registry slot 1 by getEngineId, after ensureRunnable; scanList
        // logs from this map.
        CommandHistory.CommandFile getCmd = lockManager.createCommand(5);
        try {
            ensureRunnable();

            return EngineRegistry.getVersionMap(1);

        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "getVersionAll error. " + tr.toString());
            throw tr;
        } finally {
            lockManager.delete(getCmd);
        }
    }

    /**
     * 현재 보내지지 않은 대상 파일 개수를 얻는다.<br>
     * 얻어지는 값이 음수인 경우 파일 개수가 아닌 에러 코드이다.<br>
     *
     * @return 파일 개수, 오류가 발생한 경우 음수.
     * @throws IllegalStateException 엔진이 초기화되지 않았거나 실행 가능한 상태가 아닌 경우
     */
    public int getReadyFileCount() throws IllegalStateException {
        // Returns ENGINE_MANAGER.getVersion() as the count of files not yet sent; a negative value
        // is an error code and is reported.
        CommandHistory.CommandFile getCmd = lockManager.createCommand(11);
        SDKLogger.log(LOG_TAG, "getReadyFileCountToSend start.");
        int ret = -1;
        boolean hasError = false;
        try {
            ensureRunnable();

            ret = ENGINE_MANAGER.getVersion();

            SDKLogger.log(LOG_TAG, "getReadyFileCountToSend ret: " + ret);

        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "getReadyFileCountToSend error. " + tr.toString());
            AHLOHAClient.reportException(1, 11, tr);
            hasError = true;
            throw tr;
        } finally {
            // Only negative returns are reported; a count of 0 is normal.
            if(!hasError && ret < 0) {
                AHLOHAClient.reportError(1, 11, ret);
            }

            lockManager.delete(getCmd);
        }

        return ret;
    }

    /**
     * 현재 사용 중인 엔진의 시그니처 버전을 문자열로 반환한다.
     *
     * @return 시그니처 버전 정보
     * @throws IllegalStateException 엔진이 초기화되지 않았거나 실행 가능한 상태가 아닌 경우
     */
    public String getSignatureVersion() {
        // Returns the version stored under v3mobilen.v3d in registry slot 1, or null when absent.
        CommandHistory.CommandFile getCmd = lockManager.createCommand(6);
        SDKLogger.log(LOG_TAG, "getSignatureVersion start.");
        String ret;
        try {
            ensureRunnable();

            Map<String, String> map = EngineRegistry.getVersionMap(1);
            ret = map.get(RULE_FILE_V3DN);

            SDKLogger.log(LOG_TAG, "getSignatureVersion done, result: " + ret);

        } catch(Throwable tr) {
            SDKLogger.log(LOG_TAG, "getSignatureVersion error. " + tr.toString());
            throw tr;
        } finally {
            lockManager.delete(getCmd);
        }

        return ret;
    }

    /**
     * Distinct bits, so list scan, cancel, send and stop-send are tracked independently; each
     * operation claims its bit with setFlag and releases it with clearFlags.
     */
    private static class ScanStateFlags {
        static final int NONE = 0x00000000;
        static final int SCAN = 0x00000001;
        static final int CANCEL = 0x00000002;
        static final int SEND = 0x00000004;
        static final int STOP_SEND = 0x00000008;
    }

    public static class ScanTypeCodes {
        public static final int CMD_PATH = 1;
        public static final int CMD_PATH2 = 3;
        public static final int CMD_UPLOAD = 3;
    }

    public static class ScanOptionCodes {
        public static final int OPT_NO_DISINFECT = 0;
        public static final int OPT_DISINFECT = 1;
        public static final int OPT_NO_BACKUP = 2;
    }

    /**
     * RequestRunner callback for one scanSingle request: compute runs the engine scan into
     * detected, and onComplete filters the result and delivers it to the callback.
     */
    private static class SingleScanTask implements RequestRunner.Callback {

        ScanTarget target;
        SingleScanCallback callback;
        CommandHistory.CommandFile commandFile;
        /**
         * Filled in place by scanWithContext; replaced by null in onComplete when there is no real
         * detection.
         */
        DetectedItem detected;
        /**
         * Cleared after a successful registerCurrentThread so a second compute run does not
         * register again.
         */
        boolean needsApiUpdate;

        SingleScanTask(ScanTarget target, SingleScanCallback callback,
                       CommandHistory.CommandFile commandFile, boolean needsApiUpdate) {
            this.target = target;
            this.callback = callback;
            this.commandFile = commandFile;
            this.detected = new DetectedItem();
            this.needsApiUpdate = needsApiUpdate;
        }

        /**
         * Negative results go to callback.onError; others are filtered and passed to onComplete
         * with the detection or null.
         */
        @Override
        public void onComplete(int result) {
            SdkCommandLogger manager = new SdkCommandLogger(1, true, 8);
            manager.reset();
            SDKLogger.log(LOG_TAG, "SingleScanRunnable done, result : " + result);
            // Releases the runCmd that scanSingle kept alive after submitting.
            CommandHistory.deleteCommand(commandFile);
            // -100 is delivered to onError but is neither logged to ScanResultLogger nor reported.
            final int FATAL_ERROR = -100;
            /* 단일 스캔 결과를 callback으로 전달한다. */
            if (result < 0) {
                if (result != FATAL_ERROR) {
                    ScanResultLogger.getInstance().logFileScanResult(result, target, null);
                    AHLOHAClient.reportErrorMessage(1, 8, result,
                            target.getScanNameSuffix(20));
                }
                callback.onError(result, target);
            } else {
                // An empty detected path means nothing was found, so the callback receives null.
                if (FileUtils.isEmptyPath(detected.getDetectedPath())) {
                    detected = null;
                }
                // Read again here because the task may finish after the config has changed.
                MmsvManager mmsv = MmsvManager.getInstance();
                // Detections are forwarded only when log activation equals 1.
                boolean isSendTargetExists = mmsv != null && mmsv.getLogActivation() == 1;
                // Without a configured tag the literal "Prevention" is used.
                String tag = mmsv != null ? mmsv.getAggressiveWhiteTag() : null;
                if (tag == null) {
                    tag = "Prevention";
                }

                // For a store-info scan whose detection matches the tag, AdsChecker decides: 0 or
                // 2 drops the detection, 1 or any other non-negative value keeps it, and a
                // negative code only logs and keeps it.
                if (target.isScanStoreInfo() && detected != null && detected.matchesPolicy(tag)) {
                    Context context = AntiVirusEngine.getInstance().getContext();
                    int adsCheckRet = new AdsChecker().check(context, detected.getDetectedId());
                    if (adsCheckRet >= 0) {
                        if (adsCheckRet == 0 || adsCheckRet == 2) {
                            detected = null;
                        }
                    } else {
                        SDKLogger.log(LOG_TAG, "[SYNC] ADS Failed to get proper response, code : " + adsCheckRet);
                    }
                }
                SDKManager sdkManager = SDKManager.getInstance();
                // Forwarded only when the detection is actionable, sending is on and SDKManager
                // exists.
                if (detected != null && detected.isActionable() && isSendTargetExists && sdkManager != null) {
                    sdkManager.reportDetection(target, detected);
                }
                // Logged before the callback so the record exists even if the callback throws.
                ScanResultLogger.getInstance().logFileScanResult(result, target, detected);
                callback.onComplete(result, target, detected);
            }

            manager.setErrorCode(result);
        }

        /**
         * Runs on the worker: creates command 31 in the av command directory, checks INSTANCE and
         * the callback, registers the thread if needed, then scans; the command file is always
         * deleted.
         */
        @Override
        public int compute() {
            // The static createCommand is used with an explicit path, not lockManager.
            CommandHistory.CommandFile scanCmd = CommandHistory.createCommand(
                    31,
                    AntiVirusEngine.buildAvPath(target.getContext()));
            SDKLogger.log(LOG_TAG, "SingleScanRunnable start. ");

            try{
                // callback 할당 확인
                if (INSTANCE == null) {
                    Log.w(LOG_TAG, "AntiVirus cannot be referenced.");
                    SDKLogger.log(LOG_TAG, "SingleScanRunnable error, AntiVirus cannot be referenced.");
                    return -1;
                }
                if (callback == null) {
                    Log.w(LOG_TAG, "SingleScanCallback cannot be referenced.");
                    SDKLogger.log(LOG_TAG, "SingleScanRunnable error, SingleScanCallback cannot be referenced.");
                    return -1;
                }
                // A non-zero registration result is returned as the scan result and skips the
                // scan.
                if (needsApiUpdate) {
                    int result = INSTANCE.registerCurrentThread();
                    if (result != 0) {
                        SDKLogger.log(LOG_TAG, "SingleScanRunnable error, Update for Max API fail.");
                        return result;
                    }
                    needsApiUpdate = false;
                }
                SDKLogger.log(LOG_TAG, "SingleScanRunnable element information: \n" + target.toString());
                // ENGINE_MANAGER is null once clearInstance or a successful unload has run, which
                // gives -17.
                if(ENGINE_MANAGER == null) return -17;

                // detected is filled in place and read by onComplete.
                return ENGINE_MANAGER.scanWithContext(target, detected);
            } finally {
                CommandHistory.deleteCommand(scanCmd);
            }
        }
    }

    public static class ElementKindCodes {
        public static final int NONE = 0;
        public static final int SIGN = 1;
        public static final int ALYAC = 2;
        public static final int _ALL = 256;
    }

    public static class TargetKindCodes {
        public static final int ETC = 0;
        public static final int EXTSDCARD = 1;
    }

    public static class ModeKindCodes {
        public static final int TRIGGER = 0;
        public static final int SEND_PATH = 1;
    }

    public static class ResultCodes {
        public static final int UNDETECTED = -1;
        public static final int DETECTED_AND_BLOCKED = 0;
        public static final int DETECTED_AND_UNBLOCKED = 1;
        public static final int CURED = 2;
    }

    public static class ErrorCodes {
        public static final int UNEXPECTED = -1;
        public static final int CURE_FAIL = 0;
        public static final int CURE_SUCCESS = 1;
        public static final int NO_RESULT = 3;
    }

    public static class CategoryCodes {
        public static final int CATEGORY_ETC = 0;
        public static final int CATEGORY_SDCARD = 1;
        public static final int CATEGORY_APPDIR = 2;
    }

    public static class ConnectionCodes {
        public static final int NO_UPLOAD = 0;
        public static final int SUCCEED = 1;
        public static final int FAIL = 2;
    }

    public static class StatusCodes {
        public static final int CLIENT_STANDBY = 0;
        public static final int CLIENT_RUNNING = 1;
        public static final int CLIENT_PAUSE = 2;
        public static final int CLIENT_STOP = 3;
    }

    public static class TriggerCodes {
        public static final int NONE = 0;
        public static final int FILE_READ_WRITE = 1;
        public static final int APPLICATION_INSTALL = 2;
    }

    public static class PriorityCodes {
        public static final int LIST_SCAN = 0;
        public static final int SINGLE_REAL_TIME_SCAN = 1;
        public static final int SINGLE_CURE_SCAN = 2;
    }

    public static class ScanLevelCodes {
        public static final int NORMAL = 0;
        public static final int USER_SCAN = 1;
        public static final int SCAN_EXPOSED = 2;
        public static final int SCAN_STEALWARE = 3;
        public static final int SCAN_POTENTIAL = 4;
        public static final int SCAN_RECEIVE_BLOCK = 5;
        public static final int SCAN_RECEIVE_QUARANTINE = 6;
        public static final int SCAN_EXECUTE_BLOCK = 7;
        public static final int SCAN_EXECUTE_QUARANTINE = 8;
    }

}
