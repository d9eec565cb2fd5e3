/*
 * Registers and cancels one periodic JobScheduler job on API 24 and later. schedule3 checks its
 * arguments and builds a JobInfo through buildJobInfo. That JobInfo targets the given service
 * class, carries the license string in its extras, needs any network, and is then handed to the
 * system scheduler. cancel removes the job by the same fixed id. Both methods read the scheduler
 * service from the constructor's context and return 0 on success and a negative code otherwise.
 */
package com.telsarix.enginesdk.back;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.telsarix.enginesdk.SDKLogger;

/**
 * SDK backend scheduler for the Android Nougat version.
 */
class NougatScheduler {
    private static final String TAG = "m";

    // job id for Android JobService scheduler service
    private static final int JOB_ID = 636118;

    // job period for Android JobService scheduler service
    private static final long PERIOD_MILLIS = 5 * 60 * 1000L;

    private Context context;

    NougatScheduler(Context context) {
        this.context = context;
    }

    @SuppressLint({ "JobSchedulerService", "MissingPermission" })
    @RequiresApi(api = Build.VERSION_CODES.N)
    private JobInfo buildJobInfo(long period_millis, String AE_license, boolean persisted, Class serviceClass) {
        PersistableBundle pb = new PersistableBundle();
        pb.putString("license", AE_license);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, serviceClass))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(pb)
                .setPeriodic(period_millis, PERIOD_MILLIS)
                .setPersisted(persisted);

        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    int schedule3(long period_millis, String AE_license, boolean persisted, Class jobServiceClass) {
        // Returns -15 before touching the system service when the period is zero or negative, or
        // when the license or service class is null.
        if (period_millis <= 0 || AE_license == null || jobServiceClass == null) {
            return -15;
        }
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js.schedule(buildJobInfo(period_millis, AE_license, persisted, jobServiceClass)) == JobScheduler.RESULT_SUCCESS) {
            SDKLogger.log(TAG, "Scheduler Nougat - schedule success");
            return 0;
        } else {
            SDKLogger.log(TAG, "Scheduler Nougat - schedule failed");
            return -1;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    int cancel() {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.cancel(JOB_ID);
        // cancel reports no outcome, so success is judged by whether a job with this id is still
        // pending afterwards.
        if (js.getPendingJob(JOB_ID) == null) {
            SDKLogger.log(TAG, "Scheduler Nougat - stop success");
            return 0;
        } else {
            SDKLogger.log(TAG, "Scheduler Nougat - stop failed : job remains");
            return -1;
        }
    }

}
