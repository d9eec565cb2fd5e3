/*
 * Wraps a native detection engine as a process-wide singleton that initialize creates, checks for
 * integrity and loads. Later engine calls reach the library through the static
 * EngineManagerWrapper. Most public entry points first pass ensureInitialized and wrap their work
 * in a CommandHistory record. They report failures through AHLOHAClient and an SdkCommandLogger,
 * and give back numeric result codes. Long-running work runs as CheckTask, PeriodicCheckTask,
 * AuthTokenTask or AppListTask: compute runs on an executor, and onComplete delivers results to
 * the caller's callback and deletes the records it holds. Per-call API levels are stored in
 * apiLevelByType and read back by the tasks. Remote-app detections can be pruned against an
 * ATSCPolicy before the caller sees them.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.atsc.ATSCPolicy;
import com.telsarix.enginesdk.atsc.PolicyCallback;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.remotecheck.AppListCallback;
import com.telsarix.enginesdk.remotecheck.ContextHolder;
import com.telsarix.enginesdk.remotecheck.EngineManagerWrapper;
import com.telsarix.enginesdk.remotecheck.EventDispatcher;
import com.telsarix.enginesdk.remotecheck.EventListener;
import com.telsarix.enginesdk.remotecheck.ItemRecord;
import com.telsarix.enginesdk.remotecheck.ListResultCallback;
import com.telsarix.enginesdk.remotecheck.RequestInfo;
import com.telsarix.enginesdk.remotecheck.ResultCallback;
import com.telsarix.enginesdk.remotecheck.ScanParams;
import com.telsarix.enginesdk.remotecheck.MessageCallback;
import com.telsarix.enginesdk.secureview.SecureViewManager;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootCheckEngine extends EngineBase {
    /**
     * Key under which getSignatureVersion looks up the signature version in the registry's version
     * map; the constructor also lists this file for updateFiles.
     */
    static final String SIGNATURE_FILE_NAME = "rootchecker2.rcd";
    static final String RCN_DIR_NAME = "rcn";
    static final String RC_DIR_NAME = "rc";
    /**
     * Destination name of the engine library: joined to engineDir to form libraryPath, and used as
     * the version-map key in getEngineVersion.
     */
    static final String ENGINE_LIB_FILE_NAME = "librcengine.so";
    static final String ENGINE_LIB_BASE_NAME = "librcengine";
    /**
     * Inclusive rule-id range that filterRemoteApp treats as remote-app detections. For example,
     * ids 91000 and 109999 are filtered, while 90999 and 110000 are returned unchanged.
     */
    static final int REMOTE_RULE_MIN_ID = 91000;
    static final int REMOTE_RULE_MAX_ID = 109999;
    /**
     * Public result and scope codes for callers; the scope bits are tested both against
     * FlagManager features and against a request's detect flags.
     */
    public static final int CHECK_TIMEOUT_SECONDS = 600;
    public static final int RESULT_OK = 0;
    public static final int RESULT_DETECTED = 1;
    public static final int RESULT_PENDING = 2;
    /**
     * SCOPE_ACTIVITY and SCOPE_TOUCH, as features, decide which check flags a request may keep.
     * SCOPE_REMOTE, as a feature, gates the auth-token calls, and as a detect flag it marks
     * requests that want remote-app detection.
     */
    public static final int SCOPE_PROCESS = 0x4;
    public static final int SCOPE_SERVICE = 0x8;
    public static final int SCOPE_ACTIVITY = 0x10;
    public static final int SCOPE_REMOTE = 0x20;
    public static final int SCOPE_TOUCH = 0x40;
    public static final int SCOPE_FILE = 0x80;
    public static final int SCOPE_NETWORK = 0x100;
    public static final int CHECK_MODE_SYNC = 0x5;
    protected static final int FLAG_NEW_TASK = Intent.FLAG_ACTIVITY_NEW_TASK;
    /**
     * STATE_LOADED is read as a feature flag by runAtscCheck and CheckTask.compute to decide
     * whether ATSC policies are consulted at all.
     */
    static final int STATE_LOADED = 0x200;
    static final int STATE_RESERVED = 0x400;
    static final int STATE_CHECKING = 0x800;
    static final int STATE_PATCHED = 0x1000;
    static final int STATE_ERROR = 0x2000;
    public static final int STATE_READY = 0x4000;
    public static final int STATE_STOPPED = 0x8000;
    public static final int STATE_DISABLED = 0x10000;
    static final int LOAD_MODE_NORMAL = 0;
    static final int LOAD_MODE_ALTERNATE = 1;
    static final int LOAD_MODE_SILENT = 2;
    private static final String TAG2 = "G";
    /**
     * TAG2 doubles as the log tag and as the value getDescription returns.
     */
    private static final int CONNECT_TIMEOUT_MS = 20000;
    /**
     * Minimum gap, in milliseconds, between two full runs of a repeating check; runs that come
     * sooner drop the heavier check flags.
     */
    private static final int RECHECK_INTERVAL_MS = 60000;
    /**
     * Singleton published by initialize under the class lock. It is volatile so that the unlocked
     * null check in initialize and reads from task threads see the fully built object.
     * resetInstance clears it, and so does unload when the engine is already idle.
     */
    private static volatile RootCheckEngine instance;
    public static final String DETECT_SELF_DEBUGGER_OPTION = "detect-selfdebugger";
    public static final String DEFAULT_SCOPE_OPTION = "default-scope";
    public static final String DETECT_REMOTE_APP_OPTION = "detect-remoteapp";
    static final String[] EMPTY_STRINGS = new String[0];
    /**
     * Shared handle to the native engine, set in the constructor. resetInstance sets it to null,
     * which is why the tasks test it for null and return -17 instead of calling it.
     */
    private static volatile EngineManagerWrapper engineManager;
    private static FlagManager features = FlagManager.getInstance();
    /**
     * Full path of the engine library, handed to setParam when initEngine loads the engine.
     */
    private final String libraryPath;
    /**
     * At most one repeating check at a time. check stops any previous one through
     * stopCheckInternal before storing the new one, and stopCheckInternal sets this back to null.
     */
    private PeriodicCheckTask periodicTask = null;
    /**
     * Executor for one-time checks; unload shuts it down.
     */
    private AsyncExecutor oneTimeTask = null;
    /**
     * Runner shared by periodic checks and app-list requests; the auth-token calls create their
     * own runner per call.
     */
    private RequestRunner taskExecutor;
    /**
     * API level requested per call family: key 1 for check, key 2 for auth-token generation and
     * verification, key 3 for app lists. A value of -1 means no level was given. The WithLevel
     * variants overwrite the entry before delegating, and the value stays for later calls made
     * without a level.
     */
    private HashMap<Integer, Integer> apiLevelByType;
    private CommandHistory resourceTracker;
    private MmsvManager deviceInfo;
    private TdsManager tamperDetector;
    /**
     * Handshake step: 0 until getClientInitData succeeds, 1 after that, 2 after getVerifyData
     * succeeds. getVerifyResult requires 2 and sets it back to 0 once the engine call returns.
     */
    private int clientState = 0;

    private RootCheckEngine(@NonNull Context context) throws IOException, JSONException, SDKVerify.IntegrityException {
        super(context);
        // The status is set here before the engine files are refreshed, and set again only after
        // every helper below has been built.
        setStatus(65792);

        final String version = EngineManagerWrapper.getVersion();
        // The library's source path includes the wrapper version, so each version has its own
        // folder, and the file is stored as ENGINE_LIB_FILE_NAME. The signature file's entry is
        // mapped to null rather than to a new name.
        final String rcneDir = "telsarix/engine/" + File.separator;
        final HashMap<String, String> fileNames = new HashMap<>();
        fileNames.put(rcneDir + version + File.separator + ENGINE_LIB_BASE_NAME, ENGINE_LIB_FILE_NAME);
        fileNames.put(rcneDir + SIGNATURE_FILE_NAME, null);
        updateFiles(fileNames);

        engineManager = new EngineManagerWrapper(this);
        // libraryPath uses engineDir only after updateFiles has run in the step above.
        libraryPath = engineDir + ENGINE_LIB_FILE_NAME;
        taskExecutor = new RequestRunner();
        oneTimeTask = new AsyncExecutor();
        resourceTracker = new CommandHistory(this);
        deviceInfo = MmsvManager.getInstance();
        tamperDetector = TdsManager.getInstance();
        // All three keys start at -1 so that a call made without a level is treated as having no
        // level.
        apiLevelByType = new HashMap<>();
        apiLevelByType.put(1, -1);
        apiLevelByType.put(2, -1);
        apiLevelByType.put(3, -1);
        setStatus(257);
    }

    /**
     * Sets the SecureView restriction deadline from the policy's device JSON. With no device info
     * the deadline is cleared to 0. It is set to registrationDate plus one hour only when type is
     * 1 and identification matches this device's Android ID. Malformed JSON, a blank id, another
     * type, an id mismatch or a date that fails to parse leave the current setting unchanged. For
     * example, a registration time T gives T + 3,600,000 ms.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private synchronized void applyDevicePolicy(@NonNull ATSCPolicy policy) {
        Context context = instance.getContext();
        String deviceJson = policy.getRcDeviceInfo();
        if (deviceJson == null) {
            SecureViewSettings.setRestrictedUntil(context, 0L);
            return;
        }

        JSONObject device;
        try {
            device = new JSONObject(deviceJson);
        } catch (JSONException e) {
            return;
        }

        // optString with a "" default plus trim means a missing or whitespace-only id ends the
        // method without touching the setting.
        String deviceId = device.optString("identification", "").trim();
        if (deviceId.length() < 1) {
            return;
        }

        try {
            if (device.optInt("type") != 1) {
                return;
            }

            String androidId = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
            // Every "0x" is removed from the stored Android ID before the comparison; a null ID is
            // compared as an empty string.
            if (!FileUtils.isEqual(androidId == null ? "" : androidId.replace("0x", ""), deviceId)) {
                return;
            }

            // The pattern is parsed in the default locale. A missing registrationDate becomes "",
            // which fails to parse; the catch below logs that failure and leaves the deadline
            // unchanged.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .parse(device.optString("registrationDate"));
            // restricted for one hour after the registration date
            SecureViewSettings.setRestrictedUntil(context, date != null ? date.getTime() + 3600000L : 0L);
        } catch (ParseException | SecurityException e) {
            SDKLogger.log(TAG2, "Exception while parsing device policy : " + e.getMessage());
        }
    }

    /**
     * Asks EngineUpdater whether the stored API level is allowed, passing this engine and the
     * calling thread id. It returns -28 when there is no updater or the level is -1. The tasks
     * treat any non-zero result as the error code to return from compute, so the engine is never
     * reached.
     */
    private int dispatchCommand(int apiLevel) {
        EngineUpdater manager = EngineUpdater.getInstance();
        if (manager != null && apiLevel != -1) {
            return manager.checkUpdateAllowed(apiLevel, this, android.os.Process.myTid());
        }
        return -28;
    }

    /**
     * Removes the excepted apps from the ';' separated list of reported apps.
     * Returns 1 if nothing was removed, 0 if nothing is left, 2 if the rest was written to remaining.
     */
    private int removeExceptedApps(String reportedApps, String[] exceptions, StringBuffer remaining) {
        // A HashSet removes duplicate names and does not keep their order, so a rebuilt list may
        // be reordered. For example, "a;b;a" with exception "x" returns 1 and the caller keeps the
        // original, while with exception "b" it writes just "a" and returns 2.
        Set<String> apps = new HashSet<>();
        // split drops trailing empty strings, so "a;" yields just "a"; a string with no ';' is
        // taken as one name.
        if (reportedApps.contains(";")) {
            apps.addAll(Arrays.asList(reportedApps.split(";")));
        } else {
            apps.add(reportedApps);
        }

        int count = 0;
        boolean filtered = false;
        for (String app : exceptions) {
            if (apps.contains(app)) {
                SDKLogger.log(TAG2, "filtered remote app: " + app);
                apps.remove(app);
                filtered = true;
            }
        }

        // Returning 1 when nothing matched lets callers keep the original record object as it is.
        if (!filtered) {
            return 1;
        }

        if (apps.size() == 0) {
            return 0;
        }

        // count puts separators only between names, so the output never starts or ends with ';'.
        for (String app : apps) {
            if (count > 0) {
                remaining.append(";");
            }
            remaining.append(app);
            count++;
        }
        return 2;
    }

    /**
     * Directory paths built from the base directory. The rc path is where CommandHistory records
     * are created, both through getHistoryDir and directly by the static createCommand calls in
     * initialize and the tasks.
     */
    protected static String getRcnPath(@NonNull Context context) {
        return getAhlohaDir(context) + File.separator + RCN_DIR_NAME;
    }

    protected static String getRcPath(@NonNull Context context) {
        return getAhlohaDir(context) + File.separator + RC_DIR_NAME;
    }

    /**
     * Same rc folder name, but placed under the debug-log directory.
     */
    protected static String getRcDataPath(@NonNull Context context) {
        return getDebugLogDir(context) + File.separator + RC_DIR_NAME;
    }

    /**
     * A single shared zero-length array, so callers that need an empty result do not allocate a
     * new one.
     */
    protected static String[] getEmptyStrings() {
        return EMPTY_STRINGS;
    }

    static RootCheckEngine getInstance() {
        return instance;
    }

    /**
     * Double-checked locking builds the singleton once. A CommandHistory record covers the whole
     * start-up and is deleted in finally on every path. If the constructor throws, instance stays
     * null. A failed integrity check calls resetInstance before throwing, so a later initialize
     * starts from scratch. A negative result from initEngine becomes an InstantiationException.
     */
    static void initialize(@NonNull Context context)
            throws IllegalArgumentException, IOException, JSONException, SDKVerify.IntegrityException,
            PatchRequiredException, InstantiationException, IllegalStateException, UnsupportedOperationException {
        if (instance == null) {
            synchronized (RootCheckEngine.class) {
                if (instance == null) {
                    // The record is created through the static createCommand with the rc path,
                    // because no instance, and so no resourceTracker, exists yet.
                    CommandHistory.CommandFile history = CommandHistory.createCommand(0, getRcPath(context));

                    try {
                        instance = new RootCheckEngine(context);

                        if (!new SDKVerify().verifyIntegrity(SDKVerify.TARGET_RC)) {
                            getInstance().resetInstance();
                            throw new SDKVerify.IntegrityException("rcengine/rcd integrity check has failed");
                        }

                        // initEngine returns -300 when setParam fails, having already reset the
                        // instance. A -401 from setParam comes out instead as
                        // PatchRequiredException.
                        int loadResult = instance.initEngine();
                        if (loadResult < 0) {
                            throw new InstantiationException("Failed to load " + RootCheckEngine.class.getSimpleName());
                        }
                    }
                    finally {
                        CommandHistory.deleteCommand(history);
                    }
                }
            }
        }
    }

    /**
     * Stores the process-wide listener in EventDispatcher; nothing here checks whether the engine
     * is initialized.
     */
    public static void setCallback(@NonNull EventListener callback) {
        EventDispatcher.setListener(callback);
    }

    @Override
    public boolean checkAvailable() {
        SdkCommandLogger logger = new SdkCommandLogger(2, false, 20);
        logger.reset();

        CommandHistory.CommandFile history = resourceTracker.createCommand(20);
        SDKLogger.log(TAG2, "isEnginePatchable start.");

        boolean result = false;

        try {
            ensureInitialized();

            result = EngineRegistry.isUpdated(2);
            SDKLogger.log(TAG2, "isEnginePatchable done, " + result);
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "isEnginePatchable error. " + e.toString());
            logger.setException(e);
            logger = null;
            throw e;
        } finally {
            resourceTracker.delete(history);
            if (logger != null) {
                if (result) logger.setErrorCode(-400);
                else logger.setErrorCode(0);
            }
        }

        return result;
    }

    /**
     * Runs a check on the calling thread and fills outputResults directly; initEngine uses it for
     * its start-up check. The interval must be 0. Most failures become return codes rather than
     * exceptions: UnsupportedOperationException gives 0, and any other Exception gives the current
     * ret, which is -1 if ensureInitialized threw. Only Errors are rethrown.
     */
    protected int runSynchronizedCheck(@NonNull RequestInfo request, ArrayList<ItemRecord> outputResults)
            throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        if (request == null) {
            throw new IllegalArgumentException("Invalid " + RequestInfo.class.getSimpleName());
        }

        if (request.getIntervalSeconds() != 0) {
            throw new IllegalArgumentException("Interval must be 0 for synchronized check.");
        }

        CommandHistory.CommandFile history = resourceTracker.createCommand(14);
        SDKLogger.log(TAG2, "synchronized check start.");

        // The fallback code is taken from SignatureRequest.instance and the device's check config
        // before any flag is removed.
        request.setFallbackCode(SignatureRequest.instance, deviceInfo.getCheckConfig());

        // When SCOPE_TOUCH is enabled without SCOPE_ACTIVITY, check flags 1 and 6 are removed;
        // check also removes 8 and 16 in the same case.
        if (!features.isFlagSet(SCOPE_ACTIVITY) && features.isFlagSet(SCOPE_TOUCH)) {
            request.removeFlags(1);
            request.removeFlags(6);
        }

        int ret = -1;
        try {
            ensureInitialized();

            // Only a zero result from checkApiLevel lets the request reach the engine; any other
            // value is returned as the result code.
            ret = checkApiLevel(-1, true);
            if (ret == 0) {
                ret = engineManager.submitRequest(request, outputResults);
            }
        } catch (UnsupportedOperationException e) {
            SDKLogger.log(TAG2, "startCheckSync : " + e.toString());
            AHLOHAClient.reportException(2, 14, e);
            resourceTracker.delete(history);
            return 0;
        } catch (Exception e) {
            SDKLogger.log(TAG2, "check error. " + e.toString());
            AHLOHAClient.reportException(2, 14, e);
            resourceTracker.delete(history);
            return ret;
        } catch (Throwable e) {
            // Codes 0 and -26 are not reported as errors, here or after a normal return below.
            if (ret != 0 && ret != -26) {
                AHLOHAClient.reportError(2, 14, ret);
            }
            resourceTracker.delete(history);
            throw e;
        }

        if (ret != 0 && ret != -26) {
            AHLOHAClient.reportError(2, 14, ret);
        }
        resourceTracker.delete(history);

        return ret;
    }

    /**
     * Public stop. Unlike the internal call made from check, it logs the command through an
     * SdkCommandLogger.
     */
    public void stopCheck() throws IllegalStateException, UnsupportedOperationException {
        stopCheckInternal(true);
    }

    /**
     * fromApi is true only when called from stopCheck; check passes false before it replaces the
     * periodic task. A fresh record is created and handed to onStop, which deletes it. Exceptions
     * are reported and rethrown; when no task is running the method only logs.
     */
    void stopCheckInternal(boolean fromApi) throws IllegalStateException, UnsupportedOperationException {
        SdkCommandLogger logger = null;
        if (fromApi) {
            logger = new SdkCommandLogger(2, false, 10);
            logger.reset();
        }

        try {
            ensureInitialized();

            // periodicTask is set to null right after onStop, so a second stop finds nothing to
            // stop and only logs.
            if (periodicTask != null) {
                CommandHistory.CommandFile history = resourceTracker.createCommand(10);
                SDKLogger.log(TAG2, "send a stop check command.");

                periodicTask.onStop(history);
                periodicTask = null;
            } else {
                SDKLogger.log(TAG2, "Already check stopped.");
            }

            if (fromApi) {
                logger.setErrorCode(0);
            }
        } catch (Throwable e) {
            AHLOHAClient.reportException(2, 10, e);
            if (fromApi) {
                logger.setException(e);
            }
            throw e;
        }
    }

    /**
     * Stores the level under key 2, which generateAuthToken shares, and which stays in place for
     * later calls made without a level.
     */
    public int verifyAuthTokenWithLevel(String tokenData, int apiLevel, MessageCallback callback)
            throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException
    {
        apiLevelByType.put(2, apiLevel);
        return verifyAuthToken(tokenData, callback);
    }

    /**
     * Starts asynchronous verification of tokenData; the outcome arrives through
     * callback.onMessage. It returns 0 once the runner accepted the task (runAsync returned 1), -1
     * when it did not or threw an Exception, and 3 when the tamper detector is unavailable.
     * Without the SCOPE_REMOTE feature it throws before checking any argument.
     */
    public int verifyAuthToken(String tokenData, MessageCallback callback)
            throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        // A fresh RequestRunner per call, unlike check and getAppList, which share taskExecutor.
        RequestRunner runner = new RequestRunner();

        if (!features.isFlagSet(SCOPE_REMOTE)) {
            throw new UnsupportedOperationException("TDS");
        }

        if (tokenData == null || callback == null) {
            throw new IllegalArgumentException("Invalid parameter");
        }

        ensureInitialized();

        Integer apiLevel = apiLevelByType.get(2);
        if (apiLevel == null) {
            apiLevel = -1;
        }
        // patchRequired is computed before the availability test. When it is true, the task calls
        // dispatchCommand inside compute before it touches the engine.
        boolean patchRequired = checkApiLevel(apiLevel.intValue(), false) != 0;
        // Returning 3 here happens before any logger or record is created, so there is nothing to
        // clean up.
        if (!tamperDetector.isAvailable()) {
            return 3;
        }

        SdkCommandLogger logger = new SdkCommandLogger(2, false, 41);
        logger.reset();

        // history1 covers only this call and is deleted before returning. history2 is handed to
        // the task, whose onComplete deletes it, or it is deleted here when the launch failed.
        CommandHistory.CommandFile history1 = resourceTracker.createCommand(45);
        CommandHistory.CommandFile history2 = resourceTracker.createCommandOfType(41, 2);

        SDKLogger.log(TAG2, "start verification of auth token");

        int ret = -1;
        int result;

        try {
            ret = runner.runAsync(null,
                    new AuthTokenTask(getContext(), history2, tokenData, callback, patchRequired, 2),
                    null);

            if (ret == 1) {
                ret = 0;
                SDKLogger.log(TAG2, "verifying...");
                result = 0;
            } else {
                SDKLogger.log(TAG2, "auth token verification failed. ret: " + ret);
                result = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLogger.log(TAG2, "auth token verification error. " + e.toString());
            logger.setException(e);
            AHLOHAClient.reportException(2, history1.type, e);
            // ret becomes 0 only after a successful launch, so history2 is released here unless
            // the task already owns it.
            if (ret != 0) {
                resourceTracker.delete(history2);
            }
            resourceTracker.delete(history1);
            return -1;
        } catch (Throwable e) {
            logger.setException(e);
            AHLOHAClient.reportException(2, history1.type, e);
            if (ret != 0) {
                resourceTracker.delete(history2);
            }
            resourceTracker.delete(history1);
            throw e;
        }

        // A failed launch is reported and history2 released, because no onComplete will run to
        // release it.
        if (result != 0) {
            AHLOHAClient.reportError(2, history1.type, result);
        }

        if (result != 0) {
            resourceTracker.delete(history2);
        }

        resourceTracker.delete(history1);
        logger.setErrorCode(result);
        return result;
    }

    /**
     * Loads the native library and runs a start-up check. An engine that is already initialized
     * returns 0 at once. If setParam fails, the instance is reset and the previous status
     * restored; a -401 then throws PatchRequiredException, and any other failure returns -300. On
     * success, getEngineId must fill the version map and return 0, then a synchronized check with
     * fixed check flags runs. Its result is only logged. Any throwable unloads the engine and
     * restores the status before being rethrown.
     */
    @Override
    protected int initEngine()
            throws PatchRequiredException, IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        int currentStatus = getDefaultCode();

        ArrayList<ItemRecord> statusOutput = new ArrayList<>();
        CommandHistory.CommandFile history = resourceTracker.createCommand(1);
        SDKLogger.log(TAG2, "load start.");
        SdkCommandLogger logger = null;
        int statusToReport;

        try {
            // initialize assigns instance before calling this method, so a null here means the
            // method was reached without initialize.
            if (instance == null) {
                throw new IllegalStateException(
                        RootCheckEngine.class.getSimpleName() + " Context was not initialized.");
            }

            statusToReport = 0;
            if (isInitialized()) {
                SDKLogger.log(TAG2, "already loaded.");
            } else {
                if (!isActive()) {
                    throw new IllegalStateException(RootCheckEngine.class.getSimpleName() + " is not loadable.");
                }

                // The status before loading is kept so that every failure path can restore it with
                // updateFlags.
                currentStatus = getStatus();
                setStatus(66048);

                int loadResult = engineManager.setParam(libraryPath, getContext().getPackageCodePath());
                if (loadResult < 0) {
                    resetInstance();
                    updateFlags(currentStatus);

                    if (loadResult == -401) {
                        throw new PatchRequiredException(
                                RootCheckEngine.class.getSimpleName() + " Engine Patch required.");
                    }
                    statusToReport = -300;
                } else {
                    setStatus(513);

                    // getEngineId refreshes the engine's version map; a negative fillMap code
                    // makes the load fail here.
                    int engineId = getEngineId();
                    if (engineId != 0) {
                        throw new IllegalStateException(
                                RootCheckEngine.class.getSimpleName() + " Engine unloaded or Failed to read version");
                    }

                    logger = new SdkCommandLogger(2, false, 14);
                    logger.reset();

                    RequestInfo request = new RequestInfo.RequestInfoBuilder(getContext())
                            .addCheckFlags(268435472)
                            .setStrict(false)
                            .build();

                    // The check's result does not change statusToReport, so a load that reaches
                    // this point returns 0 whatever the check found.
                    int checkResult = instance.runSynchronizedCheck(request, statusOutput);
                    int ruleId = 0;
                    // Only the first record's rule id is logged; a missing or null record logs 0.
                    if (statusOutput.size() > 0) {
                        ItemRecord record = statusOutput.get(0);
                        if (record != null) {
                            ruleId = record.getRuleId();
                        }
                    }

                    SDKLogger.log(TAG2, "ho..... result check, result: " + checkResult + " ruleID = " + ruleId);
                    logger.setErrorCode(checkResult);
                }

                SDKLogger.log(TAG2, "load done, result: " + statusToReport);
            }
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "load error. " + e.toString());
            if (logger != null) {
                logger.setException(e);
            }

            // Errors from unload are ignored so that the original exception is the one that
            // propagates.
            try {
                unload();
            } catch (Throwable ignored) {
            }
            updateFlags(currentStatus);
            throw e;
        } finally {
            resourceTracker.delete(history);
        }

        return statusToReport;
    }

    /**
     * Fills a sorted map of version entries through fillMap. On success it stores the map in
     * EngineRegistry for engine 2, together with deviceInfo's latest build for type 1, and returns
     * 0. Otherwise it returns fillMap's negative code; exceptions are logged and rethrown.
     */
    @Override
    protected int getEngineId() {
        TreeMap<String, String> map = new TreeMap<>();
        CommandHistory.CommandFile history = resourceTracker.createCommand(21);
        SDKLogger.log(TAG2, "setEngineInfo start.");

        int ret;
        try {
            ensureInitialized();

            ret = engineManager.fillMap(map);
            if (ret < 0) {
                SDKLogger.log(TAG2, "setEngineInfo error, result: " + ret);
            } else {
                ret = 0;
                EngineRegistry.setVersionMap(2, map, deviceInfo.getLatestEngineBuild(1));
                SDKLogger.log(TAG2, "setEngineInfo done.");
            }
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "setEngineInfo error. " + e.toString());
            throw e;
        } finally {
            resourceTracker.delete(history);
        }

        return ret;
    }

    /**
     * Releases the engine and shuts down the one-time executor first. If the engine is idle, only
     * instance is cleared and engineManager is kept. Otherwise getState decides: a negative result
     * restores the previous status and returns -301, and any other result calls resetInstance,
     * which clears both statics. The logger receives the final code, or the exception.
     */
    @Override
    protected int unload() {
        int prevStatus = getDefaultCode();
        int ret = 0;

        SdkCommandLogger logger = new SdkCommandLogger(2, false, 2);
        CommandHistory.CommandFile history = resourceTracker.createCommand(2);
        SDKLogger.log(TAG2, "unload start.");

        int unloadResult = -1;
        try {
            // releaseEngine calls engineManager directly, so this assumes engineManager is still
            // set.
            releaseEngine();
            oneTimeTask.shutdown();

            if (isIdle()) {
                setStatus(1025);
                instance = null;
                SDKLogger.log(TAG2, "already unloaded.");
            } else {
                prevStatus = getStatus();
                setStatus(66560);

                unloadResult = engineManager.getState();
                if (unloadResult < 0) {
                    updateFlags(prevStatus);
                    ret = -301;
                } else {
                    resetInstance();
                    setStatus(1025);
                }

                SDKLogger.log(TAG2, "unload done, result: " + ret);
            }
        } catch (Throwable e) {
            try {
                SDKLogger.log(TAG2, "unload error. " + e.toString());
                logger.setException(e);
                // The logger is set to null after setException so the finally block below does not
                // also write unloadResult over the exception.
                logger = null;
                updateFlags(prevStatus);
                throw e;
            } finally {
                resourceTracker.delete(history);
                if (logger != null) {
                    logger.setErrorCode(unloadResult);
                }
            }
        }

        resourceTracker.delete(history);
        logger.setErrorCode(ret);
        return ret;
    }

    /**
     * Passes straight to engineManager.checkStatus; unload calls it before deciding whether the
     * engine is idle.
     */
    void releaseEngine() {
        engineManager.checkStatus();
    }

    /**
     * Prunes exempted apps from one remote-app detection. Records outside the remote rule range,
     * or with no description, pass through. With a non-empty exception list, removeExceptedApps
     * decides the result: if every app was removed, an empty record with rule 0 is returned; if
     * only some were, a copy holds the rest; if none were, the original is returned. Any exception
     * returns the original record.
     */
    public synchronized ItemRecord filterRemoteApp(@NonNull ATSCPolicy policy,
                                                   @NonNull ItemRecord result) {
        StringBuffer remoteApps = new StringBuffer();
        int ruleId = result.getRuleId();
        String reportedApps = result.getDescription();
        int detect = result.getDetectType();
        int level = result.getLevel();
        String type = result.getExtra();

        if (ruleId < REMOTE_RULE_MIN_ID || ruleId > REMOTE_RULE_MAX_ID
                || reportedApps == null) {
            return result;
        }

        try {
            String[] exception = policy.getRcRemoteExceptions();
            if (exception != null && exception.length != 0) {
                int filterResult = removeExceptedApps(reportedApps, exception, remoteApps);
                if (filterResult == 0) {
                    return new ItemRecord(0, null, 0, 0, null);
                } else if (filterResult == 2) {
                    return new ItemRecord(ruleId, remoteApps.toString(), detect, level, type);
                }
                return result;
            } else {
                // Without exceptions, the device JSON must contain identification, type,
                // remotePackageName and registrationDate. A missing key or a value of the wrong
                // type throws, and the catch returns the record unchanged. A blank id, an empty
                // package list or a blank date also keep the record.
                String deviceJson = policy.getRcDeviceInfo();
                if (deviceJson == null) {
                    return result;
                }
                JSONObject device = new JSONObject(deviceJson);
                String deviceId = ((String) device.get("identification")).trim();
                int idType = (Integer) device.get("type");
                JSONArray ruleApps = (JSONArray) device.get("remotePackageName");
                String deviceDate = ((String) device.get("registrationDate")).trim();
                if (deviceId.length() == 0 || ruleApps.length() == 0 || deviceDate.length() == 0) {
                    return result;
                }
                String[] ruleArray = new String[ruleApps.length()];
                for (int i = 0; i < ruleApps.length(); i++) {
                    ruleArray[i] = ((String) ruleApps.get(i)).trim();
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date parsed = dateFormat.parse(deviceDate);
                if (parsed == null) {
                    return result;
                }
                // More than an hour after registration, the record is kept but its extra becomes
                // "timeout", and this happens before the type is checked. For example, a
                // registration 61 minutes ago gives 3,600,000 − 3,660,000 = −60,000, which is
                // below 0.
                if (parsed.getTime() + 3600000L - System.currentTimeMillis() < 0L) {
                    return new ItemRecord(ruleId, reportedApps, detect, level, "timeout");
                }
                if (idType != 1) {
                    return result;
                }
                String deviceIdValue = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
                if (deviceIdValue == null) {
                    return result;
                }

                // The first two characters of the stored Android ID are dropped before comparing
                // it with identification. An ID shorter than two characters throws, and the catch
                // returns the record unchanged.
                if (!deviceIdValue.substring(2).equals(deviceId)) {
                    return result;
                }
                // On a matching device, the policy's own package list acts as the exception list,
                // with the same three outcomes as above.
                int filterResult = removeExceptedApps(reportedApps, ruleArray, remoteApps);
                if (filterResult == 0) {
                    return new ItemRecord(0, null, 0, 0, null);
                } else if (filterResult == 2) {
                    return new ItemRecord(ruleId, remoteApps.toString(), detect, level, type);
                }
                return result;
            }
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Runs filterRemoteApp on each record and drops every record that comes back with rule id 0,
     * keeping the original order. Records whose extra is "PERMISSION.PACKAGE_USAGE_STATS" are kept
     * without filtering. An input record that already has rule 0 lies outside the remote range,
     * comes back unchanged and is therefore dropped. A new list is returned.
     */
    public synchronized ArrayList<ItemRecord> filterRemoteApps(@NonNull ATSCPolicy policy,
                                                               @NonNull ArrayList<ItemRecord> results) {
        ArrayList<ItemRecord> filteredResults = new ArrayList<>();

        SDKLogger.log(TAG2, "start remote app filtering, policy: " + policy.toString());

        for (int i = 0; i < results.size(); i++) {
            ItemRecord value = results.get(i);

            String type = value.getExtra();
            if (type != null && type.equals("PERMISSION.PACKAGE_USAGE_STATS")) {
                filteredResults.add(value);
                continue;
            }

            ItemRecord filteredValue = filterRemoteApp(policy, value);
            if (filteredValue.getRuleId() != 0) {
                filteredResults.add(filteredValue);
            }
        }

        return filteredResults;
    }

    /**
     * Clears both statics. Tasks that run afterwards see null and return -1 or -17 instead of
     * calling the engine.
     */
    void resetInstance() {
        instance = null;
        engineManager = null;
    }

    @Override
    protected String getName2() {
        return getRcnPath(getContext());
    }

    /**
     * Shares key 2 with verifyAuthTokenWithLevel, so a level set here also applies to later
     * verification calls made without a level.
     */
    public int generateAuthTokenWithLevel(int apiLevel, MessageCallback callback)
            throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        apiLevelByType.put(2, apiLevel);
        return generateAuthToken(callback);
    }

    @Override
    protected String getHistoryDir() {
        return getRcPath(getContext());
    }

    /**
     * Starts asynchronous token generation in mode 1. The engine writes the token into the task's
     * buffer, and callback.onMessage receives it. The gating and return codes are the same as for
     * verifyAuthToken: 0 when launched, -1 when not, 3 when the tamper detector is unavailable.
     */
    public int generateAuthToken(MessageCallback callback)
            throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        RequestRunner runner = new RequestRunner();

        if (!features.isFlagSet(SCOPE_REMOTE)) {
            throw new UnsupportedOperationException("TDS");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Invalid MessageCallback");
        }

        ensureInitialized();

        Integer apiLevel = apiLevelByType.get(2);
        if (apiLevel == null) {
            apiLevel = -1;
        }
        boolean patchRequired = checkApiLevel(apiLevel.intValue(), false) != 0;
        if (!tamperDetector.isAvailable()) {
            return 3;
        }

        SdkCommandLogger logger = new SdkCommandLogger(2, false, 40);
        logger.reset();

        // history1 covers this call and history2 is handed to the task; the cleanup rules match
        // verifyAuthToken.
        CommandHistory.CommandFile history1 = resourceTracker.createCommand(42);
        CommandHistory.CommandFile history2 = resourceTracker.createCommandOfType(40, 2);

        SDKLogger.log(TAG2, "start getting auth token");

        int ret = -1;
        int result;

        try {
            ret = runner.runAsync(null,
                    new AuthTokenTask(getContext(), history2, callback, patchRequired, 1),
                    null);

            if (ret == 1) {
                ret = 0;
                SDKLogger.log(TAG2, "getting...");
                result = 0;
            } else {
                SDKLogger.log(TAG2, "auth token generation failed. ret: " + ret);
                result = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLogger.log(TAG2, "auth token generation error. " + e.toString());
            logger.setException(e);
            AHLOHAClient.reportException(2, history1.type, e);
            if (ret != 0) {
                resourceTracker.delete(history2);
            }
            resourceTracker.delete(history1);
            return -1;
        } catch (Throwable e) {
            logger.setException(e);
            AHLOHAClient.reportException(2, history1.type, e);
            if (ret != 0) {
                resourceTracker.delete(history2);
            }
            resourceTracker.delete(history1);
            throw e;
        }

        if (result != 0) {
            AHLOHAClient.reportError(2, history1.type, result);
        }

        if (result != 0) {
            resourceTracker.delete(history2);
        }

        resourceTracker.delete(history1);
        logger.setErrorCode(result);
        return result;
    }

    /**
     * First handshake step. context_detail must be a non-null, empty buffer, which the engine
     * fills with client context data; a return of 0 moves clientState to 1. Each failure is
     * reported once: exceptions through reportException, and non-zero returns through reportError
     * in finally, with the reported flag preventing both.
     */
    public int getClientInitData(@NonNull StringBuffer context_detail)
            throws IllegalStateException, IllegalArgumentException {
        CommandHistory.CommandFile history = resourceTracker.createCommand(11);
        SDKLogger.log(TAG2, "getClientInitData start.");

        int ret = -1;
        boolean reported = false;
        try {
            ensureInitialized();

            // A buffer that already holds text is rejected, so the caller cannot receive engine
            // output mixed with earlier content.
            if (context_detail == null || context_detail.length() != 0) {
                throw new IllegalArgumentException("Invalid output StringBuffer");
            }

            ContextHolder context = new ContextHolder.ContextHolderBuilder(getContext())
                    .build();
            ret = engineManager.getContextInfo(context, context_detail);
            if (ret == 0) {
                clientState = 1;
            }
            SDKLogger.log(TAG2, "getClientInitData ret: " + ret);
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "getClientInitData error. " + e.toString());
            AHLOHAClient.reportException(2, 11, e);
            reported = true;
            throw e;
        } finally {
            if (!reported && ret != 0) {
                AHLOHAClient.reportError(2, 11, ret);
            }

            resourceTracker.delete(history);
        }

        return ret;
    }

    /**
     * Reads the library's entry from the version map that getEngineId filled while the engine was
     * loading.
     */
    public String getEngineVersion() {
        CommandHistory.CommandFile history = resourceTracker.createCommand(7);
        SDKLogger.log(TAG2, "getEngineVersion start.");

        String ret;

        try {
            ensureInitialized();

            ret = EngineRegistry.getVersionMap(2).get(ENGINE_LIB_FILE_NAME);
            SDKLogger.log(TAG2, "getEngineVersion done, result: " + ret);
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "getEngineVersion error. " + e.toString());
            throw e;
        } finally {
            resourceTracker.delete(history);
        }

        return ret;
    }

    @Override
    public int getMaxApiLevel() {
        CommandHistory.CommandFile history = resourceTracker.createCommand(4);
        SDKLogger.log(TAG2, "getMaxSupportedAPILevel start.");

        int ret;

        try {
            ensureInitialized();

            int version = EngineRegistry.getVersion(2);
            ret = deviceInfo.getMaxSdk(1, version);
            SDKLogger.log(TAG2, "getMaxSupportedAPILevel done, result: " + ret);
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "getMaxSupportedAPILevel error. " + e.toString());
            throw e;
        } finally {
            resourceTracker.delete(history);
        }

        return ret;
    }

    /**
     * Stores the level under key 3, which only the app-list path reads.
     */
    public int getAppListWithLevel(@NonNull ScanParams option, int apiLevel,
                                   @NonNull AppListCallback callback)
            throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        apiLevelByType.put(3, apiLevel);
        return getAppList(option, callback);
    }

    /**
     * Starts an asynchronous app listing; callback.onListResult receives a map from type to
     * package names. It returns 0 when the runner accepted the task and -1 otherwise, or when an
     * Exception was thrown.
     */
    public int getAppList(@NonNull ScanParams option, @NonNull AppListCallback callback)
            throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        if (option == null) {
            throw new IllegalArgumentException("Invalid " + ScanParams.class.getSimpleName());
        }

        if (callback == null) {
            throw new IllegalArgumentException("Invalid " + AppListCallback.class.getSimpleName());
        }

        ensureInitialized();

        Integer apiLevel = apiLevelByType.get(3);
        if (apiLevel == null) {
            apiLevel = -1;
        }
        boolean patchRequired = checkApiLevel(apiLevel.intValue(), false) != 0;

        // Requests with level bit 1 need either the SCOPE_ACTIVITY or the SCOPE_TOUCH feature;
        // with neither, the call throws UnsupportedOperationException.
        if ((option.getLevel() & 1) != 0) {
            if (features.isFlagSet(SCOPE_ACTIVITY) || features.isFlagSet(SCOPE_TOUCH)) { }
            else {
                throw new UnsupportedOperationException("REMOTE");
            }
        }

        // Unlike check and the auth-token calls, this logger is not reset before use.
        SdkCommandLogger logger = new SdkCommandLogger(2, false, 48);
        // history2 goes to the task, which deletes it in onComplete; it is deleted here only when
        // the launch did not succeed.
        CommandHistory.CommandFile history1 = resourceTracker.createCommand(49);
        CommandHistory.CommandFile history2 = resourceTracker.createCommandOfType(48, 2);

        SDKLogger.log(TAG2, "start getting app list");

        int ret = -1;
        int runResult = -1;
        try {
            runResult = taskExecutor.runAsync(null,
                    new AppListTask(option, callback, history2, patchRequired),
                    null);
            if (runResult == 1) {
                runResult = 0;
                ret = 0;
                SDKLogger.log(TAG2, "getting app list ...");
            } else {
                SDKLogger.log(TAG2, "app list extraction failed. ret: " + runResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLogger.log(TAG2, "app list extraction error. " + e.toString());
            logger.setException(e);
            AHLOHAClient.reportException(2, history1.type, e);
            if (runResult != 0) {
                resourceTracker.delete(history2);
            }
            resourceTracker.delete(history1);
            return -1;
        } catch (Throwable e) {
            logger.setException(e);
            AHLOHAClient.reportException(2, history1.type, e);
            if (ret != 0) {
                resourceTracker.delete(history2);
            }
            resourceTracker.delete(history1);
            throw e;
        }

        if (ret != 0) {
            AHLOHAClient.reportError(2, history1.type, ret);
        }

        if (ret != 0) {
            resourceTracker.delete(history2);
        }

        resourceTracker.delete(history1);
        logger.setErrorCode(ret);

        return ret;
    }

    @Override
    public int getMinApi() {
        CommandHistory.CommandFile history = resourceTracker.createCommand(3);
        SDKLogger.log(TAG2, "getMinSupportedAPILevel start.");

        int ret;

        try {
            ensureInitialized();

            int version = EngineRegistry.getVersion(2);
            ret = deviceInfo.getMinSdk(1, version);
            SDKLogger.log(TAG2, "getMinSupportedAPILevel done, api level: " + ret);
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "getMinSupportedAPILevel error. " + e.toString());
            throw e;
        } finally {
            resourceTracker.delete(history);
        }

        return ret;
    }

    @Override
    protected String getDescription() {
        return TAG2;
    }

    /**
     * Asks PolicyCache for the ATSC policy linked to token, passing resourceTracker along. If the
     * STATE_LOADED feature is off, the callback gets -18 at once and -18 is returned; with no
     * cache, -17 is returned. Paths that never reach requestPolicy report -1. From requestPolicy,
     * results other than 1 and -18 are reported with their own code.
     */
    public int runAtscCheck(String token, PolicyCallback callback) {
        CommandHistory.CommandFile history = resourceTracker.createCommand(51);

        int ret;
        boolean requested = false;
        try {
            if (!features.isFlagSet(STATE_LOADED)) {
                if (callback != null) {
                    callback.onResult(-18, null);
                }
                ret = -18;
            } else {
                PolicyCache cache = PolicyCache.getInstance();
                if (cache == null) {
                    ret = -17;
                } else {
                    ret = cache.requestPolicy(token, callback, resourceTracker, true);
                    requested = true;
                }
            }
        } catch (Throwable e) {
            AHLOHAClient.reportError(2, 51, -1);
            resourceTracker.delete(history);
            throw e;
        }

        if (!requested) {
            AHLOHAClient.reportError(2, 51, -1);
        } else if (ret != 1 && ret != -18) {
            AHLOHAClient.reportError(2, 51, ret);
        }

        resourceTracker.delete(history);
        return ret;
    }


    public String getSignatureVersion() {
        CommandHistory.CommandFile history = resourceTracker.createCommand(6);
        SDKLogger.log(TAG2, "getSignatureVersion start.");

        String ret;

        try {
            ensureInitialized();

            ret = EngineRegistry.getVersionMap(2).get(SIGNATURE_FILE_NAME);
            SDKLogger.log(TAG2, "getSignatureVersion done, result: " + ret);
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "getSignatureVersion error. " + e.toString());
            throw e;
        } finally {
            resourceTracker.delete(history);
        }

        return ret;
    }

    /**
     * Second handshake step, and it requires clientState 1. The engine turns the server's init
     * data into verifyData, which must be a non-null, empty buffer. A return of 0 moves
     * clientState to 2; the reporting follows getClientInitData.
     */
    public int getVerifyData(@NonNull String initData, @NonNull StringBuffer verifyData)
            throws IllegalStateException, IllegalArgumentException {
        CommandHistory.CommandFile history = resourceTracker.createCommand(12);
        SDKLogger.log(TAG2, "getVerifyData start.");

        int ret = -1;
        boolean reported = false;
        try {
            ensureInitialized();

            if (initData == null) {
                throw new IllegalArgumentException("Invalid server init data");
            }

            if (verifyData == null || verifyData.length() != 0) {
                throw new IllegalArgumentException("Invalid verifydata StringBuffer");
            }

            if (clientState != 1) {
                throw new IllegalStateException("Client data not initialized");
            }

            ret = engineManager.getEngineInfo(initData, verifyData);
            if (ret == 0) {
                clientState = 2;
            }
            SDKLogger.log(TAG2, "getVerifyData ret: " + ret);
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "getVerifyData error. " + e.toString());
            AHLOHAClient.reportException(2, 12, e);
            reported = true;
            throw e;
        } finally {
            if (!reported && ret != 0) {
                AHLOHAClient.reportError(2, 12, ret);
            }

            resourceTracker.delete(history);
        }

        return ret;
    }

    /**
     * Final handshake step, and it requires clientState 2. The engine stamps the server token into
     * verifyResult. Once the engine call returns, clientState goes back to 0 whatever the code, so
     * a retry must restart with getClientInitData.
     */
    public int getVerifyResult(@NonNull String token, @NonNull StringBuffer verifyResult)
            throws IllegalStateException, IllegalArgumentException {
        CommandHistory.CommandFile history = resourceTracker.createCommand(13);
        SDKLogger.log(TAG2, "getVerifyResult start.");

        int ret = -1;
        boolean reported = false;
        try {
            ensureInitialized();

            if (token == null) {
                throw new IllegalArgumentException("Invalid server token");
            }

            if (verifyResult == null || verifyResult.length() != 0) {
                throw new IllegalArgumentException("Invalid stamped token StringBuffer");
            }

            if (clientState != 2) {
                throw new IllegalStateException("Not verified by Server");
            }

            ret = engineManager.getNamedInfo(token, verifyResult);
            clientState = 0;
            SDKLogger.log(TAG2, "getVerifyResult ret: " + ret);
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "getVerifyResult error. " + e.toString());
            AHLOHAClient.reportException(2, 13, e);
            reported = true;
            throw e;
        } finally {
            if (!reported && ret != 0) {
                AHLOHAClient.reportError(2, 13, ret);
            }

            resourceTracker.delete(history);
        }

        return ret;
    }

    /**
     * Hands a non-null handle to the engine and returns the engine's code unchanged.
     */
    int applyConfig(EngineHandle handle) throws IllegalArgumentException {
        if (handle == null) {
            throw new IllegalArgumentException("Invalid Parameter cannot be null");
        }

        return engineManager.bindHandle(handle);
    }

    /**
     * On API 29 and above, returns 2 when the usage-stats app-op is already allowed; otherwise it
     * opens usage-access settings for this package and returns 0. A null context gives -15. A
     * missing AppOpsManager or package info gives -1. Below API 29 it does nothing and returns 0.
     */
    public int requestUsageStatsPermission(Context context) {
        if (context == null) return -15;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

                if (appOps == null) {
                    return -1;
                }

                // unsafeCheckOpNoThrow exists only from API 29 on, which is why everything here is
                // inside the SDK check.
                int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    return 2;
                } else {
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                try {
                    // If no screen handles the package-specific URI, the same intent is retried
                    // without data. If that also fails, -1 is returned; if it succeeds, the method
                    // falls through to return 0.
                    context.startActivity(intent.setData(null));
                } catch (Throwable th) {
                    return -1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }
        return 0;
    }

    protected int getEngineState() {
        return engineManager.getStateFlag();
    }

    /**
     * Guard for engine calls. It throws IllegalStateException when there is no instance, when
     * loading is disabled, or when the engine is not initialized; the message shows the status in
     * hex.
     */
    private void ensureInitialized() throws IllegalStateException {
        if (instance == null) {
            throw new IllegalStateException(
                    RootCheckEngine.class.getSimpleName() + " was not initialized.");
        }

        if (isLoadDisabled() || !isInitialized()) {
            throw new IllegalStateException(
                    RootCheckEngine.class.getSimpleName() + " Context is not runnable. state: " + Integer.toHexString(getStatus()));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public Map<String, String> getEngineInfo() throws IllegalStateException {
        CommandHistory.CommandFile history = resourceTracker.createCommand(5);

        try {
            ensureInitialized();
            return EngineRegistry.getVersionMap(2);
        } catch (Throwable e) {
            SDKLogger.log(TAG2, "getVersionAll error. " + e.toString());
            throw e;
        } finally {
            resourceTracker.delete(history);
        }
    }

    /**
     * Passes true as 1 and false as 0 to the engine.
     */
    void setFlag(boolean enable) {
        engineManager.applyFlag(enable ? 1 : 0);
    }

    /**
     * Stores the level under key 1, which CheckTask reads when patchRequired is true.
     */
    public int checkWithLevel(@NonNull RequestInfo request, int apiLevel, @NonNull ResultCallback callback)
            throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        apiLevelByType.put(1, apiLevel);
        return check(request, callback);
    }

    /**
     * Starts a one-time check (interval 0) or a repeating one. A strict request needs a
     * ListResultCallback, because results are then delivered as a list. The method returns 0 once
     * the work was scheduled and -1 when scheduling failed or threw an Exception. Feature flags
     * may remove check flags or refuse remote detection before anything is scheduled.
     */
    public int check(@NonNull RequestInfo request, @NonNull ResultCallback callback)
            throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        if (request == null) {
            throw new IllegalArgumentException("Invalid " + RequestInfo.class.getSimpleName());
        }

        if (callback == null) {
            throw new IllegalArgumentException("Invalid " + ResultCallback.class.getSimpleName());
        }

        if (request.isStrict() && !(callback instanceof ListResultCallback)) {
            throw new UnsupportedOperationException("cannot support multi check, RootMultiCheckCallback is needed");
        }

        ensureInitialized();

        Integer apiLevel = apiLevelByType.get(1);
        if (apiLevel == null) {
            apiLevel = -1;
        }
        boolean patchRequired = checkApiLevel(apiLevel.intValue(), false) != 0;

        // Check flag
        if (!features.isFlagSet(SCOPE_ACTIVITY)) {
            // With only SCOPE_TOUCH enabled, check flags 1, 6, 8 and 16 are removed. With neither
            // feature, a request that asks for SCOPE_REMOTE detection is refused.
            if (features.isFlagSet(SCOPE_TOUCH)) {
                request.removeFlags(1);
                request.removeFlags(6);
                request.removeFlags(8);
                request.removeFlags(16);
            } else {
                if ((request.getDetectFlags() & SCOPE_REMOTE) != 0) {
                    throw new UnsupportedOperationException("REMOTE");
                }
            }
        }

        SdkCommandLogger logger = null;
        CommandHistory.CommandFile history1 = null;
        CommandHistory.CommandFile history2 = null;

        // One-time and repeating runs differ only in the logger type and the record types: 8 and
        // 30 for one-time runs, 9 and 33 for repeating ones.
        if (request.getIntervalSeconds() == 0) {
            logger = new SdkCommandLogger(2, false, 8);
            logger.reset();
            history1 = resourceTracker.createCommand(30);
            history2 = resourceTracker.createCommandOfType(8, 2);

            SDKLogger.log(TAG2, "one-time check start.");
        } else {
            logger = new SdkCommandLogger(2, false, 9);
            logger.reset();
            history1 = resourceTracker.createCommand(33);
            history2 = resourceTracker.createCommandOfType(9, 2);

            SDKLogger.log(TAG2, "repeat check start.");
        }

        request.setFallbackCode(SignatureRequest.instance, deviceInfo.getCheckConfig());

        int ret = -1;
        int result;
        try {
            if (request.getIntervalSeconds() == 0) {
                CheckTask check = new CheckTask(request, callback, history2, patchRequired);
                // createResult runs check.compute on the executor's thread. onEvent posts
                // onComplete to the main looper, so the caller's callback always runs on the main
                // thread.
                TimedPayload payload = new TimedPayload(true, false, 0L) {
                    @Override
                    protected int getType() {
                        return 0;
                    }

                    @Override
                    protected void onEvent(TimedPayload.Result data) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                check.onComplete(data.code);
                            }
                        });
                    }

                    @Override
                    protected TimedPayload.Result createResult() {
                        int res = check.compute();
                        return new TimedPayload.Result(res);
                    }
                };
                // The executor's return of 0 or 1 both count as a successful launch below.
                ret = oneTimeTask.execute(payload);
            } else {
                // Any earlier periodic task is stopped first, and its callback receives onCancel,
                // before the new task takes the field.
                stopCheckInternal(false);
                periodicTask = new PeriodicCheckTask(request, callback, history2, patchRequired);
                // Only the first periodic run is started here; each later run is posted from the
                // task's own onComplete.
                ret = taskExecutor.runAsync(null, periodicTask, null);
            }

            if (ret != 1 && ret != 0) {
                SDKLogger.log(TAG2, "checking failed. ret: " + ret);
                result = -1;
            } else {
                ret = 0;
                SDKLogger.log(TAG2, "checking...");
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLogger.log(TAG2, "check error. " + e.toString());
            logger.setException(e);
            // Exception reports include the request's short name, up to 20, so failures can be
            // told apart by request.
            AHLOHAClient.reportExceptionMessage(2, history1.type, e, request.getShortName(20));
            if (ret != 0) {
                resourceTracker.delete(history2);
            }
            resourceTracker.delete(history1);
            return -1;
        } catch (Throwable e) {
            logger.setException(e);
            AHLOHAClient.reportExceptionMessage(2, history1.type, e, request.getShortName(20));
            if (ret != 0) {
                resourceTracker.delete(history2);
            }
            resourceTracker.delete(history1);
            throw e;
        }

        if (result != 0) {
            AHLOHAClient.reportErrorMessage(2, history1.type, result, request.getShortName(20));
        }

        if (result != 0) {
            resourceTracker.delete(history2);
        }

        resourceTracker.delete(history1);
        logger.setErrorCode(result);
        return result;
    }

    public static class OptionFlags {
        public static final int FLAG_NONE = 0;
        public static final int FLAG_ONE = 1;
        public static final int FLAG_FOUR = (1 << 2);
        public static final int FLAG_EIGHT = (1 << 3);
        public static final int FLAG_SIXTEEN = (1 << 4);
        public static final int FLAG_THIRTYTWO = (1 << 5);
        public static final int FLAG_SIXTYFOUR = (1 << 6);
        public static final int FLAG_512 = (1 << 9);
        public static final int FLAG_1024 = (1 << 10);
        public static final int FLAG_2048 = (1 << 11);
        public static final int FLAG_4096 = (1 << 12);
        public static final int FLAG_8192 = (1 << 13);
    }

    public static class ApiFlags {
        public static final int API_LEVEL_ONE = 1;
    }

    public static class TamperFlags {
        public static final int TAMPER_ONE = 1;
        public static final int TAMPER_TWO = 2;
        public static final int TAMPER_FOUR = (1 << 2);
        public static final int TAMPER_EIGHT = (1 << 3);
        public static final int TAMPER_SIXTEEN = (1 << 4);
        public static final int TAMPER_THIRTYTWO = (1 << 5);
    }

    @Retention(RetentionPolicy.SOURCE)

    public @interface RequestFlag {
    }

    public static class DetectionType {
        public static final int DETECT_ROOT = 0x1;

        public static final int DETECT_HOOK = 0x2;

        public static final int DETECT_DEBUG = 0x3;
    }

    private static class CheckState {
        private static final int STATE_IDLE = 0;
        private static final int STATE_RUNNING = 1;
        private static final int DONE = 2;
    }

    private static class ResultType {
        private static final int TYPE_ONE_TIME = 1;
        private static final int TYPE_REPEAT = 2;
    }


    /**
     * Executor callback for one check run. compute prepares the request, applies ATSC policy and
     * remote-app filtering, and fills results. onComplete hands the results to the callback and
     * deletes the records. lockToken is the record that check passes in for one-time runs.
     * lockTokenSecondary is created inside compute, and its presence tells onComplete that compute
     * got that far.
     */
    static class CheckTask implements RequestRunner.Callback {
        RequestInfo request = null;
        ResultCallback callback = null;
        CommandHistory.CommandFile lockToken = null;
        CommandHistory.CommandFile lockTokenSecondary = null;

        /**
         * compute replaces this list on each run, so a repeating task never carries detections
         * from one run into the next.
         */
        ArrayList<ItemRecord> results = new ArrayList<>();

        /**
         * Holds patchRequired. When true, the next compute asks dispatchCommand first and clears
         * the flag on success, so the level check passes at most once per task.
         */
        boolean multiCheck = false;


        /**
         * Time of the last full repeating run; it starts at 0, so the first run is always full.
         */
        private long lastPerformedMs = 0;
        /**
         * Set only by the three-argument constructor, which periodic tasks use; it decides whether
         * flags 8 and 16 are restored on full runs.
         */
        private int scopeFlags = 0;
        SdkCommandLogger timer;

        /**
         * Constructor for periodic tasks: there is no lockToken, the logger type is 9, and the
         * request's detect flags are copied.
         */
        CheckTask(RequestInfo requestInfo, ResultCallback callback, boolean useApiLevel) {
            this(requestInfo, callback, null, useApiLevel);


            this.scopeFlags = requestInfo.getDetectFlags();
            this.timer = new SdkCommandLogger(2, true, 9);
        }

        CheckTask(RequestInfo requestInfo, ResultCallback callback, CommandHistory.CommandFile token,
                  boolean useApiLevel) {
            request = requestInfo;
            this.callback = callback;
            lockToken = token;

            this.timer = new SdkCommandLogger(2, true, 8);
            multiCheck = useApiLevel;
        }

        /**
         * A strict request receives every record through onListResult. Otherwise the caller gets
         * the first record, or an empty rule-0 record when nothing was found. Without a callback,
         * the logger records -101. Records, reporting and logging are handled only when compute
         * created lockTokenSecondary.
         */
        @Override
        public void onComplete(int result) {
            if (callback != null) {
                if (request.isStrict()) {
                    ((ListResultCallback) callback).onListResult(result, request, results);
                } else {
                    if (results.size() == 0) {
                        callback.onResult(result, request, new ItemRecord(0, null, 0, 0, null));
                    } else {
                        callback.onResult(result, request, results.get(0));
                    }
                }
            } else {
                timer.setErrorCode(-101);
            }

            if (lockTokenSecondary == null) {
                return;
            }

            timer.reset();

            // Codes 0 and -26 are not reported, as in runSynchronizedCheck.
            if (result != 0 && result != -26) {
                AHLOHAClient.reportErrorMessage(2, lockTokenSecondary.type, result, request.getShortName(20));
            }

            CommandHistory.deleteCommand(lockTokenSecondary);
            // Setting the field to null after deletion means a second onComplete for the same run
            // returns early.
            lockTokenSecondary = null;

            // Periodic tasks have no lockToken; their record from check is deleted by onStop
            // instead.
            if (lockToken != null) {
                CommandHistory.deleteCommand(lockToken);
            }

            SDKLogger.log(TAG2, CheckTask.class.getSimpleName() + " done, multi check ON/OFF:"
                    + request.isStrict() + ", detection count: " + results.size());

            if (results.size() != 0) {
                for (ItemRecord record : results) {
                    SDKLogger.log(TAG2, "result: " + record.getRuleId()
                            + ", description: " + record.getDescription() + ", extra: " + record.getExtra());
                }
            }
            timer.setErrorCode(result);
        }

        @Override
        public int compute() {
            PolicyCache cache = PolicyCache.getInstance();

            try {
                SDKLogger.log(TAG2, CheckTask.class.getSimpleName() + " start, scope: " + request.getDetectFlags() + ", option: "
                        + request.getCheckFlags() + ", interval: " + request.getIntervalSeconds());

                if (instance == null) {
                    SDKLogger.log(TAG2, CheckTask.class.getSimpleName() + " error, " +
                            RootCheckEngine.class.getSimpleName() + "cannot be referenced.");
                    return -1;
                }

                if (callback == null) {
                    SDKLogger.log(TAG2, CheckTask.class.getSimpleName() + " error, " +
                            ResultCallback.class.getSimpleName() + " can not be null.");
                    return -1;
                }

                int ret = 0;
                ATSCPolicy policy = null;
                boolean filterRemote = false;

                // Policies apply only when the STATE_LOADED feature is set and a cache exists. An
                // unnamed request looks up its own package's policy; a policy that is found sets
                // the priority to its service number and the mode to 2. Remote filtering is turned
                // on for enabled requests with SCOPE_REMOTE even when no policy is cached.
                if (features.isFlagSet(STATE_LOADED) && cache != null) {
                    String name = request.getCheckName();
                    if (name == null) {
                        String pkgName = request.getContext().getPackageName();
                        if (pkgName != null) {
                            policy = cache.getCachedPolicy(pkgName);

                            if (policy != null) {
                                SDKLogger.log(TAG2, "[ATSC-RC] serviceNumber(ex): " + policy.getServiceNumber());
                                request.setPriority(policy.getServiceNumber());
                                request.setMode(2);
                            }
                        }

                        if (request.isEnabled() && (request.getDetectFlags() & SCOPE_REMOTE) != 0) {
                            filterRemote = true;
                        }
                    } else {
                        // A named request uses the policy stored under its name only to set
                        // priority and mode; it never triggers remote filtering.
                        ATSCPolicy mplPolicy = cache.getCachedPolicy(name);
                        if (mplPolicy != null) {
                            SDKLogger.log(TAG2, "[ATSC-RC] serviceNumber(mpl): " + mplPolicy.getServiceNumber());
                            request.setPriority(mplPolicy.getServiceNumber());
                            request.setMode(2);
                        }
                    }
                }

                int id;
                boolean refreshed = false;
                // One-time runs use record type 31 and always prefetch the in-app policy when
                // filtering is on.
                if (request.getIntervalSeconds() == 0) {
                    id = 31;
                    if (filterRemote) {
                        cache.prefetchInAppPolicy();
                        refreshed = true;
                    }
                } else {
                    long now = System.currentTimeMillis();

                    SDKLogger.logVerbose(TAG2, CheckTask.class.getSimpleName() + " now: " +
                            now + ", last performed time: " + lastPerformedMs + ", diff:" +
                            (now - lastPerformedMs));


                    // A repeating run that comes within 60 s of the last full run drops flags 1,
                    // 6, 8 and 16. A later run adds 1 and 6 back, adds 8 and 16 only if the copied
                    // flags had them, and records the time. With a 30 s interval, for example,
                    // full runs fall at about 0, 60 and 120 s, and reduced runs at 30 and 90 s.
                    if ((now - lastPerformedMs) < RECHECK_INTERVAL_MS) {
                        request.removeFlags(1);
                        request.removeFlags(6);
                        request.removeFlags(8);
                        request.removeFlags(16);
                    } else {
                        request.addFlags(1);
                        request.addFlags(6);
                        lastPerformedMs = now;

                        if ((scopeFlags & 8) == 8) {
                            request.addFlags(8);
                        }

                        if ((scopeFlags & 16) == 16) {
                            request.addFlags(16);
                        }

                        if (filterRemote) {
                            cache.prefetchInAppPolicy();
                            refreshed = true;
                        }
                    }
                    // Repeating runs use record type 34, and only their full runs prefetch the
                    // policy.
                    id = 34;
                }

                // The record is created through the static call with the rc path, since this
                // nested class has no resourceTracker of its own.
                lockTokenSecondary = CommandHistory.createCommand(id, getRcPath(request.getContext()));
                results = new ArrayList<>();

                if (multiCheck) {
                    Integer apiLevel = instance.apiLevelByType.get(1);
                    if (apiLevel == null) {
                        apiLevel = -1;
                    }

                    // A non-zero level result ends compute before the engine is called; onComplete
                    // still runs, because lockTokenSecondary now exists.
                    int levelResult = instance.dispatchCommand(apiLevel);
                    if (levelResult != 0) {
                        return levelResult;
                    }

                    multiCheck = false;
                }

                // When SecureViewManager reports a device id of 0 and SCOPE_REMOTE is requested,
                // SCOPE_TOUCH is added to the request; in every other case it is removed.
                if (SecureViewManager.getInstance().getDeviceId(request.getContext()) == 0
                        && (request.getDetectFlags() & SCOPE_REMOTE) != 0) {
                    SDKLogger.logVerbose(TAG2, "Touch event id = 0, Remote scope enabled");
                    request.addFlags(SCOPE_TOUCH);
                } else {
                    SDKLogger.logVerbose(TAG2, "Touch event id = " +
                            SecureViewManager.getInstance().getDeviceId(request.getContext())
                    + ", Remote scope: " + ((request.getDetectFlags() & SCOPE_REMOTE) != 0 ));
                    request.removeFlags(SCOPE_TOUCH);
                }

                // A request with no detect flags left skips the engine, so ret stays 0 and results
                // stay empty.
                if (request.getDetectFlags() == 0) {
                    SDKLogger.log(TAG2, CheckTask.class.getSimpleName() + " scopes: " + 0);
                } else {
                    if (engineManager == null) {
                        return -17;
                    }
                    ret = engineManager.submitRequest(request, results);
                }

                // A prefetched in-app policy, if there is one, filters remote apps and updates the
                // restriction deadline; if none came back, the deadline is cleared. Runs without a
                // prefetch use the cached package policy when filtering is on and that policy
                // exists.
                if (refreshed) {
                    ATSCPolicy latestPolicy = cache.getInAppPolicy();
                    if (latestPolicy != null) {
                        results = instance.filterRemoteApps(latestPolicy, results);
                        instance.applyDevicePolicy(latestPolicy);
                    } else {
                        SecureViewSettings.setRestrictedUntil(instance.getContext(), 0L);
                    }
                } else if (filterRemote && policy != null) {
                    results = instance.filterRemoteApps(policy, results);
                    instance.applyDevicePolicy(policy);
                }

                return ret;
            } catch (Exception e) {
                SDKLogger.log(TAG2, "one-time runnable execute error. " + e.toString());
                return -1;
            }
        }
    }

    /**
     * Repeating check. run submits the task to its RequestRunner. onComplete delivers results and
     * then posts run on the main looper after the interval. onStop stops the rescheduling, posts
     * onCancel and drops references. run, onComplete and onStop are synchronized on the task, so a
     * stop and a reschedule never interleave.
     */
    private static class PeriodicCheckTask extends CheckTask implements Runnable {
        private Handler handler = null;
        private RequestRunner taskExecutor = null;
        private CommandHistory.CommandFile lockToken2;
        private boolean active;

        private PeriodicCheckTask(RequestInfo requestInfo, ResultCallback callback,
                                  CommandHistory.CommandFile token, boolean useApiLevel) {
            super(requestInfo, callback, useApiLevel);
            // The record handed over by check; it lives as long as the task and is deleted by
            // onStop.
            lockToken2 = token;
            handler = new Handler(Looper.getMainLooper());
            taskExecutor = new RequestRunner();
            active = true;
        }

        /**
         * lockToken2 and the given token are deleted even when the task is already inactive. Only
         * the first stop cancels the pending run and notifies the callback.
         */
        synchronized void onStop(CommandHistory.CommandFile token) {
            CommandHistory.deleteCommand(lockToken2);

            if (!active) {
                CommandHistory.deleteCommand(token);
                return;
            }
            active = false;

            // Removes any run posted by onComplete but not yet started.
            handler.removeCallbacks(this);
            CommandHistory.deleteCommand(token);

            final ResultCallback listener = callback;
            if (listener == null) {
                SDKLogger.log(TAG2, PeriodicCheckTask.class.getSimpleName()
                        + " callback cannot be referenced - onStop.");
            } else {
                // onCancel is posted rather than called, so the caller hears of the stop on the
                // main thread, after this lock is released.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel();
                    }
                });
            }

            // release objects
            callback = null;
            // With these fields set to null, a run that is already queued returns at once and
            // onComplete cannot reschedule.
            taskExecutor = null;
            handler = null;
        }

        @Override
        public synchronized void run() {
            if (!active || taskExecutor == null) {
                return;
            }
            taskExecutor.runAsync(null, this, null);
        }

        @Override
        public synchronized void onComplete(int result) {
            // After a stop, callback is null, so super records -101 and nothing reaches the
            // caller; the active check then skips rescheduling.
            super.onComplete(result);

            if (!active || handler == null) {
                return;
            }

            // The interval is given in seconds; 30 becomes 30,000 ms. A product that overflows int
            // to zero or below is not rescheduled.
            int delay = request.getIntervalSeconds() * 1000;   // convert seconds to milliseconds
            if (delay > 0) {
                handler.postDelayed(this, delay);
            }
        }
    }

    /**
     * Asynchronous auth-token work. Mode 1 asks the engine for context detail into output, which
     * is generation. Any other mode passes data to setContextOption, which is verification, and
     * leaves output empty. onComplete reports a failure, deletes both records and passes output to
     * callback.onMessage.
     */
    static class AuthTokenTask implements RequestRunner.Callback {
        CommandHistory.CommandFile lockToken = null;
        CommandHistory.CommandFile lockTokenSecondary;
        StringBuffer output = null;
        Context context;
        SdkCommandLogger timer;
        String data;
        MessageCallback callback;
        /**
         * Holds patchRequired. When true, compute calls dispatchCommand with the key-2 level once
         * and then clears the flag.
         */
        boolean useCache;
        int mode;

        AuthTokenTask(Context context, CommandHistory.CommandFile token, String data, MessageCallback callback,
                      boolean useApiLevel, int mode) {
            lockToken = null;
            this.context = context;
            lockTokenSecondary = token;
            this.data = data;
            this.callback = callback;
            useCache = useApiLevel;
            // The logger type is 41 for verification, matching verifyAuthToken's logger, and 40
            // for the generation constructor below.
            timer = new SdkCommandLogger(2, true, 41);
            this.mode = mode;
        }

        AuthTokenTask(Context context, CommandHistory.CommandFile token, MessageCallback callback,
                      boolean useApiLevel, int mode) {
            data = null;
            lockToken = null;
            useCache = false;
            this.context = context;
            lockTokenSecondary = token;
            this.callback = callback;
            timer = new SdkCommandLogger(2, true, 40);
            useCache = useApiLevel;
            this.mode = mode;
        }

        @Override
        public void onComplete(int i) {
            // lockToken is null when compute returned before creating it (no instance or no
            // callback). In that case nothing is reported, released or delivered.
            CommandHistory.CommandFile token = lockToken;
            if (token == null) {
                return;
            }

            if (i != 0) {
                AHLOHAClient.reportError(2, token.type, i);
            }

            timer.reset();
            CommandHistory.deleteCommand(lockToken);
            lockToken = null;

            CommandHistory.deleteCommand(lockTokenSecondary);
            lockTokenSecondary = null;

            if (callback == null) {
                timer.setErrorCode(-101);
                return;
            }

            SDKLogger.log(TAG2, "AuthRunnable done, ret: " + i);
            callback.onMessage(i, output.toString());
            timer.setErrorCode(i);
        }

        @Override
        public int compute() {
            int ret;
            RootCheckEngine registry = instance;
            if (registry == null) {
                SDKLogger.log(TAG2, "AuthRunnable error, " +
                        RootCheckEngine.class.getSimpleName() + " cannot be referenced.");
                return -1;
            }

            if (callback == null) {
                SDKLogger.log(TAG2, "AuthRunnable error, TamperDectionCallback can not be null.");
                return -1;
            }

            // output is created before any early return below, so onComplete can always read it
            // once lockToken exists.
            output = new StringBuffer();

            ContextHolder holder = new ContextHolder.ContextHolderBuilder(context)
                    .build();
            if (mode == 1) {
                // Generation and verification use different record types, 43 and 46, which are
                // created before the level check so onComplete still runs after a level failure.
                lockToken = CommandHistory.createCommand(43, getRcPath(context));
                if (useCache) {
                    Integer apiLevel = instance.apiLevelByType.get(2);
                    if (apiLevel == null) {
                        apiLevel = -1;
                    }

                    int levelResult = instance.dispatchCommand(apiLevel);
                    if (levelResult != 0) {
                        return levelResult;
                    }

                    useCache = false;
                }
                if (engineManager == null) {
                    return -17;
                }
                ret = engineManager.getContextDetail(holder, output);
            } else {
                lockToken = CommandHistory.createCommand(46, getRcPath(context));
                if (useCache) {
                    Integer apiLevel = instance.apiLevelByType.get(2);
                    if (apiLevel == null) {
                        apiLevel = -1;
                    }

                    int levelResult = instance.dispatchCommand(apiLevel);
                    if (levelResult != 0) {
                        return levelResult;
                    }

                    useCache = false;
                }
                if (engineManager == null) {
                    return -17;
                }
                ret = engineManager.setContextOption(holder, data);
            }

            return ret;
        }
    }

    /**
     * Asynchronous app listing. compute creates a record and asks the engine to fill appsByType
     * from the scan options. onComplete reports a failure, deletes both records and passes the
     * map, with the code, to callback.onListResult.
     */
    static class AppListTask implements RequestRunner.Callback {
        CommandHistory.CommandFile lockToken = null;
        CommandHistory.CommandFile lockTokenSecondary;
        HashMap<Integer, ArrayList<String>> appsByType;
        SdkCommandLogger timer;
        ScanParams request;
        AppListCallback callback;
        /**
         * Holds patchRequired. When true, the key-3 level passes through dispatchCommand once
         * before the engine is asked.
         */
        boolean useCache = false;

        AppListTask(ScanParams option, AppListCallback callback, CommandHistory.CommandFile token,
                    boolean useApiLevel) {
            request = option;
            this.callback = callback;
            lockTokenSecondary = token;
            timer = new SdkCommandLogger(2, true, 48);
            useCache = useApiLevel;
        }

        @Override
        public void onComplete(int errorCode) {
            // A null lockToken means compute stopped before creating its record, so nothing is
            // delivered and the record from getAppList is not deleted here.
            if (lockToken == null) {
                return;
            }

            timer.reset();

            if (errorCode != 0) {
                AHLOHAClient.reportError(2, lockToken.type, errorCode);
            }
            CommandHistory.deleteCommand(lockToken);
            CommandHistory.deleteCommand(lockTokenSecondary);

            if (callback == null) {
                timer.setErrorCode(-101);
                return;
            }

            SDKLogger.log(TAG2, AppListTask.class.getSimpleName() +
                    " done, result: " + errorCode);

            callback.onListResult(errorCode, appsByType);
            timer.setErrorCode(errorCode);
        }

        @Override
        public int compute() {
            SDKLogger.log(TAG2, AppListTask.class.getSimpleName() +
                    " start, app type: " + request.getLevel());

            if (instance == null) {
                SDKLogger.log(TAG2, AppListTask.class.getSimpleName() +
                        " error, " + RootCheckEngine.class.getSimpleName() +
                        " cannot be referenced.");
                return -1;
            }

            if (callback == null) {
                SDKLogger.log(TAG2, AppListTask.class.getSimpleName() +
                        " error, " + AppListCallback.class.getSimpleName() +
                        " cannot be null.");
                return -1;
            }

            lockToken = CommandHistory.createCommand(50, getRcPath(request.getContext()));
            // The map is created for each run; on a level or engine failure the callback receives
            // it partly filled or empty.
            appsByType = new HashMap<>();

            if (useCache) {
                Integer apiLevel = instance.apiLevelByType.get(3);
                if (apiLevel == null) {
                    apiLevel = -1;
                }

                int ret = instance.dispatchCommand(apiLevel);
                if (ret != 0) {
                    return ret;
                }

                useCache = false;
            }

            if (engineManager == null) {
                return -17;
            }
            // The engine's return code becomes compute's result, and onComplete hands it to the
            // callback.
            return engineManager.submitOptions(request, appsByType);
        }
    }

    public static class CheckOption {
        public static final int OPTION_BASIC = 0x1; // 1
        protected static final int OPTION_PROTECTED = (1 << 1); // 2
        protected static final int OPTION_ENHANCED = (1 << 2); // 4
        public static final int OPTION_STRICT = (OPTION_PROTECTED | OPTION_ENHANCED); // 6
        public static final int OPTION_EXTENDED = (1 << 3); // 8

        public static final int OPTION_ADVANCED = (1 << 4); // 0x10

        public static final int OPTION_FULL = (1 << 5); // 0x20
        public static final int OPTION_EXPERIMENTAL = (1 << 6); // 0x40

        public static final int OPTION_ALL = (OPTION_BASIC | OPTION_PROTECTED | OPTION_ENHANCED); // 7
    }
}
