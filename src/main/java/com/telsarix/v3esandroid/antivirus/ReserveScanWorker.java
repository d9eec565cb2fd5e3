/*
 * Runs a WorkManager job that starts a scan through the shared AntiVirusScanner and, on every
 * path, schedules the next reserve scan. If a scan is already running, or startScanType returns
 * nonzero, the job is rescheduled and reported as failed; otherwise it is marked successful
 * straight after the scan starts. The listener mostly just logs; onScanStopped unregisters it and
 * sets the result future.
 */
package com.telsarix.v3esandroid.antivirus;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.setting.SettingWorker;
import com.google.common.util.concurrent.ListenableFuture;

public class ReserveScanWorker extends ListenableWorker {

    /**
     * Public name for this work, for callers that refer to it by name.
     */
    public static final String WORK_NAME = "reserve_scan";
    private SettableFuture<Result> resultFuture;
    private AntiVirusScanner.ScanListener scanListener;

    public ReserveScanWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // Made fresh on each startWork call and returned on every path.
        resultFuture = SettableFuture.create();
        scanListener = new AntiVirusScanner.ScanListener() {
            @Override
            public void onDeviceStep() {
                AppLogger.log("OnSMDeviceStart in worker in msdk");
            }

            @Override
            public void onFlagsChanged(int flag) {
                AppLogger.log("OnSMDeviceFinish in worker in msdk");
            }

            @Override
            public void onIdle() {
                AppLogger.log("OnSMPrivacyFinish in worker in msdk");
            }

            @Override
            public void onScanBegun() {
                AppLogger.log("OnSMPrivacyStart in worker in msdk");
            }

            @Override
            public void onScanFinished(boolean res, int resultCountDetailGeneral, int detailGeneralTotalCount, int resultCountOthers) {
                AppLogger.log("OnSMScanFinish in worker in msdk");
            }

            @Override
            public void onScanProgress(int what, int scanned, int total) {}

            @Override
            public void onScanStarting() {
                AppLogger.log("OnSMScanStart in worker in msdk");
            }

            @Override
            public void onScanStopped() {
                AppLogger.log("OnSMAllCompleted in worker in msdk");
                // The only callback that unregisters the listener, so it stays registered until
                // the scanner reports that the scan has stopped.
                AntiVirusScanner.getInstance(getApplicationContext()).removeListener(scanListener);
                resultFuture.set(Result.success());
            }

            @Override
            public void onStatusCode(int statusCode) {
                AppLogger.log("OnSMUpdateFinish in worker in msdk");
            }

            @Override
            public void onUpdateStarting() {
                AppLogger.log("OnSMUpdateStart in worker in msdk");
            }
        };
        AppLogger.logWithTag("ReserveScanWorker", "ReserveScanWorker doWork");

        Context context = getApplicationContext();
        StaticService.refreshNotification(context);
        AntiVirusScanner antiVirusScanner = AntiVirusScanner.getInstance(context);
        // A scan already in progress is not interrupted; this run fails and another reserve scan
        // is scheduled.
        if (antiVirusScanner.isScanning()) {
            AppLogger.logWithTag("ReserveScanWorker", "RET_BUSY");
            new SettingWorker().scheduleReserveScan(context, false);
            resultFuture.set(Result.failure());
            return resultFuture;
        }

        // Registered before the scan starts so that no early callback is missed.
        antiVirusScanner.addListener(scanListener);

        // Zero means the scan started; any other value is logged and the listener is removed
        // again.
        int opResult = antiVirusScanner.startScanType(3);
        if (opResult != 0) {
            AppLogger.log("startSmartUpdate end in worker with error : " + opResult);
            new SettingWorker().scheduleReserveScan(context, false);
            AntiVirusScanner.getInstance(getApplicationContext()).removeListener(scanListener);
            resultFuture.set(Result.failure());
            return resultFuture;
        }

        // On success, rescheduling also happens here, so every outcome queues the next reserve
        // scan.
        new SettingWorker().scheduleReserveScan(context, false);
        resultFuture.set(Result.success());
        return resultFuture;
    }
}
