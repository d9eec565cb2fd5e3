/*
 * Combines an on-device list scan with per-package verdicts fetched from a server and hands the
 * merged outcome to the caller on the main thread. The caller registers a ListScanCallback and
 * passes the returned wrapper to the main scan, or registers only a PackageScanListener, then
 * calls startScan. startScan queries the server on a background executor with a timeout, stores
 * the verdicts, and posts a completion step to the main looper. Both the main scan and the server
 * query end in one synchronized decision point; whichever finishes second sends the result. Every
 * delivery path calls reset, which clears the callback and listener, so they must be registered
 * again before the next scan.
 */
package com.telsarix.enginesdk.store_info;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.AHLOHAClient;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.MmsvManager;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ScanRequest;
import com.telsarix.enginesdk.av.WhitelistFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * 결과값을 조합하여 리스너에 전달한다.
 * <p>
 * 서버에서 가져온 패키지 별 결과를 기기 내 설치된 앱 스캔 결과에 적용해, 적합한 결과리스트를 만들어 listener 또는 callback을 통해 응답한다.
 */
public class StoreInfoScanner {

    private static final String TAG = "StoreInfoScanner";
    private ListScanCallback callback = null;
    private PackageScanListener listener = null;

    /**
     * Starts true but setCallback stores false. It raises the server query size floor to 500 and
     * picks the 20 s wait over the 5 s one.
     */
    private boolean fastScan = true;
    /**
     * Fields 43 to 45 keep the main scan outcome when it arrives before the verdicts, so
     * onWhiteScanDone can send it later.
     */
    private int mainScanStatus;
    private ListScanResult pendingResult = null;
    private ScanRequest pendingTarget = null;
    /**
     * True at start and after reset. It turns false only once the bootstrap passes its
     * availability checks, and is set again after the wait: true on timeout or when no verdicts
     * came back.
     */
    private boolean storeScanFailed = true;
    /**
     * Set only by the wrapper's onStopped; the send methods then report onStopped instead of
     * onComplete.
     */
    private boolean mainScanDone = false;
    private ExecutorService executor;
    private boolean isRunning = false;
    /**
     * False before the first scan and once a shutdown executor has finished its task.
     */
    private boolean isExecutorRunning() {
        return executor != null && !executor.isTerminated();
    }

    /**
     * Package name to verdict: 0 is trusted and 1 is untrusted, as sendSingleResult reads them. It
     * stays null until the query task finishes.
     */
    private Map<String, Integer> packageVerdicts = null;

    /**
     * Returns to the idle state so a new scan can start. It also interrupts a query still running,
     * so a stale query cannot set packageVerdicts for a later scan.
     */
    private synchronized void reset() {
        mainScanStatus = 0;
        pendingResult = null;
        pendingTarget = null;
        mainScanDone = false;
        packageVerdicts = null;
        storeScanFailed = true;
        callback = null;
        listener = null;
        terminateTaskIfRunning();
        isRunning = false;
    }

    /**
     * Main scan finished. If the server side is already known to have failed, the plain result
     * goes out. If verdicts are still pending, the result is parked. Otherwise it is filtered and
     * sent now.
     */
    private synchronized void onMainScanDone(int status, ScanRequest target, ListScanResult scanResult) {
        SDKLogger.log(TAG, "onMainScanDone, is storeScanFailed : " + storeScanFailed);
        if (storeScanFailed) {
            sendMainResultOnly(status, target, scanResult);
        } else if (packageVerdicts == null) {
            SDKLogger.log(TAG, "server request is undone, store the data and waits for its termination");
            pendingTarget = target;
            mainScanStatus = status;
            pendingResult = scanResult;
        } else {
            SDKLogger.log(TAG, "Subtract the untrusted packages from scanResult and send");
            sendCombinedResult(packageVerdicts, status, target, scanResult);
        }
    }

    /**
     * Server side finished, posted on the main thread. It sends only when a main result is parked;
     * otherwise onMainScanDone sends later. If onError already reset the state, nothing is parked
     * and nothing is sent.
     */
    private synchronized void onWhiteScanDone() {
        SDKLogger.log(TAG, "onWhiteScanDone, is storeScanFailed : " + storeScanFailed);
        if(!storeScanFailed){
            if (pendingResult != null){
                sendCombinedResult(packageVerdicts, mainScanStatus, pendingTarget, pendingResult);
            }
        }else{
            if (pendingResult != null && pendingTarget != null){
                sendMainResultOnly(mainScanStatus, pendingTarget, pendingResult);
            }
        }
    }

    /**
     * Logs the delivered result only when the MMSV log activation value equals 1.
     */
    private void reportToManager(ScanRequest target, ListScanResult result){
        MmsvManager mmsvManager = MmsvManager.getInstance();
        if (mmsvManager == null) return;
        if (mmsvManager.getLogActivation() != 1) return;
        SDKManager manager = SDKManager.getInstance();
        if(manager == null) return;
        manager.logScanResult(target, result);
    }

    /**
     * Wraps the scan result in a WhitelistFilter and applies the verdicts. The filter object
     * itself is what the caller and the logger receive.
     */
    private void sendCombinedResult(@NonNull Map<String, Integer> packageVerdicts,
                                    int status, @NonNull ScanRequest target, @NonNull ListScanResult scanResult) {
        SDKLogger.log(TAG, "sendCombinedResult");
        WhitelistFilter filter = new WhitelistFilter(scanResult);
        filter.applyFilter(packageVerdicts);
        if (mainScanDone) {
            callback.onStopped(status, target, filter);
        } else {
            callback.onComplete(status, target, filter);
        }
        reportToManager(target, filter);
        reset();
    }

    /**
     * Used when no verdicts are usable; the unfiltered scan result is delivered as is.
     */
    private void sendMainResultOnly(int status, ScanRequest target, ListScanResult scanResult) {
        SDKLogger.log(TAG, "sendMainResultOnly");
        if (mainScanDone) {
            callback.onStopped(status, target, scanResult);
        } else {
            callback.onComplete(status, target, scanResult);
        }

        reportToManager(target, scanResult);
        reset();
    }

    /**
     * Runs under the lock from the wrapper's onError and drops any pending server outcome through
     * reset.
     */
    private void sendMainScanFailed(int status, ScanRequest target) {
        SDKLogger.log(TAG, "sendMainScanFailed");
        if (callback != null) {
            callback.onError(status, target);
        }
        reset();
    }

    /**
     * Listener mode: only verdicts are reported, with no device scan result. A failed server step
     * yields onError(null).
     */
    private void sendSingleResult() {
        SDKLogger.log(TAG, "sendSingleResult");
        if (listener == null) {
            reset();
            return;
        }
        if (storeScanFailed) {
            listener.onError(null);
        } else {
            List<String> trustedApp = new ArrayList<>();
            List<String> untrustedApp = new ArrayList<>();
            Map<String, Integer> copy_for_safe_read;
            // The map is copied under the lock so the loop does not race with the query thread
            // assigning the field.
            synchronized (this) {
                copy_for_safe_read = new HashMap<>(packageVerdicts);
            }

            for (Map.Entry<String, Integer> entry : copy_for_safe_read.entrySet()) {
                // Example: {a=0, b=1, c=2} gives trusted [a] and untrusted [b]; c is only logged.
                if (entry.getValue() == 0) {
                    trustedApp.add(entry.getKey());
                } else if (entry.getValue() == 1) {
                    untrustedApp.add(entry.getKey());
                } else {
                    SDKLogger.log(TAG, "Unknown entry value " + entry.getValue() + " from package : " + entry.getKey());
                }
            }
            listener.onResult(trustedApp, untrustedApp);
        }
        reset();
    }

    public ListScanCallback setCallback(ListScanCallback callback) {
        return setCallbackWithFlag(callback, false);
    }

    /**
     * Throws if a scan is running or callback is null. The returned wrapper must be given to the
     * main scan so its results reach onMainScanDone.
     */
    public ListScanCallback setCallbackWithFlag(ListScanCallback callback, boolean fastScan) {
        synchronized (this) {
            if (isRunning) throw new IllegalStateException("Cannot combine callback while running");
            if (callback == null) throw new IllegalStateException("Parameter callback cannot be null");
            this.callback = callback;
            this.fastScan = fastScan;
        }
        return new ListScanCallback() {
            @Override
            public void onStopped(int status, ScanRequest target, ListScanResult scanResult) {
                // onStopped marks the stop, then cuts the server query short before deciding.
                // packageVerdicts is then usually still null, and the main result waits for
                // onWhiteScanDone.
                synchronized (StoreInfoScanner.this) {
                    mainScanDone = true;
                }
                terminateTaskIfRunning();
                onMainScanDone(status, target, scanResult);
            }

            @Override
            public void onError(int status, ScanRequest target) {
                synchronized (StoreInfoScanner.this) {
                    sendMainScanFailed(status, target);
                }
            }

            @Override
            public void onComplete(int status, ScanRequest target, ListScanResult scanResult) {
                onMainScanDone(status, target, scanResult);
            }

            @Override
            public void onProgress(int status, int totalTarget, int currentDone) {
                // Progress is forwarded directly; it is dropped once reset has cleared the
                // callback.
                if (StoreInfoScanner.this.callback == null) return;
                StoreInfoScanner.this.callback.onProgress(status, totalTarget, currentDone);
            }
        };
    }

    public void setListener(PackageScanListener listener) {
        synchronized (this) {
            if(isRunning) throw new IllegalStateException("Cannot set listener while running");
            // A listener cannot be combined with a registered callback; after reset clears the
            // callback, this is allowed again.
            if(this.callback != null) throw new IllegalStateException("ADS Single scan is unavailable when combined callback declared");
            this.listener = listener;
        }

    }

    /**
     * The unsynchronized check skips locking in the common idle case. The second check inside the
     * lock keeps a concurrent shutdown from being repeated.
     */
    public void terminateTaskIfRunning() {
        if (isExecutorRunning()){
            synchronized(this) {
                SDKLogger.log(TAG, "terminateTaskIfRunning");
                if (isExecutorRunning()) {
                    executor.shutdownNow();
                }
            }
        }
    }

    /**
     * Returns 0 when the scan starts and -3 if one is already running. It throws when there is no
     * main looper or neither callback nor listener is set.
     */
    public int startScan(Context context) throws IllegalStateException {
        synchronized (this) {
            if (Looper.getMainLooper() == null) {
                AHLOHAClient.reportErrorCallback(1, 49, -17, null);
                throw new IllegalStateException("ADS Scan cannot run before MainLooper is prepared");
            }
            if(callback == null && listener == null) throw new IllegalStateException("ADS Scan cannot run without callback");
            if(isRunning){
                SDKLogger.log(TAG, "StoreInfoScanner isRunning");
                return -3;
            }
            else isRunning = true;
        }
        // 결과는 메인 스레드에서 비동기적으로 전달한다.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A one-off thread runs the bootstrap. shutdown at the end lets it exit once this single
        // task completes.
        ExecutorService bootstrapExecutor = Executors.newSingleThreadExecutor();
        bootstrapExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MmsvManager mmsvManager = MmsvManager.getInstance();
                String baseUrlFromMMSV = null;
                // The server step is skipped when: there is no manager; both scan flags are off;
                // there is no base URL; or a previous query executor has not terminated. The main
                // result is then sent alone.
                if (mmsvManager == null || (!(mmsvManager.isScanEnabled() || mmsvManager.isStoreScanEnabled()) || (baseUrlFromMMSV = mmsvManager.getStoreAppScanBaseUrl()) == null) || isExecutorRunning()) { // 서버스캔 사용 불가능 여부 체크
                    SDKLogger.log(TAG, "mmsvManager == null " + (mmsvManager == null) + " baseUrlFromMMSV : "+ baseUrlFromMMSV + " isExecutorTaskRunning() : " + isExecutorRunning());
                    // Written without the lock, unlike the later writes to this field.
                    storeScanFailed = true;
                    handler.post(callback == null ? new Runnable() { // 서버스캔 결과값 false 설정, 다음 단계로 진행
                        @Override
                        public void run() {
                            sendSingleResult();
                        }
                    } : new Runnable() {
                        @Override
                        public void run() {
                            onWhiteScanDone();
                        }
                    });
                    return;
                }

                // The manager supplies a host without a scheme; https is always prepended.
                final String baseUrl = "https://" + baseUrlFromMMSV;
                int cacheTtl = mmsvManager.getCacheTtl();
                int maxSize = mmsvManager.getMaxSize();
                // Installer filtering applies only to the full scan. The ratio check is skipped in
                // fast mode, and the flag is passed negated to the query.
                final Set<String> includedInstallers = fastScan ? null : mmsvManager.getIncludedInstallers();
                final boolean ratioAllowed = fastScan || mmsvManager.isStoreAppScanRatioAllowed();

                // Single-element arrays let the anonymous callback write status and message back
                // to this thread.
                final int[] statusHolder = new int[]{0};
                final String[] messageHolder = new String[]{null};
                final SignatureCallback signatureCallback = new SignatureCallback() {
                    @Override
                    public void onResult(int status){
                        statusHolder[0] = status;
                    }
                    @Override
                    public void onMessage(String message){
                        messageHolder[0] = message;
                    }
                };

                synchronized (StoreInfoScanner.this) {
                    storeScanFailed = false;
                    packageVerdicts = null;
                    executor = Executors.newSingleThreadExecutor();
                }
                try {
                    // Examples: fast mode with maxSize 100 becomes 500. Full mode with -1 becomes
                    // 200, and any other value is kept.
                    if (fastScan) maxSize = Math.max(maxSize, 500);
                    else maxSize = maxSize == -1 ? 200 :maxSize;
                    final int size = maxSize;
                    final boolean ratio = ratioAllowed;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ServerPackageQuery query = new ServerPackageQuery(context, signatureCallback);
                            // A cache TTL of -1 from the manager falls back to 30.
                            Map<String, Integer> tempResult = query.queryPackageVerdicts(baseUrl, cacheTtl == -1 ? 30 : cacheTtl, size, !ratio, includedInstallers);
                            synchronized (StoreInfoScanner.this) {
                                packageVerdicts = tempResult;
                            }
                        }
                    });
                } catch (RejectedExecutionException reject) {
                    SDKLogger.log(TAG, "ADS execution rejected : " + reject.getMessage());
                    //Exception : handle below
                }
                // shutdown lets the submitted query finish; awaitTermination then waits at most
                // the timeout, and the task may keep running after it.
                executor.shutdown();
                try {
                    final long timeoutSeconds = fastScan ? 20 : 5;
                    boolean isScanIntime = executor.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
                    // 상태값이 2일 때는 타임아웃이 발생할 수 있다. 상태값이 2일 때 오진단방지를 위해 오류 수집을 하지 않는다.
                    // 스캔 안됐음으로 판단하는 조건.
                    // 타임아웃이 발생하거나, packageVerdicts 이 없을 경우
                    synchronized (StoreInfoScanner.this) {
                        //storeScanFailed가 false가 되는 시점 == isScanIntime 이면서 packageVerdicts가 생성된 경우
                        storeScanFailed = !isScanIntime || packageVerdicts == null;
                    }
                    // A timeout is reported only when the query status is below 2. The detail
                    // reads "[status]message[IDLE:1]" when the device is idle.
                    if(!isScanIntime && statusHolder[0] < 2) {
                        String detail = String.format(Locale.US, "[%d]%s[IDLE:%d]", statusHolder[0], messageHolder[0], (FileUtils.isDeviceIdle(context) ? 1 : 0));
                        AHLOHAClient.reportErrorFull(1, 49, -275, detail, null);
                    }
                    SDKLogger.log(TAG, "Scan intime? " + isScanIntime + ", success? : " + !storeScanFailed + ", status : " + statusHolder[0]);
                    // A callback present at this point chooses the combine path; otherwise the
                    // listener path runs.
                    handler.post(callback == null ? new Runnable() { // 성공이든 실패든 리스너 앱 스토어 결과 체크 후 콜백 호출
                        @Override
                        public void run() {
                            sendSingleResult();
                        }
                    } : new Runnable() {
                        @Override
                        public void run() {
                            onWhiteScanDone();
                        }
                    });
                } catch (InterruptedException e) {
                    // When interrupted, nothing is posted and reset is not called from this
                    // thread.
                    SDKLogger.log(TAG, "ADS interrupted : " + e.getMessage());
                }
            }
        });
        // The bootstrap runs in the background, so the return value only says whether the scan was
        // started.
        bootstrapExecutor.shutdown();
        return 0;
    }


}
