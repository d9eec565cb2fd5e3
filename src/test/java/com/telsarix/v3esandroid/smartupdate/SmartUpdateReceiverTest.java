package com.telsarix.v3esandroid.smartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.common.util.concurrent.ListenableFuture;
import com.telsarix.v3esandroid.antivirus.ScanTestSupport;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Smart update: attempted only once the screen is off and the device is charging. */
@RunWith(RobolectricTestRunner.class)
public class SmartUpdateReceiverTest {

    @Test
    public void updatesWhenScreenOffAndCharging() {
        Application app = RuntimeEnvironment.getApplication();
        AuthState.saveAuthResult(app, 0x34);
        SettingsStore settings = new SettingsStore(app);
        settings.putBoolean("preference_smart_update", true);
        SmartUpdateReceiver receiver = new SmartUpdateReceiver();

        // Screen on and charging: no attempt, so the try time stays unset.
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(0L, settings.getLong("smartupdatetry", 0L));

        // Screen off while charging: the smart update is due and attempted (the try time is stamped).
        long before = System.currentTimeMillis();
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(settings.getLong("smartupdatetry", 0L) >= before);
    }

    @Test
    public void enqueuingTheSmartUpdateTwiceKeepsOnePeriodicWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);

        SmartUpdateReceiver.enqueueSmartUpdateWork(app);
        SmartUpdateReceiver.enqueueSmartUpdateWork(app);

        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("smart_update").get().size());
    }

    @Test
    public void reserveUpdateWorkEndsWhenTheUpdateDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        AuthState.saveAuthResult(app, 0x34);
        // updates may use the mobile network (Robolectric's default network)
        new SettingsStore(app).putBoolean("preference_data_network", true);
        ScanTestSupport.pastEngineLicence(app);
        // the manager outlives a test: one for this test's application reads its settings
        Field manager = SmartUpdateManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        try {
            SmartUpdateWorker worker = TestListenableWorkerBuilder.from(app, SmartUpdateWorker.class)
                    .setInputData(new Data.Builder().putInt(SmartUpdateWorker.WORKER_TYPE_KEY, SmartUpdateWorker.TYPE_RESERVE_UPDATE).build())
                    .build();
            ListenableFuture<ListenableWorker.Result> work = worker.startWork();
            // the update's result arrives on the main thread
            assertTrue(ScanTestSupport.await(work::isDone, 60000));
            assertFalse(SmartUpdateManager.getInstance(app).isRunning());
        } finally {
            ScanTestSupport.engineLicenceEnds();
        }
    }
}
