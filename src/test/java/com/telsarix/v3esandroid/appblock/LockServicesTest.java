package com.telsarix.v3esandroid.appblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.google.gson.JsonObject;
import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;
import com.telsarix.v3esandroid.appblock.service.BaseAppLockService;
import com.telsarix.v3esandroid.appblock.service.LockServiceHolder;
import com.telsarix.v3esandroid.appblock.service.OverlayAppLockService;
import com.telsarix.v3esandroid.appblock.service.UsageStatsAppLockService;
import com.telsarix.v3esandroid.appblock.view.AppBlockActivity;
import com.telsarix.v3esandroid.appblock.view.AppBlockOverlayView;
import com.telsarix.v3esandroid.service.ServiceStatusListener;
import com.telsarix.v3esandroid.service.StaticService;

import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lock: with a locked app in front (usage events made here), UsageStatsAppLockService opens
 * AppBlockActivity and OverlayAppLockService shows AppBlockOverlayView; each reports the block
 * (type 12) and confirm/back go home. Both follow StaticService's status ticks.
 * The services are made directly: LockServiceHolder picks one by SDK level, and only SDK 35 runs here.
 */
@RunWith(RobolectricTestRunner.class)
public class LockServicesTest {
    private final AppLockFixture f = new AppLockFixture();

    @Before
    public void setUp() throws Exception {
        f.setUp();
        f.install("com.example.notes", "Notes");
        f.install(AppLockFixture.LOCKED, "Locked Game");
        allowUsageAccess(true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    private void allowUsageAccess(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) f.context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), f.context.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Notes was used a minute ago, then the locked game came to the front. */
    private void lockedAppInFront() {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) f.context.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadow = shadowOf(usm);
        shadow.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.notes").setFirstTimeStamp(now - 120_000).setLastTimeStamp(now - 60_000)
                .setLastTimeUsed(now - 60_000).build());
        shadow.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(AppLockFixture.LOCKED).setFirstTimeStamp(now - 2_000).setLastTimeStamp(now - 1_000)
                .setLastTimeUsed(now - 1_000).build());
        shadow.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(AppLockFixture.LOCKED)
                .setClass(AppLockFixture.LOCKED + ".MainActivity").setTimeStamp(now - 1_000)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    private JsonObject awaitBlockReport() throws InterruptedException {
        assertTrue(AppLockFixture.await(() -> f.received(APIServerUrl.APP_LOCK_BLOCK_LOG).size() == 1));
        JsonObject app = f.received(APIServerUrl.APP_LOCK_BLOCK_LOG).get(0).json.getAsJsonArray("apps").get(0).getAsJsonObject();
        assertEquals(AppLockFixture.LOCKED, app.get("package").getAsString());
        assertTrue(app.get("blockTime").getAsLong() > 0);
        return app;
    }

    private void assertWentHome() {
        Intent home = shadowOf(f.context).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void usageStatsServiceOpensTheBlockScreenWhichReportsAndGoesHome() throws Exception {
        UsageStatsAppLockService service = new UsageStatsAppLockService(f.context);
        service.addLockedPackage(AppLockFixture.LOCKED);
        service.setLockEnabled(true);
        lockedAppInFront();

        service.onStatusChanged(f.context, ServiceStatusListener.STATUS_TICK);

        Intent lock = shadowOf(f.context).getNextStartedActivity();
        assertEquals(AppBlockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(AppLockFixture.LOCKED, lock.getStringExtra("lock.app"));
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<AppBlockActivity> screen = Robolectric.buildActivity(AppBlockActivity.class, lock).setup();
        awaitBlockReport();
        screen.get().findViewById(R.id.btn_confirm).performClick();
        assertWentHome();
        assertTrue(screen.get().isFinishing());

        AppBlockActivity again = Robolectric.buildActivity(AppBlockActivity.class, lock).setup().get();
        again.onBackPressed();
        assertWentHome();
    }

    @Test
    public void overlayServiceShowsTheOverlayWhichReportsConfirmHidesAndALockedAppStillInFrontGoesHome() throws Exception {
        OverlayAppLockService service = new OverlayAppLockService(f.context);
        service.addLockedPackage(AppLockFixture.LOCKED);
        service.setLockEnabled(true);
        lockedAppInFront();

        service.onStatusChanged(f.context, ServiceStatusListener.STATUS_TICK);

        assertTrue(service.isOverlayShown());
        AppBlockOverlayView overlay = ReflectionHelpers.getField(service, "overlayView");
        View shown = ReflectionHelpers.getField(overlay, "mainView");
        awaitBlockReport();
        assertNull(shadowOf(f.context).getNextStartedActivity());

        service.onStatusChanged(f.context, ServiceStatusListener.STATUS_TICK);
        assertWentHome();

        shown.findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppLockFixture.await(() -> !service.isOverlayShown()));
    }

    @Test
    public void bothServicesFollowStaticServiceTicks() throws Exception {
        f.enableStaticService();
        lockedAppInFront();
        followsTicks(new UsageStatsAppLockService(f.context));
        ReflectionHelpers.setStaticField(StaticService.class, "timerListeners", new HashMap<>());
        ReflectionHelpers.setStaticField(StaticService.class, "listeners", new HashSet<>());
        allowUsageAccess(true);
        followsTicks(new OverlayAppLockService(f.context));
        // the holder gives the overlay service on SDK 29 and above
        assertTrue(LockServiceHolder.Companion.getOrCreate(f.context).getService() instanceof OverlayAppLockService);
    }

    private void followsTicks(BaseAppLockService service) throws Exception {
        while (shadowOf(f.context).getNextStartedService() != null) { }
        while (shadowOf(f.context).getNextStartedActivity() != null) { }
        service.addLockedPackage(AppLockFixture.LOCKED);
        // start: the service asks StaticService to tick it
        service.setLockEnabled(true);
        Intent start = shadowOf(f.context).getNextStartedService();
        assertEquals(StaticService.class.getName(), start.getComponent().getClassName());
        ServiceController<StaticService> staticService = Robolectric.buildService(StaticService.class, start).create().startCommand(0, 1);
        AppLockFixture.await(() -> service.isOverlayShown()
                || shadowOf(f.context).peekNextStartedActivity() != null);
        if (service instanceof UsageStatsAppLockService) {
            assertEquals(AppBlockActivity.class.getName(),
                    shadowOf(f.context).getNextStartedActivity().getComponent().getClassName());
        } else {
            assertTrue(service.isOverlayShown());
        }
        assertNotNull(service.getReceiver());

        // re-arm: a restart by the system (null intent) reads usage access again
        allowUsageAccess(false);
        staticService.get().onStartCommand(null, 0, 2);
        assertFalse(service.getUsageStatsAvailable());

        // stop: the service going away drops the screen receiver; turning the lock off unregisters
        staticService.destroy();
        assertNull(service.getReceiver());
        service.setLockEnabled(true);
        service.setLockEnabled(false);
        HashMap<?, ?> timers = ReflectionHelpers.getStaticField(StaticService.class, "timerListeners");
        assertTrue(timers.isEmpty());
    }
}
