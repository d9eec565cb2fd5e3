/*
 * Runs a background scan as a scheduled job; an app subclasses it and supplies handleComplete,
 * handleError and onMessage. onStartJob keeps the job parameters and reads the license from the
 * job extras. onStartCommand reads the license and an "error" code from intent extras. startScan
 * builds an anonymous ScanController whose callbacks end in finishOrUnload. That method either
 * asks the controller to unload the engine, whose onUnloaded then calls terminate, or terminates
 * at once. The boolean each handler returns decides whether the job ends when no unload happens.
 */
package com.telsarix.enginesdk.back;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ScanRequest;

import java.util.List;

/**
 * Background 검사를 위한 JobService; 본 서비스를 사용할 앱에서 서비스의 Concrete class를 생성하여야 한다.
 * License는 intent props로 전달
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BackgroundJobService extends JobService {
    private static final String TAG = "d";
    private ScanController scanner;
    private JobParameters jobParams;
    /**
     * @param result Scan result object from {@link ScanController}
     */
    public abstract boolean handleComplete(int errorCode, ScanRequest request, ListScanResult result);

    public abstract boolean handleError(int errorCode, @Nullable ScanRequest request);

    public abstract void onMessage(int errorCode, Object obj);

    /**
     * Stops the service without creating a scanner if any task of this app is running, so no scan
     * starts while the app is in use.
     */
    private void startScan(Context context, String license) {
        // Check whether app is on foreground or not before injecting ScanTask
        if (!isAppInForeground(context)) {
            // A running task of this app means no controller is created and the service stops
            // right away.
            SDKLogger.info(TAG, "Process is now in foreground");
            stopSelf();
            return;
        }
        // Progress reports are dropped, and a cancel always takes the unload path as if a handler
        // had returned true.
        scanner = new ScanController(context) {
            @Override
            public void onMessage(int errorCode, Object obj) {
                BackgroundJobService.this.onMessage(errorCode, obj);
            }
            @Override
            public void onCancel(int errorCode, ScanRequest request, ListScanResult result) {
                BackgroundJobService.this.finishOrUnload(true, true);
            }
            @Override
            public void onProgress(int errorCode, int total, int completed) {
            }
            @Override
            public void onScanError(int errorCode, ScanRequest request) {
                boolean eng = handleError(errorCode, request);
                // -17 is what ScanController reports when engine init or unload throws. No unload
                // is attempted, and the job ends only if handleError returned true.
                if(errorCode == -17) {
                    finishOrUnload(false, eng);
                    return;
                }
                finishOrUnload(true, eng);
            }
            @Override
            public void onComplete(int errorCode, ScanRequest request, ListScanResult result) {
                boolean eng = handleComplete(errorCode, request, result);
                finishOrUnload(true, eng);
            }

            @Override
            public void onUnloaded() {
                terminate();
            }
        };
        scanner.init(license);
    }
    /**
     * @return false if a task of this app is running
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // With no activity manager the app is treated as having no running task, so the scan
        // proceeds.
        if(am == null) {
            return true;
        }
        // From Q on, the app's own tasks are checked for isRunning. Earlier versions search up to
        // 100 running tasks for one whose base activity belongs to this package.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            for (ActivityManager.AppTask task : tasks) {
                if(task.getTaskInfo() == null) continue;
                if(task.getTaskInfo().isRunning)
                    return false;
            }
            return true;
        }
        List<ActivityManager.RunningTaskInfo> statusList = am.getRunningTasks(100);
        if(statusList == null) {
            return true;

        }
        //noinspection deprecation
        for(ActivityManager.RunningTaskInfo stat : statusList) {
            //noinspection deprecation
            if (stat.baseActivity != null && stat.topActivity != null && stat.baseActivity.getPackageName().equals(context.getPackageName()))
                return false;
        }
        return true;
    }
    /**
     * @param isComplete To decide whether to unload engine or not
     */
    private void finishOrUnload(boolean isComplete, boolean eng) {
        // With isComplete and a scanner, the engine is unloaded only when no task of the app is
        // running; otherwise the call is only logged and the job stays open. Without a scanner, or
        // without isComplete, eng alone decides whether to terminate.
        if(isComplete) {
            if(scanner == null) {
                if(eng) {
                    terminate();
                }
                return;
            }
            if(isAppInForeground(getApplicationContext())) {
                SDKLogger.info(TAG, "Is in background : unload called");
                scanner.unload();
            }
            else {
                SDKLogger.info(TAG, "Ignore unload call: app is now in foreground");
            }
        } else if(eng) {
            terminate();
        }


    }
    private void terminate() {
        SDKLogger.info(TAG, "onTerminate all");
        // Reports the job as done without asking for a reschedule, then stops the service.
        jobFinished(jobParams, false);
        stopSelf();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or missing extras are reported as -15, and no scan starts.
        if(intent == null) {
            finishOrUnload(false, handleError(-15, null));
            return Service.START_NOT_STICKY;
        }
        if(intent.getExtras() == null) {
            finishOrUnload(false, handleError(-15, null));
            return Service.START_NOT_STICKY;
        }
        int error = intent.getExtras().getInt("error", 0);
        // An error extra of -1 skips the scan and goes through the completion path, which unloads
        // an existing controller's engine or, with none, terminates only if handleError returned
        // true. Any other value, including the default 0, starts a scan.
        if(error == -1) {
            finishOrUnload(true, handleError(error, null));
            return Service.START_NOT_STICKY;
        }
        startScan(getApplicationContext(), intent.getExtras().getString("license"));
        return Service.START_NOT_STICKY;
    }
    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        jobParams = params;
        startScan(context, params.getExtras().getString("license"));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule a job that it stops.
        return false;
    }
}
