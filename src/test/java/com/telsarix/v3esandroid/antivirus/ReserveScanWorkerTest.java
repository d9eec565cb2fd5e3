package com.telsarix.v3esandroid.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The reserved scan: the worker starts a scan (type 3) and queues the next run through SettingWorker.scheduleReserveScan. */
@RunWith(RobolectricTestRunner.class)
public class ReserveScanWorkerTest {

    @After
    public void engineLicenceEnds() throws Exception {
        ScanTestSupport.engineLicenceEnds();
    }

    @Test
    public void runsAScanAndReschedules() throws Exception {
        Application app = ScanTestSupport.app();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        SettingsStore settings = new SettingsStore(app);
        // a daily reserved scan at 03:00
        settings.putString("preference_reserv_scan_mod_on", "Y");
        settings.putBoolean("preference_reserv_scan_on", true);
        settings.putInt("preference_reserv_scan_cycle", 1);
        settings.putString("preference_reserv_scan_cycle_time", "03:00");
        // engine updates may not use mobile data (-1001): the scan goes on without one
        settings.putBoolean("preference_data_network", false);

        ReserveScanWorker worker = TestListenableWorkerBuilder.from(app, ReserveScanWorker.class).build();
        ListenableWorker.Result result = worker.startWork().get();

        assertEquals(ListenableWorker.Result.success(), result);
        AntiVirusScanner scanner = AntiVirusScanner.getInstance(app);
        assertEquals("a reserved scan runs", 3, scanner.getStatus());
        List<WorkInfo> next = WorkManager.getInstance(app).getWorkInfosByTag(ReserveScanWorker.WORK_NAME).get();
        assertEquals("the next run is queued", 1, next.size());
        assertEquals(WorkInfo.State.ENQUEUED, next.get(0).getState());
        assertTrue(ScanTestSupport.await(() -> !scanner.isScanning(), 60000));
    }
}
