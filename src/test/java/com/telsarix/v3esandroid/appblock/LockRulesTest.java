package com.telsarix.v3esandroid.appblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.telsarix.v3esandroid.appblock.service.OverlayAppLockService;
import com.telsarix.v3esandroid.appblock.service.UsageStatsAppLockService;
import com.telsarix.v3esandroid.appblock.view.AppBlockActivity;
import com.telsarix.v3esandroid.service.ServiceStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Foreground-app rules the two lock services rest on. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {
    private final AppLockFixture f = new AppLockFixture();
    private ShadowUsageStatsManager usage;

    @Before
    public void setUp() throws Exception {
        f.setUp();
        f.install("com.example.notes", "Notes");
        f.install(AppLockFixture.LOCKED, "Locked Game");
        AppOpsManager appOps = (AppOpsManager) f.context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), f.context.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        usage = shadowOf((UsageStatsManager) f.context.getSystemService(Context.USAGE_STATS_SERVICE));
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    private void used(String pkg, long at, int eventType) {
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(at - 1_000).setLastTimeStamp(at).setLastTimeUsed(at).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setClass(pkg + ".MainActivity").setTimeStamp(at).setEventType(eventType).build());
    }

    /** The only app used in the last five minutes is the locked one: it is still the app in front. */
    @Test
    public void aLockedAppThatIsTheOnlyOneUsedIsLocked() {
        UsageStatsAppLockService service = new UsageStatsAppLockService(f.context);
        service.addLockedPackage(AppLockFixture.LOCKED);
        service.setLockEnabled(true);
        used(AppLockFixture.LOCKED, System.currentTimeMillis() - 1_000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        service.onStatusChanged(f.context, ServiceStatusListener.STATUS_TICK);

        Intent lock = shadowOf(f.context).getNextStartedActivity();
        assertNotNull(lock);
        assertEquals(AppBlockActivity.class.getName(), lock.getComponent().getClassName());
    }

    /** Leaving the locked app for another takes the overlay down. */
    @Test
    public void leavingTheLockedAppRemovesTheOverlay() throws Exception {
        OverlayAppLockService service = new OverlayAppLockService(f.context);
        service.addLockedPackage(AppLockFixture.LOCKED);
        service.setLockEnabled(true);
        long now = System.currentTimeMillis();
        used(AppLockFixture.LOCKED, now - 3_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        service.onStatusChanged(f.context, ServiceStatusListener.STATUS_TICK);
        assertTrue(service.isOverlayShown());

        used(AppLockFixture.LOCKED, now - 2_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        used("com.example.notes", now - 1_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        service.onStatusChanged(f.context, ServiceStatusListener.STATUS_TICK);

        assertTrue(AppLockFixture.await(() -> !service.isOverlayShown()));
    }
}
