/*
 * Holds the background scan settings in one process-wide instance, set through chained setters,
 * and passes them to a NougatScheduler on start. stop cancels through a fresh NougatScheduler. The
 * interval, license, boot flag and receiver class must be set before start, because start reads
 * them only at that moment.
 */
package com.telsarix.enginesdk.back;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.telsarix.enginesdk.SDKLogger;

/**
 * NougatScheduler wrapper
 */
public class ScanScheduler {
    private static final String TAG = "g";
    /**
     * The fixed job id under which LollipopScheduler registers and cancels its job.
     */
    static final int JOB_ID = 636118;
    /**
     * For example, an interval of 30 minutes becomes 30 × 60,000 = 1,800,000 ms in start.
     */
    static final long MILLIS_PER_MINUTE = 60L*1000L;
    private long intervalMinutes = 0L;
    private String license = null;
    private boolean bootStart = false;
    private Class receiverClass = null;

    private volatile static ScanScheduler instance = null;

    /**
     * Double-checked locking on the volatile field creates the instance once, even when threads
     * race to get it.
     */
    public static ScanScheduler getInstance() {
        if(instance == null) {
            synchronized (ScanScheduler.class) {
                if(instance == null) {
                    instance = new ScanScheduler();
                }
            }
        }
        return instance;
    }

    public ScanScheduler setLicense(String license) {
        this.license = license;
        return this;
    }

    public long getIntervalMinutes() {
        return intervalMinutes;
    }

    /**
     * @param min 알림간격(분)
     * @return The scheduler instance
     */
    public ScanScheduler setIntervalMinutes(long min) {
        this.intervalMinutes = min;
        return this;
    }
    public boolean isBootStart() {
        return bootStart;
    }
    /**
     * 재부팅 후 앱 자동실행 사용
     * @return Scheduler instance
     */
    @RequiresPermission("android.permission.RECEIVE_BOOT_COMPLETED")
    public ScanScheduler enableOnBoot() {
        // Nothing here sets bootStart back to false once it is enabled.
        this.bootStart = true;
        return this;
    }

    public Class getReceiverClass() {
        return receiverClass;
    }
    /**
     * 백그라운드 검사를 할 Receiver class
     * @return Scheduler instance
     */

    public ScanScheduler setReceiverClass(Class cls) {
        this.receiverClass = cls;
        return this;
    }


    public String getLicense() {
        return license;
    }

    /**
     * 스케쥴러를 시작
     * @see #setIntervalMinutes
     * @see #enableOnBoot
     * @see #setReceiverClass
     */
    public int start(@NonNull Context context) {
        SDKLogger.debug(TAG, "ScheduledScan - initialize");
        // The default interval of 0 yields 0 ms, which is passed through unchanged.
        long intervalMillis = intervalMinutes*MILLIS_PER_MINUTE;
        SDKLogger.info(TAG, "Scheduler Nougat - initialize");
        return new NougatScheduler(context).schedule3(intervalMillis, license, bootStart, receiverClass);
    }

    public int stop(@NonNull Context context) {
        SDKLogger.debug(TAG, "ScheduledScan - stop");
        SDKLogger.info(TAG, "Scheduler Nougat - stop");
        return new NougatScheduler(context).cancel();
    }
}
