/*
 * Runs one list scan at a time on a background thread and reports it to a ListScanCallback and a
 * ListScanListener. startScan creates the single INSTANCE and a completion latch. doInBackground
 * may first register the engine thread, then runs the scan through EngineManagerWrapper into a
 * ListScanResult; URI scans then drop download-folder detections, and MDTI scans mark excluded
 * apps. A ProgressThread polls the wrapper every 300 ms while the running flag is set, and
 * doInBackground joins it before returning. onPostExecute delivers the outcome by resultCode,
 * releases the latch and clears INSTANCE so another scan can start.
 */
package com.telsarix.enginesdk.av;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.AntiVirusEngine;
import com.telsarix.enginesdk.LatchHolder;
import com.telsarix.enginesdk.PolicyCache;
import com.telsarix.enginesdk.SdCardUtils;
import com.telsarix.enginesdk.SdkCommandLogger;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.atsc.ATSCPolicy;
import com.telsarix.enginesdk.mdti.MalwareAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class ListScanTask extends AsyncTask<Void, Integer, Void> implements LatchHolder {

    private static final String TAG = "d";
    /**
     * Single active task; set by startScan under the class lock and cleared in onPostExecute.
     */
    private static volatile ListScanTask INSTANCE;
    /**
     * Created with a count of one for each started task and counted down in onPostExecute; it is
     * static, so getLatch returns the current scan's latch, or null once that scan has finished.
     */
    private static CountDownLatch completionLatch;
    private final ScanRequest scanRequest;
    private final ListScanCallback callback;
    private final ListScanListener taskObserver;
    private final boolean updateEngine;
    private final boolean mdtiEnabled;
    /**
     * Filled by the engine in doInBackground, read on the main thread in onPostExecute, and nulled
     * there on error.
     */
    private ListScanResult scanResult;
    /**
     * Zero or positive means success, -100 means stopped and other negatives are errors, as
     * onPostExecute sorts them; -17 is set here when no engine instance exists.
     */
    private int resultCode;
    /**
     * Set true before the progress thread starts and false after all result processing; the
     * progress thread stops polling once it reads false.
     */
    private volatile boolean running;
    private EngineManagerWrapper engineWrapper;
    private ProgressThread progressThread;
    private final int pollLimit = 300;

    private ListScanTask(ScanRequest scanRequest, boolean updateEngine, boolean mdtiEnabled, ListScanCallback callback, ListScanListener taskObserver) {
        this.scanRequest = scanRequest;
        this.callback = callback;
        this.engineWrapper = new EngineManagerWrapper(this);
        this.progressThread = new ProgressThread();
        this.taskObserver = taskObserver;
        this.updateEngine = updateEngine;
        this.mdtiEnabled = mdtiEnabled;
    }

    /**
     * Returns true when a target URI other than the one at targetIndex is the download folder or
     * one of its parents. targetIndex is -1 unless addTargetUri was used, in which case every URI
     * is checked. A null URI array counts as not targeted.
     */
    private boolean isDownloadDirTargeted() {
        if (scanRequest.getTargetUris() == null) {
            return false;
        }

        // check whether another targetUri is the download dir or its parent
        for (int i = 0; i < scanRequest.getTargetUris().length; i++) {
            if (i != scanRequest.getTargetIndex()) {
                Uri uri = scanRequest.getTargetUris()[i];
                if (SdCardUtils.isUriParentOfDownloadDir(scanRequest.getContext(), uri) || SdCardUtils.isUriDownloadDir(scanRequest.getContext(), uri)) {
                    SDKLogger.log(ListScanTask.class.getSimpleName(), "download dir inlucde in target uri: "+uri);
                    return true;
                }
            }
        }

        SDKLogger.log(ListScanTask.class.getSimpleName(), "download dir NOT inlucde in target uri");
        return false;
    }

    /**
     * detectedList 에서 download 경로에 있으나 targetUris 에 해당하는 대상이 없는 항목을 제거
     */
    private void removeExcludedDetections() {
        // normal scan should not be excluded anything
        // if download dir is targaeted uri, then it should be scanned fully, should not be excluded anything
        if (scanRequest.isMdtiEnabled() == false || scanRequest.isMdtiScanDownDir() == false || isDownloadDirTargeted()) {
            return;
        }

        // Only reached for MDTI scans with download-folder scanning on and the download folder not
        // itself a target. Detections carrying an error message are kept. A detection in the
        // download folder is kept only if it lies under another target URI inside that folder;
        // otherwise it is removed and detectedCount drops by one.
        for (int i = 0; i < scanResult.threats.size(); i++) {
            DetectedItem info = scanResult.threats.get(i);
            if (info.getErrorMessage() != null) {
                continue;
            }

            if (SdCardUtils.isInDownloadDir(info.path)) {
                // With no target URIs a detection cannot lie under one, so it is removed.
                if (scanRequest.getTargetUris() != null) {
                    if (isChildOfScanTarget(info)) {
                        continue;
                    }
                }

                // remove
                SDKLogger.log(ListScanTask.class.getSimpleName(), "exclude from detectedList: " + info.path);
                // After remove(i) the next item shifts down to index i, so i is stepped back to
                // avoid skipping it; for example, removing index 2 of 5 makes the old index 3 the
                // new index 2.
                scanResult.threats.remove(i);
                scanResult.detectedCount--;
                //re-order
                i--;
            }
        }
    }

    public static ListScanTask getInstance() {
        return INSTANCE;
    }

    /**
     * Validates the arguments and creates the task only while no instance exists, using
     * double-checked locking on the class. It returns false without checking the arguments if a
     * scan is already active. It only builds the task and its latch; nothing here starts
     * execution.
     */
    public static boolean startScan(@NonNull ScanRequest scanRequest, boolean updateEngine, boolean mdtiEnabled, @NonNull ListScanCallback callback, @NonNull ListScanListener taskObserver) throws IllegalArgumentException {
        if (INSTANCE == null) {
            synchronized (ListScanTask.class) {
                if (INSTANCE == null) {
                    if (scanRequest == null) {
                        throw new IllegalArgumentException("ListScanElement cannot be null.");
                    }
                    if (callback == null) {
                        throw new IllegalArgumentException("ListScanCallback cannot be null.");
                    }
                    if (taskObserver == null) {
                        throw new IllegalArgumentException("TaskObserver cannot be null.");
                    }
                    INSTANCE = new ListScanTask(scanRequest, updateEngine, mdtiEnabled, callback, taskObserver);
                    completionLatch = new CountDownLatch(1);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isScanFinished() {
        return !this.running;
    }

    @Override
    public CountDownLatch getLatch() {
        return completionLatch;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The listener hears onScanFinished as the first step of the background work, before any
        // scanning.
        taskObserver.onScanFinished();
        scanResult = new ListScanResult();
        // running must be true before progressThread.start, or the thread would see the scan as
        // finished and exit at once.
        this.running = true;

        // update max_api if needed
        if (updateEngine) {
            // Engine registration happens only when updateEngine was requested. A missing engine
            // gives -17, and a nonzero registration code is kept as the result; in both cases the
            // method returns before the progress thread is started.
            AntiVirusEngine engine = AntiVirusEngine.getInstance();
            if (engine == null) {
                this.resultCode = -17;
                return null;
            }
            int rc = engine.registerCurrentThread();
            if (rc != 0) {
                this.resultCode = rc;
                SDKLogger.log("ListScan", "doInBackground error, Update for Max API fail.");
                return null;
            }
            // The engine instance is fetched again after registration and checked for null once
            // more.
            engine = AntiVirusEngine.getInstance();
            if (engine == null) {
                this.resultCode = -17;
                return null;
            }
        }
        progressThread.start();
        // Reports 0% to the callback before the engine starts scanning.
        publishProgress(0, 0, 0);

        //set engine wrapper on observer for mdti flow
        if (scanRequest.mdtiObserver != null) {
            // A URI scan's EngineFdCallback gets the same wrapper the scan itself uses.
            scanRequest.mdtiObserver.setManager(engineWrapper);
        }
        // Blocks until the engine finishes filling scanResult; the returned code becomes
        // resultCode.
        this.resultCode = engineWrapper.scanWithResult(scanRequest, scanResult);
        // Download-folder filtering applies only to URI scans (scanMode 2).
        if (scanRequest.getScanMode() == 2) {
            removeExcludedDetections();
        }

        ScanResultLogger.getInstance().logAvListScanResult(resultCode, scanResult);
        if (scanRequest.isMdtiEnabled()) {
            ATSCPolicy policy = null;
            PolicyCache policyCache;
            // The in-app policy is read only when the task was started with mdtiEnabled and a
            // PolicyCache exists; otherwise policy stays null and only the request's exclude list
            // applies.
            if (mdtiEnabled && (policyCache = PolicyCache.getInstance()) != null) {
                policy = policyCache.getInAppPolicy();
                if (policy == null) {
                    SDKLogger.log(TAG, "no policy");
                }
            }

            applyMdtiExclusions(policy);

            scanResult.arrangeApps();

            ScanResultLogger.getInstance().logMdtiListScanResult(resultCode, scanResult);
        }
        // Cleared only after all result processing, so the progress thread keeps polling until
        // then; join then waits until its last updates are posted before the background work ends.
        this.running = false;

        try {
            progressThread.join();
        } catch (InterruptedException i) {
        }

        return null;
    }

    /**
     * Marks MDTI-detected apps (detectType 1) as excluded and lowers mdtiDetectCount once for
     * each. An app whose severity is not 3 and whose package is in the request's exclude list is
     * excluded locally; every other app goes to the policy check. With a policy whose category
     * flag does not match the app's category, the app is excluded; otherwise it is excluded only
     * if its package is in the policy's exception list. With no policy that list is empty, so only
     * local exclusions happen.
     */
    private void applyMdtiExclusions(@Nullable ATSCPolicy policy) {
        List<String> localFlags = new ArrayList<>(); //for local process
        List<String> policyExceptions = new ArrayList<>();

        int categoryFlg = 0;
        // No counted MDTI detection means there is nothing to exclude.
        if (scanResult.mdtiDetectCount < 1) {
            return;
        }
        if (scanRequest.mdtiExcludeList != null && scanRequest.mdtiExcludeList.length > 0) {
            Collections.addAll(localFlags, scanRequest.mdtiExcludeList);
        }
        if (policy != null) {
            categoryFlg = policy.getCategoryFlag();
            if (categoryFlg == 0) {
                SDKLogger.log(TAG, "[mdtiSetExcludeForScanResult] all flags are off");
            }
            if (policy.getExceptions() != null && policy.getExceptions().length > 0) {
                Collections.addAll(policyExceptions, policy.getExceptions());
            }
        }
        // With no local list and no policy, no app could be excluded.
        if (localFlags.size() == 0 && policy == null) {
            SDKLogger.log(TAG, "[mdtiSetExcludeForScanResult] nothing to do.");
            return;
        }

        //check each file
        for (MalwareAppInfo appInfo : scanResult.appInfos) {
            if (appInfo.detectType != 1) {
                continue;
            }
            // Severity 3 bypasses the local exclude list and always goes to the policy check.
            if (appInfo.severity == 3
                    || !localFlags.contains(appInfo.getPackageName())
                    ) {
                // check policy
                if (policy == null || MalwareAppInfo.matchesCategoryMask(categoryFlg, appInfo.getCategory())) {

                    if (policyExceptions.contains(appInfo.getPackageName())) {
                        appInfo.setExcluded(true);
                        scanResult.mdtiDetectCount--;
                        SDKLogger.log(TAG, "exclude(policy pkg): " + appInfo.getPackageName());
                    }
                } else {
                    appInfo.setExcluded(true);
                    scanResult.mdtiDetectCount--;
                    SDKLogger.log(TAG, "exclude(policy flg): " + appInfo.getPackageName());
                }
            } else {
                // check local
                appInfo.setExcluded(true);
                scanResult.mdtiDetectCount--;
                SDKLogger.log(TAG, "exclude(local): " + appInfo.getPackageName());
            }
        }
    }

    /**
     * info 의 경로가 download 폴더 내부를 가리키는 다른 targetUri 하위에 있으면 true 반환
     *
     * @param info 내부 확인할 파일 정보
     * @return 하위 uri에 포함되면 true
     */
    private boolean isChildOfScanTarget(DetectedItem info) {
        for (int i = 0; i < scanRequest.getTargetUris().length; i++) {
            if (i != scanRequest.getTargetIndex()) {
                Uri uri = scanRequest.getTargetUris()[i];
                if (SdCardUtils.isUriInsideDownloadDir(scanRequest.getContext(), uri)) {
                    if (SdCardUtils.isUriUnderPath(scanRequest.getContext(), info.path, uri)) {
                        SDKLogger.log(ListScanTask.class.getSimpleName(), info.path + " is child of " + uri);
                        return true;
                    }
                }
            }
        }

        SDKLogger.log(ListScanTask.class.getSimpleName(), info.path + " dont need to scan malware");
        return false;
    }


    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        SdkCommandLogger commandLogger = new SdkCommandLogger(1, true, 9);
        commandLogger.reset();

        // The listener gets the result before the callback, whatever the resultCode.
        taskObserver.onResult(0);
        taskObserver.onScanResult(scanResult);

        // With no callback, the error code -101 is logged and the method returns here.
        if (this.callback == null) {
            commandLogger.setErrorCode(-101);

            return;
        }
        // -100 means stopped and still hands over the partial result. Other negatives are errors,
        // and scanResult is dropped so no store handling follows. Zero or positive is success.
        if (resultCode == -100) {
            callback.onStopped(resultCode, scanRequest, scanResult);
        } else if (resultCode < 0) {
            callback.onError(resultCode, scanRequest);
            //비정상 종료 시 scanResult 없음
            scanResult = null;
        } else {
            callback.onComplete(resultCode, scanRequest, scanResult);
        }
        // SDKManager handles the result of stopped or completed scans only, and only when
        // isScanStoreInfo is false and scanStart is 1.
        if (scanResult != null && !scanRequest.isScanStoreInfo() && scanRequest.scanStart == 1) {
            SDKManager sdkManager = SDKManager.getInstance();
            if(sdkManager!=null){
                sdkManager.handleListScanResult(scanRequest, scanResult);
            }
        }

        // Wakes threads waiting on getLatch, then clears the latch and INSTANCE so startScan can
        // create a new task.
        completionLatch.countDown();
        completionLatch = null;
        INSTANCE = null;
        commandLogger.setErrorCode(resultCode);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (this.callback == null) {
            return;
        }
        // values come from publishProgress as percentage, scanned count and total count.
        callback.onProgress(values[0], values[1], values[2]);
    }

    /**
     * Runs beside the scan. Every 300 ms it polls the engine's interim counts into its own
     * ListScanResult, until running turns false, and turns them into percentages. lastProgress
     * holds the next percentage to publish, so the callback sees each step once and in order.
     */
    private class ProgressThread extends Thread {

        final int maxProgress = 100;
        int lastProgress = 0;

        @Override
        public void run() {
            int scannedCount = 0;
            int totalCount = 0;
            //at progress image thread, update upto current status except current one
            ListScanResult resultWhileScan = new ListScanResult();
            while (true) {
                int nextProgress = 0;
                if (isScanFinished()) {
                    break;
                }
                engineWrapper.getResult(resultWhileScan);
                totalCount = resultWhileScan.getTotalCount();
                // A total of 0 means the engine has not counted its targets yet.
                if (totalCount == 0) {
                    cycleWait();
                    continue;
                }
                scannedCount = resultWhileScan.getCompletedCount();
                // While scanned has reached total nothing is published; the final 100% is sent
                // only after the loop.
                if (totalCount <= scannedCount) {
                    cycleWait();
                    continue;//lock busy loop
                }
                // Integer percentage; for example, 37 scanned of 120 gives 3700 / 120 = 30.
                nextProgress = scannedCount * 100 / totalCount;
                publishCyclicProgress(nextProgress, scannedCount, totalCount);
                cycleWait();
            }
            // Only a successful scan is driven to 100%, using the final counts from scanResult.
            if (resultCode == 0) {
                int nextProgress = 100;
                scannedCount = scanResult.getCompletedCount();
                totalCount = scanResult.getTotalCount();
                publishCyclicProgress(nextProgress, scannedCount, totalCount);
            }
        }

        /**
         * Publishes every percentage from lastProgress up to nextProgress inclusive. For example,
         * lastProgress 28 and nextProgress 30 publish 28, 29 and 30 and leave lastProgress at 31.
         * A nextProgress below lastProgress publishes nothing, so progress never goes back.
         */
        private void publishCyclicProgress(int nextProgress, int scannedCount, int totalCount) {
            while (lastProgress <= nextProgress) {
                publishProgress(lastProgress++, scannedCount, totalCount);
            }
        }

        /**
         * Interruption is ignored; the loop simply checks running again.
         */
        private void cycleWait() {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }
    }
}
