/*
 * Schedules and cancels one periodic JobScheduler job identified by ScanScheduler.JOB_ID. The job
 * points at a given component class and carries the license in its extras under "license", the key
 * BackgroundJobService.onStartJob reads. Both operations return 0 on success and -1 on failure,
 * and schedule2 returns -15 for bad arguments.
 */
package com.telsarix.enginesdk.back;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.telsarix.enginesdk.SDKLogger;

class LollipopScheduler {
    private static final String TAG = "l";
    private Context context;

    LollipopScheduler(Context context) {
        this.context = context;
    }
    /**
     * Set a scheduler for background scanning
     * @param intervalMillis Scan task repeat interval
     * @param license license key
     * @param bootStart  Is started on reboot
     * @param componentClass The class which receives alarms
     */

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    int schedule2(long intervalMillis, String license, boolean bootStart, Class componentClass) {
        // Rejects a non-positive interval, a null license or a null class before touching the
        // scheduler.
        if(intervalMillis<= 0 || license == null || componentClass == null)
            return -15;

        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        JobInfo jobInfo = buildJobInfo(intervalMillis, license, bootStart, componentClass);
        int result = scheduler.schedule(jobInfo);
        if(result == JobScheduler.RESULT_SUCCESS) {
            SDKLogger.info(TAG, "Scheduler Lollipop - schedule success");
            return 0;
        }
        else {
            SDKLogger.info(TAG, "Scheduler Lollipop - schedule failed");
            return -1;
        }
    }

    @SuppressLint({"JobSchedulerService", "MissingPermission"})
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private JobInfo buildJobInfo(long intervalMillis, String license, boolean bootStart, Class componentClass) {

        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("license", license);
        // Reusing the fixed JOB_ID means a new schedule replaces any job already registered under
        // it. Some network must be available before the job runs. setPersisted keeps the job
        // across reboots when bootStart is true, which needs the RECEIVE_BOOT_COMPLETED
        // permission.
        return new JobInfo.Builder(ScanScheduler.JOB_ID, new ComponentName(context, componentClass))

                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle)
                .setPeriodic(intervalMillis)
                .setPersisted(bootStart)
                .build();
    }

    /**
     * Cancel scheduler
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    int cancel() {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The cancel is then checked by looking for JOB_ID among pending jobs; finding it returns
        // -1.
        jobScheduler.cancel(ScanScheduler.JOB_ID);
        for(JobInfo info : jobScheduler.getAllPendingJobs()) {
            if(info.getId() == ScanScheduler.JOB_ID) {
                SDKLogger.info(TAG, "Scheduler Lollipop - stop failed : job remains");
                return -1;
            }
        }
        SDKLogger.info(TAG, "Scheduler Lollipop - stop success");
        return 0;
    }
}
