/*
 * Runs device-wide and single-file malware scans through an engine SDK and turns their results
 * into cards, local logs, notifications, server reports and listener callbacks. startScanType
 * either starts the list scan at once (type 2) or first runs an update through SmartUpdateManager.
 * For types 3, 8, 12, 13 and 14, the update's onFinish passes through a device step that fills
 * scanFlags, and then calls startScan. The engine answers through onProgress, onComplete,
 * onStopped and onError: the first two of the terminal callbacks reconcile cards in
 * applyScanResults, and all three report through reportScanInfo and then start the next queued
 * remote request. Run state lives in fields of the single instance (scanning, currentScanType,
 * step, pendingState, cancelPending, scanFlags), and every callback reads and writes them, so the
 * order of their updates matters.
 */
package com.telsarix.v3esandroid.antivirus;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telsarix.enginesdk.AntiVirusEngine;
import com.telsarix.enginesdk.EngineBase;
import com.telsarix.enginesdk.ResultCallback;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.SDKVerify;
import com.telsarix.enginesdk.SignatureRequest;
import com.telsarix.enginesdk.av.DetectedItem;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ScanRequest;
import com.telsarix.enginesdk.av.ScanTarget;
import com.telsarix.enginesdk.av.SingleScanCallback;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.apiserver.AVApiHelper;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.apiserver.antivirus.array.logs;
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData;
import com.telsarix.v3esandroid.apiserver.auth.array.deviceVulnerability;
import com.telsarix.v3esandroid.apiserver.remote.RCReqData;
import com.telsarix.v3esandroid.apiserver.remote.array.log;
import com.telsarix.v3esandroid.antivirus.scanlog.LogWriter;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.notimgr.NotificationHelper2;
import com.telsarix.v3esandroid.odm.OdmProvider;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateManager;
import com.telsarix.v3esandroid.utils.application.AppInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.entity.CardEntity;
import app.entity.ScanLogEntity;
import remoteconfig.RemoteConfigHandler;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 앱의 스캔 전체 플로우를 관장하는 클래스.
 * 상태 구분 등등
 */
public class AntiVirusScanner implements SmartUpdateManager.UpdateListener, ListScanCallback {
    /**
     * Returned by startScanType when the requested type matches none of its cases.
     */
    public static final int NONE = 0;
    /**
     * Action extra on the launcher PendingIntent that is sent when a list scan of type 3, 8 or 14
     * ends with findings, and when a local single scan finds a threat.
     */
    public static final String SCAN_FIND_ACTION = "scan_find";
    /**
     * Category given to every threat entry in buildLogs and reportSingleInfo; CATEGORY_LOG marks
     * the entries that stand for scanFlags bits.
     */
    public static final int CATEGORY_PUA = 1;
    public static final int CATEGORY_LOG = 3;

    /**
     * One log type per scanFlags bit in buildLogs: bit 1 gives 300, bit 2 gives 301, bit 4 gives
     * 302 and bit 8 gives 303.
     */
    private static final int LOG_TYPE_300 = 300;
    private static final int LOG_TYPE_301 = 301;
    private static final int LOG_TYPE_302 = 302;
    private static final int LOG_TYPE_303 = 303;
    /**
     * The cap counts only threat entries; up to four flag entries are appended afterwards, so a
     * report can hold 1004 entries.
     */
    private static final int MAX_LOG_COUNT = 1000;   // 악성코드 탐지 로그 최대 개수
    /**
     * Masks for bits 1 and 2 of scanFlags; bits 4 and 8 are written as literals at each use. Being
     * long, they widen the int scanFlags in each & test, which does not change the result.
     */
    private static final long FLAG_BIT_ONE = 1L;
    private static final long FLAG_BIT_TWO = 2L;
    /**
     * Set once by getInstance and never cleared, so the application context it holds lives for the
     * whole process.
     */
    private static AntiVirusScanner instance = null;
    private static final int MAX_SCAN_RESULTS = 1000;
    /**
     * Listeners are held weakly; entries whose listener was collected stay in the list, and every
     * loop skips them through its null check.
     */
    private ArrayList<WeakReference<ScanListener>> listeners =
            new ArrayList<WeakReference<ScanListener>>();
    private Context context;
    private SettingsStore settings;
    private NotificationHelper2 notifier;
    /**
     * Filled from the engine's getSignatureVersion before each scan and stored with every saved
     * log and scan result; patternVersion gets getEngineVersion and is read only by
     * describeResult.
     */
    private String engineVersion;
    private String patternVersion;
    /**
     * Counters from the last onProgress or final engine callback; failScan and onError pass on
     * whatever values progress or an earlier run left here.
     */
    private int completedCount;
    private int totalCount;
    /**
     * True from a start method until onComplete, onStopped, onError, failScan or a cancel clears
     * it. While it is set, startPrimaryScan does nothing, the update and device scans keep or
     * cancel the running one, and requestRemoteScan queues instead.
     */
    private boolean scanning = false;
    /**
     * Set in startScan: 2 for the detail scan of "/" and 1 otherwise. applyScanResults uses it to
     * choose which existing cards to compare against the results.
     */
    private int scanMode = 1;
    /**
     * -1 while a run may proceed, 0 after a cancel or stop, 1 once the run has finished.
     * onFinish and applyScanResults read it.
     */
    private int pendingState = -1;
    /**
     * Type of the running scan, and -1 once a run ends; getStatus exposes it. startSingleScan also
     * sets bit 2 in it while a single scan runs. Counting and notice logic throughout compares it
     * with 2, 3, 8, 12, 13, 14 and 15.
     */
    private int currentScanType;
    /**
     * Phase of the current run. cancelScan chooses how to stop by it, and startScanType puts it
     * back to STEP_READY before dispatching.
     */
    private ScanStep step = ScanStep.STEP_READY;
    /**
     * Error code of the last finished update, read by countRootFlags for type 12 runs.
     */
    private int lastErrorCode = 0;
    /**
     * Bit mask of device findings using bits 1, 2, 4 and 8. onFinish zeroes it before the device
     * step, and reports, log events, notices and counts all read the same bits.
     */
    private int scanFlags = 0;
    /**
     * Set by cancelScan and cleared when a run ends or a start method restarts. While it is set,
     * onFinish does not start the engine scan and onError does not ignore code -100.
     */
    private boolean cancelPending = false;
    /**
     * True for runs started as type 13 or through startDeviceScan; onComplete and cancelScan clear
     * it, and the persistent notification is refreshed on each change.
     */
    private boolean remoteScanning = false;
    /**
     * True only while restoreSdk runs; getSdkManager throws while it is set, and getEngine turns
     * that into a null engine.
     */
    private boolean sdkRestoring = false;
    /**
     * Sequence of the remote request the current run serves, 0 when none; reportScanInfo sends one
     * result for it and resets it to 0.
     */
    private long controlSeq = 0;
    /**
     * FIFO of remote requests that arrived while a scan was running; each terminal engine callback
     * starts at most one of them through processNextControl.
     */
    private List<Long> pendingControlSeqs = new ArrayList<Long>();
    /**
     * Start of the current run in milliseconds, set just before the engine call; reports use now
     * minus this value as the scan duration.
     */
    private long scanStartTime;
    private static final int ONE = 1;
    private static final int TWO = 2;

    private static final int MINUS_ONE = -1;
    private static final int ZERO = 0;
    private static final int UNIT = 1;

    /**
     * Phases in the order a full run moves through them; cancelScan treats STEP_SCAN and
     * STEP_UPDATE specially and stops every other phase at once.
     */
    private enum ScanStep {
        STEP_READY,
        STEP_UPDATE,
        STEP_DEVICE,
        STEP_PRIVACY,
        STEP_SCAN,
        STEP_FINISH
    }

    /**
     * Private, so the single instance comes only from getInstance; the settings store and notifier
     * made here serve every later call.
     */
    private AntiVirusScanner(Context context) {
        this.context = context;
        this.settings = new SettingsStore(context);
        this.notifier = new NotificationHelper2(context);
    }

    /**
     * Builds the log list for reportScanInfo: one CATEGORY_PUA entry per reported threat, then one
     * CATEGORY_LOG entry for each scanFlags bit that is set. With a null result only the flag
     * entries are built; for example, scanFlags 5 and no result gives two entries, of types 300
     * and 302.
     */
    private ArrayList<logs> buildLogs(ListScanResult scanResult) {
        ArrayList<logs> detectedThreatLogs = new ArrayList<logs>();
        if (null != scanResult) {
            // Type, state and app name come from the same helpers reportSingleInfo uses, so a
            // threat is described alike in both report paths.
            for (DetectedItem item : scanResult.getThreats()) {
                if (detectedThreatLogs.size() >= MAX_LOG_COUNT) {
                    break;
                }
                logs detectedThreatLog = new logs();
                detectedThreatLog.setPackageName(item.getPackageName());
                detectedThreatLog.setCategory(CATEGORY_PUA);
                detectedThreatLog.setType(resolveThreatType(item));
                detectedThreatLog.setResult(item.getMalwareName());
                detectedThreatLog.setKind(item.getKind());
                detectedThreatLog.setState(resolveState(item));
                detectedThreatLog.setPath(item.getPath());
                detectedThreatLog.setAppName(resolveAppName(item));
                detectedThreatLogs.add(detectedThreatLog);
            }
        }

        // Flag entries carry empty path, package and result strings and leave kind, state and app
        // name unset.
        if ((this.scanFlags & FLAG_BIT_ONE) > 0) {
            logs logItem = new logs();
            logItem.setCategory(CATEGORY_LOG);
            logItem.setType(LOG_TYPE_300);
            logItem.setPath("");
            logItem.setPackageName("");
            logItem.setResult("");
            detectedThreatLogs.add(logItem);
        }

        if ((this.scanFlags & FLAG_BIT_TWO) > 0) {
            logs logItem = new logs();
            logItem.setCategory(CATEGORY_LOG);
            logItem.setType(LOG_TYPE_301);
            logItem.setPath("");
            logItem.setPackageName("");
            logItem.setResult("");
            detectedThreatLogs.add(logItem);
        }

        if ((this.scanFlags & 4) > 0) {
            logs logItem = new logs();
            logItem.setCategory(CATEGORY_LOG);
            logItem.setType(LOG_TYPE_302);
            logItem.setPath("");
            logItem.setPackageName("");
            logItem.setResult("");
            detectedThreatLogs.add(logItem);
        }

        if ((this.scanFlags & 8) > 0) {
            logs logItem = new logs();
            logItem.setCategory(CATEGORY_LOG);
            logItem.setType(LOG_TYPE_303);
            logItem.setPath("");
            logItem.setPackageName("");
            logItem.setResult("");
            detectedThreatLogs.add(logItem);
        }
        return detectedThreatLogs;
    }

    /**
     * Asks the package manager which activities can open an APK and returns the package of the
     * first one flagged as a system app. Returns null when the manager is missing, nothing
     * matches, none is a system app, or a lookup throws.
     */
    private String findDefaultInstaller() {
        PackageManager pManager = this.context.getPackageManager();

        if (null == pManager) {
            FirebaseCrashlytics.getInstance().log("getAndroidInstaller, getPackageManager() retrun null");
            return null;
        }

        Intent iIntent = new Intent();
        iIntent.setAction(Intent.ACTION_VIEW);
        // The file Uri and the package-archive MIME type only shape the query;
        // queryIntentActivities matches them against intent filters.
        iIntent.setDataAndType(Uri.fromFile(new File("storage/test.apk")),
                "application/vnd.android.package-archive");

        List<ResolveInfo> pList = pManager.queryIntentActivities(iIntent, 0);
        if (null != pList && pList.size() > 0) {
            try {
                for (Iterator<ResolveInfo> iterator = pList.iterator(); iterator.hasNext(); ) {
                    ResolveInfo tResolveInfo = (ResolveInfo) iterator.next();
                    String packageName = tResolveInfo.activityInfo.applicationInfo.packageName;
                    // A lookup failure for any candidate ends the whole loop through the catch
                    // below, so later candidates are not checked.
                    if ((pManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).flags
                            & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        return packageName;
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return null;
    }

    /**
     * Picks the name shown for a threat: the app label when a package is known, otherwise the last
     * path segment of the file. Every missing case, including a label that comes back null or as
     * the text "null", yields a single space rather than null.
     */
    private String resolveAppName(DetectedItem info) {
        if (null == info) {
            return " ";
        }
        String sValue;
        // A package name equal to the text "null" is treated like a missing one and falls through
        // to the path.
        if (null != info.getPackageName() && !"null".equals(info.getPackageName())) {
            sValue = AppInfo.getAppName(context, info.getPackageName());
        } else if (null != info.getPath()) {
            File file = new File(info.getPath());

            sValue = file.getName();
        } else {
            return " ";
        }
        if (null == sValue || "null".equals(sValue)) {
            return " ";
        }
        return sValue;
    }

    /**
     * The first call creates the instance from the application context; later calls ignore their
     * argument, so passing an activity never ties it to the singleton.
     */
    public static AntiVirusScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (AntiVirusScanner.class) {
                if (instance == null) {
                    instance = new AntiVirusScanner(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the text after the last slash. String.split drops trailing empty pieces, so
     * "/sdcard/a.apk" gives "a.apk" and "dir/sub/" gives "sub".
     */
    private String extractFileName(String filePath) {
        if (null == filePath) {
            return null;
        }
        String[] split = filePath.split("/");
        return split[split.length - 1];
    }

    /**
     * Returns the SDK manager, initializing the SDK on demand when getInstance reports it is not
     * yet set up. Returns null if that initialization fails, and throws IllegalStateException
     * while restoreSdk is running.
     */
    private SDKManager getSdkManager() {
        if (sdkRestoring) {
            throw new IllegalStateException("SDK is in the restoring process so not able to return AntiVirus");
        }
        SDKManager sdkManager;

        try {
            sdkManager = SDKManager.getInstance();
        } catch (IllegalStateException e) {
            if (initSdk() == MINUS_ONE) {
                return null;
            }
            sdkManager = SDKManager.getInstance();
        }
        return sdkManager;
    }

    /**
     * Card type for a threat. An installed package (scan type 1 with a package) gives 103 for a
     * system app, 101 when the package owns an active device admin, and 100 otherwise. Anything
     * else is judged by its file: writable gives 100, read-only gives 102.
     */
    private int resolveThreatType(DetectedItem info) {
        int i;
        if (info.getScanType() == 1 && info.getPackageName() != null) {
            if (isSystemApp(info.getPackageName())) {
                i = 103;
            } else {
                ComponentName adminComp = findAdminComponent(info.getPackageName());
                i = (adminComp != null) ? 101 : 100;
            }
        } else {
            boolean writable = new File(info.getPath()).canWrite();
            i = (writable) ? 100 : 102;
        }
        return i;
    }

    /**
     * Text for the error record in onError, in the form "code , patternVersion , request", e.g.
     * "-2 , " followed by the version and the request's toString.
     */
    private String describeResult(int resultCode, ScanRequest params) {
        String sResult = resultCode + " , ";
        sResult += patternVersion + " , ";
        sResult += params.toString();
        return sResult;
    }

    /**
     * State for a threat, using the same split as resolveThreatType: an installed system app gives
     * 104 and any other installed app 102; a file gives 100 when writable and 104 otherwise.
     */
    private int resolveState(DetectedItem info) {
        int state;
        if (info.getScanType() == 1 && info.getPackageName() != null) {
            boolean systemApp = isSystemApp(info.getPackageName());
            state = (systemApp) ? 104 : 102;
        } else {
            boolean writable = new File(info.getPath()).canWrite();
            state = (writable) ? 100 : 104;
        }
        return state;
    }

    /**
     * Number of device findings: one per set bit among 1, 2, 4 and 8 of scanFlags, plus one for a
     * type 12 run whose last update ended with a code other than 1 or -6. For example, scanFlags 6
     * in a type 12 run after update code 0 gives 3.
     */
    private int countRootFlags() {
        int num = 0;
        // A zero or negative mask skips the bit tests entirely.
        if (scanFlags > 0) {
            if ((scanFlags & FLAG_BIT_TWO) > 0) {
                num++;
            }
            if ((scanFlags & 4) > 0) {
                num++;
            }
            if ((scanFlags & FLAG_BIT_ONE) > 0) {
                num++;
            }
            if ((scanFlags & 8) > 0) {
                num++;
            }
        }
        if (currentScanType == 12 &&
                lastErrorCode != 1 &&
                lastErrorCode != -6) {
            num++;
        }
        return num;
    }

    /**
     * Same bit count as countRootFlags without the update-code extra. Reports send it as the
     * vulnerable count, so scanFlags 9 gives 2.
     */
    private int countScanFlags() {
        int flagsCount = 0;
        if (this.scanFlags > 0) {
            if ((this.scanFlags & FLAG_BIT_TWO) > 0) {
                flagsCount++;
            }
            if ((this.scanFlags & 4) > 0) {
                flagsCount++;
            }
            if ((this.scanFlags & FLAG_BIT_ONE) > 0) {
                flagsCount++;
            }
            if ((this.scanFlags & 8) > 0) {
                flagsCount++;
            }
        }
        return flagsCount;
    }

    /**
     * Ends a run that never reached the engine callbacks: a missing engine, a non-zero start
     * response or an exception in startScan. Listeners get onScanFinished with stopped true and
     * zero detections, then onScanStopped. The server gets a zero-count report whose logs hold
     * only flag entries. It does not take the next queued remote request.
     */
    private void failScan(String reason) {
        this.scanning = false;
        this.notifier.showRequestNotice(ZERO, false, false);
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l)
                l.onScanFinished(true, this.completedCount, this.totalCount, ZERO);
        }
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l)
                l.onScanStopped();
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(reason));
        // A null result makes buildLogs emit only the scanFlags entries.
        reportScanInfo(ZERO, ZERO, ZERO,
                null);
        this.currentScanType = MINUS_ONE;
        this.step = ScanStep.STEP_FINISH;
        this.cancelPending = false;
    }

    /**
     * Sends the scan summary to the server and, for a remote request, a second result message.
     * Nothing is sent unless all four stored ids are non-empty. They are parsed with Long.valueOf,
     * which throws NumberFormatException on non-numeric text.
     */
    private void reportScanInfo(int infectCount, int vulnercount, int totalCount,
                                ListScanResult listScanResult) {
        SettingsStore settingsStore = new SettingsStore(context);
        String sCustSeq = settingsStore.getString("preference_cust_seq", null);
        String sDeviceSeq = settingsStore.getString("preference_device_seq",
                null);
        String sClientSeq = settingsStore.getString("preference_client_seq", null);
        String sInstallKey = settingsStore.getString("preference_install_key", null);

        if (!TextUtils.isEmpty(sCustSeq) &&
                !TextUtils.isEmpty(sDeviceSeq) &&
                !TextUtils.isEmpty(sInstallKey) &&
                !TextUtils.isEmpty(sClientSeq)) {
            long currentTime = System.currentTimeMillis();
            InfoReqData requestData = new InfoReqData();
            requestData.setCustSeq(Long.valueOf(sCustSeq));
            requestData.setDeviceSeq(Long.valueOf(sDeviceSeq));
            requestData.setDeviceName(DeviceInfo.getDeviceName());
            requestData.setModelName(DeviceInfo.getModel());
            requestData.setInstallKey(sInstallKey);
            requestData.setClientSeq(Long.valueOf(sClientSeq));
            // Server scan type by run type: 2 gives 4, 12 and 13 give 5, 8 and 14 give 3, 3 gives
            // 2, and every other type, such as 15 or -1, stays 1.
            int nScanType = 1;
            switch (this.currentScanType) {
                case 2:
                    nScanType = 4;
                    break;
                case 12:
                case 13:
                    nScanType = 5;
                    break;
                case 14:
                    nScanType = 3;
                    break;
                case 8:
                    nScanType = 3;
                    break;
                case 3:
                    nScanType = 2;
                    break;
            }
            requestData.setScanDuration(currentTime - this.scanStartTime);
            requestData.setScanCount(totalCount);
            requestData.setScanDate(currentTime);
            requestData.setScanType(Integer.toString(nScanType));
            requestData.setInfectCount(infectCount);
            requestData.setVulnerableCount(vulnercount);
            requestData.setCureCount(0);
            requestData.setLogs(this.buildLogs(listScanResult));
            deviceVulnerability vulnerability = new deviceVulnerability();
            // Rooting is reported from bit 2 of scanFlags alone.
            if ((this.scanFlags & FLAG_BIT_TWO) > 0) {
                vulnerability.setRootingYn("Y");
            } else {
                vulnerability.setRootingYn("N");
            }
            requestData.setDeviceVulnerability(vulnerability);
            new AVApiHelper(this.context).
                    requestAsyncInfo(4, requestData, null);
            // Only a run started by requestRemoteScan has controlSeq set. Its result is 1 when any
            // infection or device finding was counted; for example, 0 infections with scanFlags 2
            // gives 1. Clearing controlSeq afterwards ties the message to a single run.
            if (controlSeq > 0) {
                boolean result = (infectCount + vulnercount) > 0;
                int value = result ? 1 : 0;
                RCReqData controlData = new RCReqData();
                controlData.setControlSeq(this.controlSeq);
                controlData.setResult(value);
                controlData.setEngineVersion(DeviceInfo.getEngineVersion(context));
                log scanLog = new log();
                scanLog.setScanDate(currentTime);
                scanLog.setScanDuration(currentTime - this.scanStartTime);
                scanLog.setScanCount(totalCount);
                scanLog.setScanType(Integer.toString(nScanType));
                scanLog.setInfectCount(infectCount);
                scanLog.setVulnerableCount(vulnercount);
                scanLog.setCureCount(0);
                controlData.setLog(scanLog);
                new RemoteApiHelper(context).simpleAsyncSend(controlData);
                this.controlSeq = 0;
            }
        }
    }

    /**
     * Reports one threat found by a single scan as its own server record, with scan type "4", one
     * item scanned and one infection. Sending needs the same four stored ids as reportScanInfo.
     */
    private void reportSingleInfo(DetectedItem malwareInfo) {
        SettingsStore settingsStore = new SettingsStore(context);
        String sCustSeq = settingsStore.getString("preference_cust_seq", null);
        String sDeviceSeq = settingsStore.getString("preference_device_seq",
                null);
        String sInstallKey = settingsStore.getString("preference_install_key", null);
        String sClientSeq = settingsStore.getString("preference_client_seq", null);
        if (!TextUtils.isEmpty(sCustSeq)
                && !TextUtils.isEmpty(sDeviceSeq)
                && !TextUtils.isEmpty(sInstallKey)
                && !TextUtils.isEmpty(sClientSeq)) {
            long currentTime = System.currentTimeMillis();
            InfoReqData requestData = new InfoReqData();
            requestData.setCustSeq(Long.valueOf(sCustSeq));
            requestData.setDeviceSeq(Long.valueOf(sDeviceSeq));
            requestData.setDeviceName(DeviceInfo.getDeviceName());
            requestData.setModelName(DeviceInfo.getModel());
            requestData.setInstallKey(sInstallKey);
            requestData.setClientSeq(Long.valueOf(sClientSeq));
            // Duration is measured from scanStartTime, which startSingleScan set just before the
            // engine call.
            requestData.setScanDuration(currentTime - this.scanStartTime);
            requestData.setScanCount(1);
            requestData.setScanDate(currentTime);
            requestData.setScanType("4");
            requestData.setInfectCount(1);
            requestData.setVulnerableCount(0);
            requestData.setCureCount(0);
            deviceVulnerability vulnerability = new deviceVulnerability();
            // Rooting here comes from whether any card of type 110 exists, not from scanFlags.
            List<CardEntity> cardList = CardManager.loadCardsByType(110);
            if (cardList.size() > 0) {
                vulnerability.setRootingYn("Y");
            } else {
                vulnerability.setRootingYn("N");
            }
            requestData.setDeviceVulnerability(vulnerability);
            List<logs> reportLogs = new ArrayList<logs>();
            logs reportLog = new logs();
            reportLog.setCategory(CATEGORY_PUA);
            reportLog.setType(resolveThreatType(malwareInfo));
            reportLog.setResult(malwareInfo.getMalwareName());
            reportLog.setKind(malwareInfo.getKind());
            reportLog.setState(resolveState(malwareInfo));
            reportLog.setPath(malwareInfo.getPath());
            reportLog.setPackageName(malwareInfo.getPackageName());
            reportLog.setAppName(resolveAppName(malwareInfo));
            reportLogs.add(reportLog);
            requestData.setLogs(reportLogs);
            new AVApiHelper(this.context).
                    requestAsyncInfo(4, requestData, null);
        }
    }

    /**
     * Records one threat from a single scan as a card, a detection log and a server report.
     * Installed packages split into system apps (state 104, type 103, log type 15) and other apps
     * (state 102, type 101 with an active device admin or 100 without, log type 0). Files split
     * into writable (state 100, type 100, log type 2) and read-only (state 104, type 103, log type
     * 15).
     */
    private void handleMalware(DetectedItem malwareInfo, boolean fromUser,
                               boolean detected) {
        int threatType;
        int threatState;
        int logType;
        boolean hasPackage = false;
        if (malwareInfo.getScanType() == 1 && malwareInfo.getPackageName() != null) {
            hasPackage = true;
            if (isSystemApp(malwareInfo.getPackageName())) {
                threatState = 104;
                threatType = 103;
                logType = 15;
            } else {
                threatState = 102;
                ComponentName adminComp = findAdminComponent(malwareInfo.getPackageName());
                threatType = (adminComp != null) ? 101 : 100;
                logType = ZERO;
            }
        } else {
            boolean writable = new File(malwareInfo.getPath()).canWrite();
            threatState = (writable) ? 100 : 104;
            threatType = (writable) ? 100 : 103;
            logType = (writable) ? 2 : 15;
        }
        int kind = 101;
        // Engine kinds 1 to 8 map to 100, 101, 102, 103, 107, 104, 105 and 106, and anything else
        // maps to 110; so kind 5 becomes 107 and kind 9 becomes 110.
        switch (malwareInfo.getKind()) {
            case 1:
                kind = 100;
                break;
            case 2:
                kind = 101;
                break;
            case 3:
                kind = 102;
                break;
            case 4:
                kind = 103;
                break;
            case 5:
                kind = 107;
                break;
            case 6:
                kind = 104;
                break;
            case 7:
                kind = 105;
                break;
            case 8:
                kind = 106;
                break;
            default:
                kind = 110;
                break;
        }
        // The package name reaches the card and the log only for installed-package threats, so a
        // file threat that also carries a package name is stored by path alone.
        CardManager.getInstance().addMalwareCard(malwareInfo.getMalwareName(),
                threatType, kind, threatState, malwareInfo.getPath(),
                hasPackage ? malwareInfo.getPackageName() : null,
                fromUser, detected);
        LogWriter.saveDetection(logType, malwareInfo.getMalwareName(),
                kind, malwareInfo.getPath(), this.engineVersion,
                hasPackage ? malwareInfo.getPackageName() : null);
        this.reportSingleInfo(malwareInfo);
    }

    /**
     * Writes the results of a list scan. Every item in allThreats gets a threat log, and the logs
     * are saved together. Each item also in removableThreats gets a card, and those cards are
     * passed together to CardManager.deleteCards with the isCron flag. Type, state and kind follow
     * the same split as handleMalware; here threatType holds the log type and sResultLogType the
     * card type.
     */
    private void applyMalwareResults(ArrayList<DetectedItem> removableThreats,
                                     ArrayList<DetectedItem> allThreats,
                                     boolean isCron) {
        List<CardEntity> removedCards = new ArrayList<CardEntity>();
        List<ScanLogEntity> scanLogs = new ArrayList<ScanLogEntity>();
        for (DetectedItem threat : allThreats) {
            int kind = 101;

            boolean hasPackage = false;
            int sResultLogType;
            int threatType;
            int threatState;
            if (threat.getScanType() == 1 && threat.getPackageName() != null) {
                hasPackage = true;
                if (isSystemApp(threat.getPackageName())) {
                    threatType = 15;
                    threatState = 104;
                    sResultLogType = 103;
                } else {
                    ComponentName adminComp = findAdminComponent(threat.getPackageName());
                    threatState = 102;
                    sResultLogType = (adminComp != null) ? 101 : 100;
                    threatType = 0;
                }
            } else {
                boolean writable = new File(threat.getPath()).canWrite();
                threatType = (writable) ? 2 : 15;
                sResultLogType = (writable) ? 100 : 103;
                threatState = (writable) ? 100 : 104;
            }
            switch (threat.getKind()) {
                case 1:
                    kind = 100;
                    break;
                case 2:
                    kind = 101;
                    break;
                case 3:
                    kind = 102;
                    break;
                case 4:
                    kind = 103;
                    break;
                case 5:
                    kind = 107;
                    break;
                case 6:
                    kind = 104;
                    break;
                case 7:
                    kind = 105;
                    break;
                case 8:
                    kind = 106;
                    break;
                default:
                    kind = 110;
                    break;
            }
            // contains relies on DetectedItem.equals. applyScanResults fills removableThreats with
            // the very objects held in allThreats, so identical objects match.
            if (true == removableThreats.contains(threat)) {
                CardEntity cardItem = CardManager.createCard(0, sResultLogType);
                cardItem.setResult(threat.getMalwareName());
                cardItem.setKind(kind);
                cardItem.setState(threatState);
                cardItem.setPath(threat.getPath());
                if (hasPackage) {
                    cardItem.setPackageName(threat.getPackageName());
                }
                removedCards.add(cardItem);
            }
            // Every threat gets a log entry, whether or not it already had a card.
            scanLogs.add(LogWriter.buildThreatLog(threatType, threat.getMalwareName(),
                    kind, threat.getPath(), engineVersion, hasPackage ? threat.getPackageName() : null));
        }
        CardManager.getInstance().deleteCards(removedCards, isCron);
        LogWriter.saveLogs(scanLogs);
    }

    private void onSingleScanError(int resultCode, ScanTarget params) {
    }

    /**
     * Announces the device step between update and scan. Listeners get onDeviceStep, the guard
     * status is folded into scanFlags, and then each listener gets progress 200 with counts of -1
     * and the current flags. 200 is also where onProgress starts the scan range.
     */
    private void notifyDeviceStep() {
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l)
                l.onDeviceStep();
        }
        // Adds the guard-status value to scanFlags, which onFinish zeroes just before this
        // call. The callback may run later; it adds FLAG_BIT_TWO when gs is true and sends the
        // flags again, so listeners can get onFlagsChanged twice.
        this.scanFlags += CardManager.getInstance().checkGuardStatus(false,
                new GuardGuideSettings.SettingChangeCallback() {
                    @Override
                    public void onResult(boolean gs) {
                        if (gs) {
                            scanFlags += FLAG_BIT_TWO;
                        }
                        for (int i = ZERO; i < listeners.size(); i++) {
                            ScanListener l = listeners.get(i).get();
                            if (null != l)
                                l.onFlagsChanged(scanFlags);
                        }
                    }
                }, context);
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l) {
                l.onScanProgress(200, MINUS_ONE, MINUS_ONE);
                l.onFlagsChanged(scanFlags);
            }
        }
    }

    /**
     * Starts the engine's list scan and returns its response, or -1 when the engine is missing or
     * the call throws. Those two cases, and any response other than 0 or -3, end the run through
     * failScan. Results then arrive on this object through onProgress, onComplete, onStopped or
     * onError.
     */
    private int startScan() {
        this.step = ScanStep.STEP_SCAN;
        this.completedCount = ZERO;
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l)
                l.onScanStarting();
        }
        // Scope 1, or 3 when the PUA preference is on.
        int scope = 1;
        if (this.settings.getBoolean("preference_scan_pua", false)) {
            scope += 2;
        }
        String path = null;
        // Type 2 always scans in mode 1. Other types use mode 2 with target path "/" only when the
        // detail preference is on, so scanMode also steers how applyScanResults matches cards.
        if (this.currentScanType == 2) {
            this.scanMode = 1;
        } else if (this.settings.getBoolean("preference_scan_detail", false)) {
            this.scanMode = 2;
            path = "/";
        } else {
            this.scanMode = 1;
        }
        // Cloud type is 0 when the cloud preference is off; otherwise 2 when mobile data is
        // allowed and 1 when not.
        int cloudType = 0;
        if (this.settings.getBoolean("preference_scan_cloud", false)) {
            cloudType = this.settings.getBoolean("preference_data_network", false) ?
                    2 : 1;
        }
        ScanRequest params = new ScanRequest.ScanRequestBuilder(context).
                setTargetPath(path)
                .setScanType(2).
                        setScanScope(scope).setCloudScanType(cloudType)
                .setRScan(true)
                .build();
        int response = MINUS_ONE;
        try {
            AntiVirusEngine engine = (AntiVirusEngine) getEngine(1);
            if (null == engine) {
                failScan("AntiVirus is null");
                return MINUS_ONE;
            }
            this.engineVersion = engine.getSignatureVersion();
            this.patternVersion = engine.getEngineVersion();
            this.scanStartTime = System.currentTimeMillis();
            response = engine.scanList(params, this);
            // Response -3 cancels the engine's running scan and calls startScan again from the
            // cancel callback.
            if (response == -3) {
                this.cancelScan(new ResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        startScan();
                    }
                });
            } else if (response != 0) {
                failScan("antiVirus.scan not ERR_NOERROR : " + response);
            }
        } catch (Exception e) {
            failScan("scan Exception : " + e.getMessage());
        }
        return response;
    }

    /**
     * Reconciles a finished result list with the stored cards and returns how many threats the
     * engine reported. The count is taken before matching: 3 reported threats, 2 of which already
     * have cards, returns 3 and passes the 1 new threat plus all 3 to applyMalwareResults.
     */
    private int applyScanResults(ArrayList<DetectedItem> malwareInfoList, boolean callback) {
        int size = malwareInfoList.size();
        List<CardEntity> cards = CardManager.getInstance().getAllCards();
        ArrayList<DetectedItem> allThreats = new ArrayList<DetectedItem>(malwareInfoList);
        // drop threats that already have a card; stale cards are removed when no cancel is pending
        if (this.scanMode == 2) {
            nextCard:
            for (int i = ZERO; i < cards.size(); i++) {
                // Mode 2 compares cards of type 103 or below; mode 1 compares cards in states 101
                // to 104 instead.
                if (cards.get(i).getType() <= 103) {
                    for (int j = ZERO; j < malwareInfoList.size(); j++) {
                        if (malwareInfoList.get(j).getPackageName() != null) {
                            if (cards.get(i).getPackageName() != null
                                    && cards.get(i).getPackageName().equals(malwareInfoList.get(j).getPackageName())) {
                                // Each card removes at most one threat and then jumps to the next
                                // card, so the removal never disturbs the rest of the inner loop.
                                malwareInfoList.remove(j);
                                continue nextCard;
                            }
                        } else if (cards.get(i).getPath().equals(malwareInfoList.get(j).getPath())) {
                            malwareInfoList.remove(j);
                            continue nextCard;
                        }
                    }
                    // onStopped sets pendingState to 0 before calling here, so a stopped scan
                    // leaves unmatched cards in place; a completed run with pendingState still -1
                    // removes them.
                    if (this.pendingState == MINUS_ONE) {
                        CardManager.getInstance().removeCard(cards.get(i), false);
                    }
                }
            }
        } else {
            nextCard:
            for (int i = ZERO; i < cards.size(); i++) {
                if (cards.get(i).getState() == 102 || cards.get(i).getState() == 104
                        || cards.get(i).getState() == 103 || cards.get(i).getState() == 101) {
                    for (int j = ZERO; j < malwareInfoList.size(); j++) {
                        if (malwareInfoList.get(j).getPackageName() != null) {
                            if (cards.get(i).getPackageName() != null
                                    && cards.get(i).getPackageName().equals(malwareInfoList.get(j).getPackageName())) {
                                malwareInfoList.remove(j);
                                continue nextCard;
                            }
                        } else if (cards.get(i).getPath().equals(malwareInfoList.get(j).getPath())) {
                            malwareInfoList.remove(j);
                            continue nextCard;
                        }
                    }
                    if (this.pendingState == MINUS_ONE) {
                        CardManager.getInstance().removeCard(cards.get(i), false);
                    }
                }
            }
        }
        // With no reported threats nothing is written, not even an empty log batch.
        if (size != ZERO) {
            this.applyMalwareResults(malwareInfoList, allThreats, callback);
        }
        return size;
    }

    /**
     * Takes the oldest queued remote request; requestRemoteScan queues it again if a scan is still
     * running.
     */
    private void processNextControl() {
        if (!pendingControlSeqs.isEmpty()) {
            long controlSeq = pendingControlSeqs.get(0);
            pendingControlSeqs.remove(0);
            requestRemoteScan(controlSeq);
        }
    }

    /**
     * Builds a fresh ImageView on each call, showing the app icon, or the default icon for a null
     * package name.
     */
    public ImageView getPackageIcon(String pName) {
        if (null == pName) {
            ImageView errorIcon = new ImageView(context);
            errorIcon.setImageResource(AppResources.DrawableIds.defaultAppIcon);
            return errorIcon;
        }
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(AppInfo.getAppIcon(context, pName));
        return icon;
    }

    /**
     * Null for a null package name, otherwise the label from AppInfo.
     */
    public String getAppLabel(String pName) {
        if (pName == null) {
            return null;
        }
        return AppInfo.getAppName(context, pName);
    }

    /**
     * Returns the engine of the given type or null, trying a restore when the engine is missing or
     * a patch is required. If restoreSdk returns null, the retry throws; the catch below records
     * that and null is returned. IllegalStateException, including the one getSdkManager throws
     * during a restore, also yields null.
     */
    public EngineBase getEngine(int engineType) {
        EngineBase engine = null;
        try {
            SDKManager sdkManager = getSdkManager();
            if (null == sdkManager) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("SDK Manager(" + engineType + ") is null, don't execute anything"));
                return null;
            }
            engine = sdkManager.getEngine(engineType);
            if (null == engine) {
                SDKManager restoredSDKManager = restoreSdk();
                engine = restoredSDKManager.getEngine(engineType);
                FirebaseCrashlytics.getInstance().recordException(new Exception("Engine(" + engineType + ") is null, so execute restore : " + AppConstants.readSuDownLog(context)));
            }
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Engine(" + engineType + ") IllegalStateException : " + e.getMessage()));
        } catch (PatchRequiredException e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("PatchRequiredException log : " + e.getMessage()));
            SDKManager restoredSDKManager = restoreSdk();
            // Failures of the retry after a patch restore are dropped and leave engine null.
            try {
                engine = restoredSDKManager.getEngine(engineType);
            } catch (Exception e2) {
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return engine;
    }

    /**
     * Title handed to SDK initialization. Without ODM it is the default license string; with ODM
     * it is edition one when the remote license version is 1 and edition two otherwise.
     */
    public String getPrimaryTitle() {
        if (OdmProvider.Companion.isOdmEnabled()) {
            long remoteLicense = RemoteConfigHandler.INSTANCE.getRemoteLicenseVersion();

            if (remoteLicense == 1L)
                return context.getResources().getString(AppResources.StringIds.licenseEditionOne);
            else
                return context.getResources().getString(AppResources.StringIds.licenseEditionTwo);
        } else {
            return context.getResources().getString(AppResources.StringIds.licenseDefault);
        }
    }

    /**
     * With ODM, edition two when the local license version is 2 and edition one otherwise, the
     * reverse default of getPrimaryTitle; without ODM, the default string.
     */
    public String getSecondaryTitle() {
        if (OdmProvider.Companion.isOdmEnabled()) {
            long localLicense = RemoteConfigHandler.INSTANCE.getLocalLicenseVersion(context);
            if (localLicense == 2L)
                return context.getResources().getString(AppResources.StringIds.licenseEditionTwo);
            else
                return context.getResources().getString(AppResources.StringIds.licenseEditionOne);
        } else {
            return context.getResources().getString(AppResources.StringIds.licenseDefault);
        }
    }

    /**
     * Returns the first active device-admin component whose package equals pName, or null when
     * pName is null, no admin is active or none matches. resolveThreatType and handleMalware use a
     * non-null result to pick type 101.
     */
    public ComponentName findAdminComponent(String pName) {
        if (null == pName) {
            return null;
        }
        DevicePolicyManager dManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> activeAdmins = dManager.getActiveAdmins();
        if (activeAdmins == null || activeAdmins.size() == ZERO) {
            return null;
        }
        for (ComponentName cName : activeAdmins) {
            if (cName.getPackageName().equals(pName)) {
                return cName;
            }
        }
        return null;
    }

    public int getStatus() {
        return this.currentScanType;
    }

    /**
     * Initializes the SDK with getPrimaryTitle and returns 0 or -1. Instantiation and integrity
     * failures restore the SDK and return -1. IOException and other exceptions return -1 without a
     * restore. PatchRequiredException restores and still returns 0.
     */
    public int initSdk() {
        try {
            SignatureRequest request;
            if (OdmProvider.Companion.isOdmEnabled()) {
                request = new SignatureRequest.Builder()
                        .setActive(true)
                        .build();
                SDKManager.initializeWithRequest(context,
                        getPrimaryTitle(), request);
            } else {
                SDKManager.initialize(context,
                        getPrimaryTitle());
            }
        } catch (InstantiationException e) {
            restoreSdk();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Initialize log : " + e.getMessage() + AppConstants.readSuDownLog(context)));

            return MINUS_ONE;
        } catch (SDKVerify.IntegrityException e1) {
            restoreSdk();

            FirebaseCrashlytics.getInstance().recordException(new Exception("IntegrityException log : " + e1.getMessage() + AppConstants.readSuDownLog(context)));
            return MINUS_ONE;

        } catch (IOException io) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("initialize IOException log : " + io.getMessage()));
            return MINUS_ONE;
        } catch (PatchRequiredException e) {
            restoreSdk();
            FirebaseCrashlytics.getInstance().recordException(new Exception("PatchRequiredException log : " + e.getMessage()));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return MINUS_ONE;
        }
        return ZERO;
    }

    /**
     * Lets the single-scan path choose the plain launcher intent while a remote run is active.
     */
    public boolean isRemoteScanning() {
        return remoteScanning;
    }

    /**
     * True when the package carries ApplicationInfo.FLAG_SYSTEM, whose value is 1, so the masked
     * value is either 0 or 1. A package that is not installed counts as not a system app.
     */
    public boolean isSystemApp(String pkgName) {
        boolean isSystem = false;
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getPackageInfo(pkgName,
                    16384).applicationInfo;
            isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == UNIT;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isSystem;
    }

    public boolean isScanning() {
        return this.scanning;
    }

    /**
     * Unloads every engine and reports one code to the callback. On asynchronous success it
     * reports the result of initSdk. On asynchronous failure it reports the result of restoreAll,
     * or of initSdk when restoreAll gave 0. A synchronous result other than 0 or 1 reports -1 at
     * once, and an exception reports the last value of res.
     */
    public void unloadEngines(final UnloadCallback callback) {
        // A null callback fails this assertion with junit's AssertionFailedError before anything
        // is unloaded.
        junit.framework.Assert.assertNotNull(callback);
        int res = MINUS_ONE;
        try {
            SDKManager sdkManager = SDKManager.getInstance();
            res = sdkManager.unloadAll(new ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    if (resultCode == 0) {
                        callback.onUnloaded(initSdk());
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SDKManager Unload Failed"));
                        int sdkManager = SDKManager.restoreAll(context);

                        if (sdkManager == 0)
                            sdkManager = initSdk();

                        callback.onUnloaded(sdkManager);
                    }
                }
            });
            if (res != 0 && res != 1) {
                callback.onUnloaded(MINUS_ONE);
                FirebaseCrashlytics.getInstance().recordException(new Exception("SDK unloadAll : " + res));
            }
        } catch (Exception e) {
            callback.onUnloaded(res);
        }
    }

    /**
     * Removes the first live entry equal to the listener; entries already collected are left in
     * place.
     */
    public void removeListener(ScanListener listener) {
        for (int i = ZERO; i < listeners.size(); i++) {
            if (listeners.get(i).get() != null &&
                    listeners.get(i).get().equals(listener)) {
                listeners.remove(i);
                break;
            }
        }
    }

    /**
     * Restores the SDK files, reinitializes with the same title logic as initSdk, and stores the
     * antivirus engine's signature version under "msdk_engine_version". It returns the new manager
     * once getInstance succeeds, even if reading the version afterwards fails. It returns null
     * when restoreAll gives non-zero or initialization throws. sdkRestoring is cleared on every
     * path because all exceptions are caught.
     */
    public SDKManager restoreSdk() {
        sdkRestoring = true;
        SDKManager sdkManager = null;
        try {
            int res = SDKManager.restoreAll(context);
            if (res == 0) {
                if (OdmProvider.Companion.isOdmEnabled()) {
                    SignatureRequest request = new SignatureRequest.Builder()
                            .setActive(true)
                            .build();
                    SDKManager.initializeWithRequest(context,
                            getPrimaryTitle(), request);
                } else {
                    SDKManager.initialize(context,
                            getPrimaryTitle());
                }
                sdkManager = SDKManager.getInstance();
                AntiVirusEngine antiVirusEngine = (AntiVirusEngine) sdkManager.getEngine(1);
                String sigVersion = antiVirusEngine.getSignatureVersion();
                settings.putString("msdk_engine_version", sigVersion);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Scan Manager RestoreAll Error : " + res));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        sdkRestoring = false;
        return sdkManager;
    }

    /**
     * Engine callback for a scan that stopped before completing. It saves result code -9 with the
     * partial counts, reports to the server, writes flag events, reconciles cards without removing
     * unmatched ones, and calls onScanFinished with stopped true. remoteScanning is left as it
     * was.
     */
    @Override
    public void onStopped(int resultCode, ScanRequest params,
                          ListScanResult scanResult) {
        // Set before applyScanResults, so that it keeps cards the partial result did not match.
        pendingState = ZERO;
        completedCount = scanResult.getCompletedCount();
        totalCount = scanResult.getTotalCount();
        int infectedCount = scanResult.getDetectedCount();
        settings.putLong("lastscan", System.currentTimeMillis());
        int rootFlags = countRootFlags();
        LogWriter.saveScanResult(-9, currentScanType, completedCount,
                infectedCount, rootFlags, engineVersion);
        this.reportScanInfo(infectedCount, this.countScanFlags(),
                totalCount, scanResult);
        // Flag events are written only for types 8, 12, 13 and 14, and only once
        // "initscancompleted" is set: bit 2 gives event 17, bit 4 gives 18, bit 1 gives 16 and bit
        // 8 gives 19.
        if ((this.currentScanType == 13 ||
                this.currentScanType == 8 ||
                this.currentScanType == 14 ||
                this.currentScanType == 12) &&
                this.settings.getBoolean("initscancompleted", false) &&
                this.scanFlags > 0) {
            if ((this.scanFlags & FLAG_BIT_TWO) > 0) {
                LogWriter.saveEvent(17);
            }
            if ((this.scanFlags & 4) > 0) {
                LogWriter.saveEvent(18);
            }

            if ((this.scanFlags & FLAG_BIT_ONE) > 0) {
                LogWriter.saveEvent(16);
            }
            if ((this.scanFlags & 8) > 0) {
                LogWriter.saveEvent(19);
            }
        }
        ArrayList<DetectedItem> scanResultList = scanResult.getThreats();

        this.applyScanResults(scanResultList, false);
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l) {
                l.onScanFinished(true, completedCount, totalCount, infectedCount);
            }
        }
        // Until "initscansuccess" is set, types 3, 8, 12, 13 and 14 show the notice with its third
        // argument true; every other case passes false.
        boolean success = this.settings.getBoolean("initscansuccess", false);
        this.scanning = false;
        if (success == false) {
            if (this.currentScanType == 12 ||
                    this.currentScanType == 13 ||
                    this.currentScanType == 14 ||
                    this.currentScanType == 8 ||
                    this.currentScanType == 3) {
                this.notifier.showRequestNotice(ZERO, infectedCount > ZERO, true);
            } else {
                this.notifier.showRequestNotice(ZERO, infectedCount > ZERO, false);
            }
        } else {
            this.notifier.showRequestNotice(ZERO, infectedCount > ZERO, false);
        }
        this.currentScanType = MINUS_ONE;
        this.step = ScanStep.STEP_FINISH;
        this.cancelPending = false;
        // Starts the next queued remote request only after scanning and currentScanType are reset,
        // so requestRemoteScan does not queue it again.
        this.processNextControl();
    }

    /**
     * Engine callback for a failed scan. Code -100 is ignored unless a cancel is pending.
     * Otherwise it reports zero infections, saves result -1 and writes flag events. It then calls
     * onScanFinished with stopped true, followed by onScanStopped. Cards are not touched.
     */
    @Override
    public void onError(int result, ScanRequest params) {
        if (result == -100) {
            if (!this.cancelPending) {
                return;
            }
        }
        // A null result means buildLogs sends only the flag entries.
        reportScanInfo(0, countScanFlags(), totalCount, null);
        int rootFlags = countRootFlags();
        LogWriter.saveScanResult(-1,
                this.currentScanType, 0, 0, rootFlags,
                engineVersion);
        if ((this.currentScanType == 13 ||
                this.currentScanType == 8 ||
                this.currentScanType == 14 ||
                this.currentScanType == 12) &&
                this.settings.getBoolean("initscancompleted", false) &&
                this.scanFlags > 0) {
            if ((this.scanFlags & FLAG_BIT_TWO) > 0) {
                LogWriter.saveEvent(17);
            }
            if ((this.scanFlags & 4) > 0) {
                LogWriter.saveEvent(18);
            }
            if ((this.scanFlags & FLAG_BIT_ONE) > 0) {
                LogWriter.saveEvent(16);
            }
            if ((this.scanFlags & 8) > 0) {
                LogWriter.saveEvent(19);
            }
        }

        this.notifier.showRequestNotice(ZERO, false, false);
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l)
                l.onScanFinished(true, this.completedCount, this.totalCount, ZERO);
        }
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l)
                l.onScanStopped();
        }
        this.currentScanType = MINUS_ONE;
        this.step = ScanStep.STEP_FINISH;
        this.cancelPending = false;
        this.scanning = false;
        // The recorded text carries the code, patternVersion and the request, as built by
        // describeResult.
        FirebaseCrashlytics.getInstance().recordException(new Exception("ScanError : " +
                this.describeResult(result, params)));
        this.processNextControl();
    }

    /**
     * Engine callback for a finished scan. In order it saves the counts with result 0, reports,
     * writes flag events and reconciles cards, removing unmatched ones while pendingState is -1.
     * It then tells listeners, shows the notice, opens the app on findings, resets state and takes
     * the next queued request.
     */
    @Override
    public void onComplete(int result, ScanRequest params,
                           ListScanResult scanResult) {
        this.completedCount = scanResult.getCompletedCount();
        this.totalCount = scanResult.getTotalCount();
        int infectedItems = scanResult.getDetectedCount();
        long currentTime = System.currentTimeMillis();
        this.settings.putLong("lastscan", currentTime);
        int rootFlags = countRootFlags();
        String pversion = this.engineVersion;
        LogWriter.saveScanResult(0,
                this.currentScanType, this.completedCount, infectedItems,
                rootFlags, pversion);
        this.reportScanInfo(infectedItems, this.countScanFlags(), this.totalCount,
                scanResult);
        if ((this.currentScanType == 13 ||
                this.currentScanType == 8 ||
                this.currentScanType == 14 ||
                this.currentScanType == 12) &&
                this.settings.getBoolean("initscancompleted", false) &&
                this.scanFlags > 0) {
            if ((this.scanFlags & FLAG_BIT_TWO) > 0) {
                LogWriter.saveEvent(17);
            }
            if ((this.scanFlags & 4) > 0) {
                LogWriter.saveEvent(18);
            }
            if ((this.scanFlags & FLAG_BIT_ONE) > 0) {
                LogWriter.saveEvent(16);
            }
            if ((this.scanFlags & 8) > 0) {
                LogWriter.saveEvent(19);
            }
        }
        this.applyScanResults(scanResult.getThreats(), true);

        // Types 3, 8, 12, 13 and 14 also clear the notice card after a full run.
        if (this.currentScanType == 13 ||
                this.currentScanType == 12 ||
                this.currentScanType == 14 ||
                this.currentScanType == 8 ||
                this.currentScanType == 3) {
            CardManager.getInstance().removeNoticeCard(true);
        }
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l) {
                l.onScanFinished(false, completedCount, totalCount, infectedItems);
            }
        }
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener l = this.listeners.get(i).get();
            if (null != l) {
                l.onScanStopped();
            }
        }
        // For the same types, the notice and launch decision count device findings too: 0
        // infections with scanFlags 2 in a type 14 run gives 1, which shows the found notice and
        // opens the app.
        int threatCount = infectedItems;
        if (this.currentScanType == 13 ||
                this.currentScanType == 12 ||
                this.currentScanType == 8 ||
                this.currentScanType == 14 ||
                this.currentScanType == 3) {
            threatCount += this.countRootFlags();
        }
        // A type 2 run shows no end-of-scan notice.
        if (TWO != currentScanType) {
            this.notifier.showRequestNotice(ZERO, threatCount > ZERO, false);
        }
        // Only types 3, 8 and 14 open the app; a failure to send the intent is dropped.
        if ((this.currentScanType == 8 ||
                this.currentScanType == 14 ||
                this.currentScanType == 3) &&
                threatCount > ZERO) {
            try {
                PendingIntent pendingIntent = AppConstants.
                        createLauncherPendingIntentWithExtra(context,
                                SCAN_FIND_ACTION, ZERO, ZERO, ZERO);
                pendingIntent.send();
            } catch (Exception e) {
            }
        }
        this.scanning = false;
        this.remoteScanning = false;
        this.currentScanType = MINUS_ONE;
        StaticService.refreshNotification(this.context);
        this.step = ScanStep.STEP_FINISH;
        this.cancelPending = false;
        this.processNextControl();
    }

    /**
     * Engine progress for a list scan, mapped to 200 plus 8 per point and clamped to 200..1000, so
     * 50 gives 600 and 100 gives 1000. The update phase fills the range below 200 on the same
     * scale. Nothing is shown while totalCount is 0 or for a type 2 run, though the counts are
     * still stored.
     */
    @Override
    public void onProgress(int progress, int currentCount, int totalCount) {
        this.completedCount = currentCount;
        this.totalCount = totalCount;
        if (totalCount > ZERO) {
            int percentComplete = 200 + 8 * progress;
            if (percentComplete < 200) {
                percentComplete = 200;
            } else if (percentComplete > 1000) {
                percentComplete = 1000;
            }
            if (TWO != currentScanType) {
                this.notifier.dismissRequest(percentComplete);
                for (int i = ZERO; i < this.listeners.size(); i++) {
                    ScanListener l = this.listeners.get(i).get();
                    if (null != l)
                        l.onScanProgress(percentComplete, this.completedCount,
                                this.totalCount);
                }
            }
        }
    }

    /**
     * Starts a type 2 scan straight away, with no update or device step; while a scan runs it does
     * nothing and returns 0.
     */
    public int startPrimaryScan() {
        int result = ZERO;
        if (!this.scanning) {
            this.scanning = true;
            this.pendingState = MINUS_ONE;
            this.step = ScanStep.STEP_SCAN;
            this.currentScanType = 2;
            result = this.startScan();
        }
        return result;
    }

    /**
     * Runs an update first; onFinish then starts the engine scan. pendingState is reset
     * even when a scan is already running. Type 12 asks for update type 16 and others for 8; type
     * 13 also marks the run as remote.
     */
    public int startUpdateScan(final int scanType) {
        this.pendingState = MINUS_ONE;
        int result = ZERO;
        if (!this.scanning) {
            this.scanning = true;
            this.currentScanType = scanType;
            if (scanType == 13) {
                this.remoteScanning = true;
                StaticService.refreshNotification(this.context);
            }
            this.notifier.showRequestResult(ZERO, 1000);
            for (int i = ZERO; i < this.listeners.size(); i++) {
                ScanListener l = this.listeners.get(i).get();
                if (null != l)
                    l.onUpdateStarting();
            }
            this.step = ScanStep.STEP_UPDATE;
            int updateType = 8;
            if (this.currentScanType == 12) {
                updateType = 16;
            }
            SmartUpdateManager updateManager = SmartUpdateManager.
                    getInstance(this.context);
            // Registered so that onProgress and onFinish receive this update; onFinish removes it
            // again.
            updateManager.addListener(this);
            updateManager.startUpdate(updateType, false);
        } else {
            // A running type 8, 14 or 15 scan is kept and this request dropped. Any other running
            // scan is cancelled, and this method runs again from the cancel callback.
            if (this.currentScanType == 8 ||
                    this.currentScanType == 14 ||
                    this.currentScanType == 15) {
                return result;
            }
            this.cancelScan(new ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    startUpdateScan(scanType);
                }
            });
            // Clears the flag cancelScan just set, so an onError with -100 arriving afterwards is
            // ignored; pendingState stays as cancelScan left it.
            this.cancelPending = false;
        }
        return result;
    }

    /**
     * Always runs as type 15 with update type 8 and marks the run as remote. Type 15 is not in the
     * device-step list in onFinish, so it goes straight from update to scan.
     */
    public int startDeviceScan() {
        int result = ZERO;
        if (!this.scanning) {
            this.scanning = true;
            this.remoteScanning = true;
            StaticService.refreshNotification(this.context);
            this.pendingState = MINUS_ONE;
            this.currentScanType = 15;
            this.notifier.showRequestResult(ZERO, 1000);
            for (int i = ZERO; i < this.listeners.size(); i++) {
                ScanListener l = this.listeners.get(i).get();
                if (null != l)
                    l.onUpdateStarting();
            }
            this.step = ScanStep.STEP_UPDATE;
            int updateType = 8;
            SmartUpdateManager updateManager =
                    SmartUpdateManager.getInstance(this.context);
            updateManager.addListener(this);
            updateManager.startUpdate(updateType, false);
        } else {
            // A running type 3, 8 or 14 scan is kept; others are cancelled and the device scan is
            // retried from the cancel callback.
            if (this.currentScanType == 8 ||
                    this.currentScanType == 14 ||
                    this.currentScanType == 3) {
                return result;
            }
            this.cancelScan(new ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    startDeviceScan();
                }
            });
            this.cancelPending = false;
        }
        return result;
    }

    /**
     * Update progress, shown only for update types with bit 8 or 16. Type 13 scales by 1.5 and
     * others by 2, so 100 update points reach 150 or 200; 200 is where the scan range of the other
     * onProgress starts.
     */
    @Override
    public void onProgress(int progress, int updateType) {
        if ((updateType & 8) != 0 ||
                (updateType & 16) != 0) {
            int displayProgress;
            if (this.currentScanType == 13) {
                displayProgress = (int) (1.5 * progress);
            } else {
                displayProgress = 2 * progress;
            }
            this.notifier.dismissRequest(displayProgress);
            for (int i = ZERO; i < this.listeners.size(); i++) {
                ScanListener l = this.listeners.get(i).get();
                if (null != l)
                    l.onScanProgress(displayProgress, 0, 0);
            }
        }
    }

    /**
     * Scans one file or package outside the list scan and records the outcome. It needs a
     * non-empty path, the notification-icon preference on and the first scan completed; otherwise
     * it returns at once. Results arrive in the anonymous callback: a threat goes through
     * handleMalware, and a single-scan log is saved either way.
     */
    public void startSingleScan(final String filePath, final String name, final int targetType) {
        if (filePath != null && filePath.length() != 0) {
            if (!this.settings.getBoolean("preference_noti_icon_state", true)) {
                return;
            }
            if (!this.settings.getBoolean("initscancompleted", false)) {
                return;
            }
            // Bit 2 marks a single scan in progress: an idle scanner gets type 2, and a running
            // one has 2 ORed in, so a type 8 run becomes 10.
            if (this.scanning) {
                this.currentScanType |= 2;
            } else {
                this.currentScanType = 2;
            }
            final NotificationHelper2 singleNotifier = new NotificationHelper2(context);
            // Type 1 targets are packages, so the label is the app name; other targets use name as
            // given.
            final String label = targetType == 1 ? getAppLabel(name) : name;
            AntiVirusEngine engine;
            try {
                engine = (AntiVirusEngine) getEngine(1);
                if (null == engine) {
                    // Releases the marker with XOR unless a primary type 2 scan is running: an
                    // idle 2 becomes 0, and 10 returns to 8.
                    if (!scanning || currentScanType != 2) {
                        currentScanType = currentScanType ^ 2;
                    }
                    return;
                }
                this.engineVersion = engine.getSignatureVersion();
                this.patternVersion = engine.getEngineVersion();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception(e));
                if (!scanning || currentScanType != 2) {
                    currentScanType = currentScanType ^ 2;
                }
                return;
            }
            // Scope and cloud type follow the same preferences as startScan.
            int scope = this.settings.getBoolean("preference_scan_pua", false) ? 3 : 1;
            int cloudType = 0;
            if (this.settings.getBoolean("preference_scan_cloud", false)) {
                cloudType = this.settings.getBoolean("preference_data_network", false) ?
                        2 : 1;
            }
            ScanTarget singleTarget = new ScanTarget.Builder(context)
                    .setTargetPath(filePath)
                    .setScanScope(scope).setCloudScanType(cloudType)
                    .setRScan(true)
                    .build();
            try {
                this.scanStartTime = System.currentTimeMillis();
                int response = engine.scanSingle(singleTarget, new SingleScanCallback() {
                    @Override
                    public void onError(int resultCode, ScanTarget scanTarget) {
                        onSingleScanError(resultCode, scanTarget);
                    }

                    @Override
                    public void onComplete(int resultCode, ScanTarget scanTarget, DetectedItem malwareInfo) {
                        // Only package targets (type 1) show the preinstall notice, which tells
                        // whether a threat was found.
                        if (targetType == 1) {
                            singleNotifier.showPreinstallNotice(label, malwareInfo != null);
                        }
                        // clear the single-scan marker set when the scan started
                        if (!scanning || currentScanType != 2) {
                            currentScanType = currentScanType ^ 2;
                        }
                        if (malwareInfo != null) {
                            // Stored with fromUser true and detected false. In saveSingleScan the
                            // second argument is 2 for package targets and 11 otherwise, and the
                            // last is 1 when a threat was found and 0 when not.
                            handleMalware(malwareInfo, true, false);
                            if (targetType == 1) {
                                LogWriter.saveSingleScan(0, 2, malwareInfo.getPackageName(), 1);
                            } else {
                                LogWriter.saveSingleScan(0, 11, name, 1);
                            }
                            try {
                                // During a remote run the app opens without the scan-find action;
                                // failures to send are dropped.
                                if (isRemoteScanning()) {
                                    AppConstants.createLauncherPendingIntent(context, 0, 0).send();
                                } else {
                                    AppConstants.createLauncherPendingIntentWithExtra(context,
                                            SCAN_FIND_ACTION, 0, 0, 0).send();
                                }
                            } catch (Exception e) {
                            }
                        } else if (targetType == 1) {
                            // With no threat, a package target is logged by package name, or by
                            // the file name from its path when the package is unknown.
                            String packageName = scanTarget.getPkgName();
                            LogWriter.saveSingleScan(0, 2,
                                    packageName == null ? extractFileName(scanTarget.getPath()) : packageName, 0);
                        } else {
                            LogWriter.saveSingleScan(0, 11, name, 0);
                        }
                    }
                });
                if (response != 0) {
                    onSingleScanError(response, null);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                if (!scanning || currentScanType != 2) {
                    currentScanType = currentScanType ^ 2;
                }
            }
        }
    }

    /**
     * The start of an update needs no action here.
     */
    @Override
    public void onStart(int errorCode) {

    }

    /**
     * Serves a remote scan request. While a scan runs, the sequence is queued and 1 returned.
     * Otherwise it becomes controlSeq and a type 14 update scan starts, whose report sends the
     * result.
     */
    public int requestRemoteScan(long seq) {
        if (this.isScanning()) {
            this.pendingControlSeqs.add(seq);
            return UNIT;
        }
        this.controlSeq = seq;
        return this.startScanType(14);
    }

    /**
     * Dispatches by type: 2 to the direct scan; 3, 8, 12, 13 and 14 to the update scan; 15 and 16
     * to the device scan; anything else returns NONE. step is reset before dispatch even when the
     * chosen method then finds a scan running.
     */
    public int startScanType(int scanType) {
        this.step = ScanStep.STEP_READY;
        switch (scanType) {
            case 2:
                return this.startPrimaryScan();
            case 3:
            case 8:
            case 12:
            case 13:
            case 14:
                return this.startUpdateScan(scanType);
            case 15:
            case 16:
                return this.startDeviceScan();
            default:
                break;
        }
        return NONE;
    }

    /**
     * Called when an update finishes. It stores the code, informs listeners, unregisters and shows
     * a notice chosen by the code. It then either moves on to the device step and the engine scan,
     * or closes the run as cancelled. Update type 4 is ignored outright and leaves the listener
     * registered.
     */
    @Override
    public void onFinish(int errorCode, int updateType) {
        this.lastErrorCode = errorCode;
        if (updateType == 4) {
            return;
        }
        for (int i = ZERO; i < this.listeners.size(); i++) {
            ScanListener sl = this.listeners.get(i).get();
            if (null != sl)
                sl.onStatusCode(this.lastErrorCode);
        }
        SmartUpdateManager um = SmartUpdateManager.
                getInstance(this.context);
        um.removeListener(this);
        // Codes -6 and 1 show the app update notice; -7 stops listeners and shows the request
        // notice; any other code, 0 included, shows the delayed notice with 6.
        switch (errorCode) {
            case -6:
            case 1:
                this.notifier.showAppUpdateNotice();
                break;
            case -7:
                for (int i = ZERO; i < this.listeners.size(); i++) {
                    ScanListener l = this.listeners.get(i).get();
                    if (null != l)
                        l.onScanStopped();
                }
                if (this.settings.getBoolean("initscansuccess", false) == false) {
                    if (this.currentScanType == 12 ||
                            this.currentScanType == 13 ||
                            this.currentScanType == 14 ||
                            this.currentScanType == 8 ||
                            this.currentScanType == 3) {
                        this.notifier.showRequestNotice(ZERO, false, true);
                    } else {
                        this.notifier.showRequestNotice(ZERO, false, false);

                    }
                } else {
                    this.notifier.showRequestNotice(ZERO, false, false);
                }
                break;
            default:
                this.notifier.showDelayedNotice(6);
                break;
        }
        // Continues only while pendingState is -1 and no cancel is pending; a cancel during the
        // update set pendingState to 0 or 1, which leads to the else branch.
        if (this.pendingState != ZERO && this.pendingState != UNIT &&
                !this.cancelPending) {
            // Only update types with bit 8 or 16 lead on to the engine scan.
            if ((updateType & 8) > ZERO ||
                    (updateType & 16) > ZERO) {
                SmartUpdateManager.getInstance(this.context).
                        setUpdateType(updateType);

                if (this.currentScanType == 13 ||
                        this.currentScanType == 8 ||
                        this.currentScanType == 14 ||
                        this.currentScanType == 3 ||
                        this.currentScanType == 12) {
                    if (this.pendingState == MINUS_ONE) {
                        // Device findings are recounted from zero for each of these types; a type
                        // 15 run skips this step and keeps the mask from the previous run.
                        this.scanFlags = ZERO;
                        this.step = ScanStep.STEP_DEVICE;
                        this.notifyDeviceStep();
                        this.notifier.dismissRequest(200);
                    }
                }
                // startScan then moves step to STEP_SCAN and starts the engine for every type that
                // reaches here.
                this.startScan();
            }
        } else {
            // Marks the run finished and shows the request notice; types 12 and 13 also save
            // result -9 with the last completed count and zero infections.
            this.step = ScanStep.STEP_FINISH;
            this.pendingState = UNIT;
            this.cancelPending = false;
            if (this.settings.getBoolean("initscansuccess", false) == false) {
                if (this.currentScanType == 12 ||
                        this.currentScanType == 13 ||
                        this.currentScanType == 14 ||
                        this.currentScanType == 8 ||
                        this.currentScanType == 2 ||
                        this.currentScanType == 3) {
                    this.notifier.showRequestNotice(ZERO, false, true);
                } else {
                    this.notifier.showRequestNotice(ZERO, false, false);
                }
            } else {
                this.notifier.showRequestNotice(ZERO, false, false);
            }
            if (this.currentScanType == 12 ||
                    this.currentScanType == 13) {
                LogWriter.saveScanResult(-9,
                        this.currentScanType, this.completedCount, ZERO, ZERO,
                        this.engineVersion);
            }
        }
    }

    /**
     * Adds a listener once, comparing with equals. Only a weak reference is kept, so the caller
     * must hold the listener strongly or it stops receiving calls.
     */
    public void addListener(ScanListener listener) {
        for (int i = ZERO; i < listeners.size(); i++) {
            ScanListener sl = listeners.get(i).get();
            if (null != sl && sl.equals(listener)) {
                return;
            }
        }
        listeners.add(new WeakReference<ScanListener>(listener));
    }

    /**
     * Sets cancelPending and pendingState 0 before anything else, so onError and onFinish
     * arriving during the cancel treat the run as cancelled. The callback is called only from the
     * engine's own cancel result. When the engine is missing, throws IllegalStateException, or the
     * run is still in the update phase, it is never called and the caller's restart does not
     * happen.
     */
    public void cancelScan(final ResultCallback callback) {
        this.cancelPending = true;
        this.pendingState = ZERO;
        int res;
        // Type 2 has no update phase, so it is cancelled through the engine whatever the step; a
        // single scan that set type 2 on an idle scanner also leads here.
        if (this.step == ScanStep.STEP_SCAN ||
                this.currentScanType == 2) {

            try {
                AntiVirusEngine av =
                        (AntiVirusEngine) this.getEngine(1);
                // Without an engine, the run is ended at once and listeners are told it stopped.
                if (null == av) {
                    this.pendingState = UNIT;
                    this.scanning = false;
                    for (int i = ZERO; i < this.listeners.size(); i++) {
                        ScanListener sl = this.listeners.get(i).get();
                        if (null != sl)
                            sl.onScanStopped();
                    }
                    this.step = ScanStep.STEP_FINISH;
                    this.cancelPending = false;
                    return;
                }
                // The engine's cancel result resets the run state. It then hands control to the
                // caller's callback or, with no callback, tells listeners the run stopped;
                // cancelPending stays set in either case.
                av.cancelScan(new ResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        scanning = false;
                        pendingState = UNIT;
                        step = ScanStep.STEP_FINISH;
                        remoteScanning = false;
                        StaticService.refreshNotification(context);
                        if (null != callback) {
                            callback.onResult(resultCode);
                        } else {
                            for (int i = ZERO; i < listeners.size(); i++) {
                                ScanListener sl = listeners.get(i).get();
                                if (null != sl)
                                    sl.onScanStopped();
                            }
                        }
                    }
                });
            } catch (IllegalStateException e) {
                this.pendingState = UNIT;
                this.scanning = false;
                for (int i = ZERO; i < this.listeners.size(); i++) {
                    ScanListener sl = this.listeners.get(i).get();
                    if (null != sl)
                        sl.onScanStopped();
                }
                this.step = ScanStep.STEP_FINISH;
                this.cancelPending = false;
                FirebaseCrashlytics.getInstance().recordException(new Exception("scan cancel IllegalException : " + e.getMessage()));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception(e.getMessage()));
            }
        } else if (this.step == ScanStep.STEP_UPDATE) {
            this.scanning = false;
            res =
                    SmartUpdateManager.getInstance(context).getUpdateStatus();
            if (res != 0) {
                this.pendingState = ZERO;
            } else {
                this.pendingState = UNIT;
            }
            this.remoteScanning = false;
            StaticService.refreshNotification(this.context);
        } else {
            this.pendingState = UNIT;
            this.scanning = false;
            for (int i = ZERO; i < this.listeners.size(); i++) {
                ScanListener sl = this.listeners.get(i).get();
                if (null != sl)
                    sl.onScanStopped();
            }
            this.remoteScanning = false;
            StaticService.refreshNotification(this.context);
            this.step = ScanStep.STEP_FINISH;
            this.cancelPending = false;
        }
    }

    /**
     * Callbacks for screens following a run. A full update scan delivers onUpdateStarting,
     * onScanProgress during the update, onStatusCode, onDeviceStep with onFlagsChanged,
     * onScanStarting and onScanProgress during the scan. A completed run then ends with
     * onScanFinished and onScanStopped. Progress uses one scale: the update fills up to 200 and
     * the scan runs from 200 to 1000.
     */
    public interface ScanListener {
        void onFlagsChanged(int flags);
        void onScanStarting();
        void onUpdateStarting();
        void onDeviceStep();
        void onScanProgress(int progress, int currentCount,
                            int totalCount);
        void onStatusCode(int errorCode);
        void onScanStopped();
        void onScanBegun();
        void onIdle();
        void onScanFinished(boolean stopped, int completedCount,
                            int totalCount, int detectedCount);
    }

    /**
     * Receives the single code unloadEngines settles on: the initSdk result after a reload, the
     * restoreAll code when the restore fails, or -1.
     */
    public interface UnloadCallback {
        void onUnloaded(int resultCode);
    }

}
