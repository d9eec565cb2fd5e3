package com.telsarix.v3esandroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.main.receiver.MainEventReceiver;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The real-time service runs only for an authenticated device; the licence check stays in force
 * (the server stand-in refuses), so the job test begins behind it, from the values the app stores
 * after a passed check.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticServiceTest {
    @Test
    public void withoutAuthentication_theServiceStopsItself_andTakesNoListeners() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<StaticService> controller = Robolectric.buildService(StaticService.class).create();

        assertFalse(StaticService.isServiceEnabled(app));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertFalse(StaticService.registerListener(app, (ctx, status) -> { }));
        assertFalse(StaticService.addIntervalListener(app, (ctx, status) -> { }, 1000L));
        controller.destroy();
    }

    @Test
    public void authorisedDevice_goesForegroundWithTheRealTimeNotice_registersItsReceiver_ticksItsListeners_andStops() {
        Application app = RuntimeEnvironment.getApplication();
        // Behind the licence check: what the app itself stores after a passed authentication (52) and
        // after its first scan (ScanActivity).
        AuthState.saveAuthResult(app, 52);
        new SettingsStore(app).putBoolean("initscancompleted", true);
        ServiceController<StaticService> controller = Robolectric.buildService(StaticService.class).create();

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("real_time_service", notification.getChannelId());
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(isEventReceiverRegistered(app));

        List<Integer> heard = new ArrayList<>();
        assertTrue(StaticService.addIntervalListener(app, (ctx, status) -> heard.add(status), 400L));
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(heard.toString(), heard.stream().filter(s -> s == ServiceStatusListener.STATUS_TICK).count() >= 2);

        Intent stop = new Intent(app, StaticService.class).putExtra(StaticService.EXTRA_REQ_CODE, StaticService.REQ_STOP);
        controller.withIntent(stop).startCommand(0, 2);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(StaticService.class.getName(), stopped.getComponent().getClassName());
        controller.destroy();
        assertTrue(heard.contains(ServiceStatusListener.STATUS_DESTROYED));
        assertFalse(isEventReceiverRegistered(app));
    }

    /** The service's own MainEventReceiver (package events), not the manifest's (boot, update). */
    private static boolean isEventReceiverRegistered(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof MainEventReceiver
                        && wrapper.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED));
    }

    @Test
    public void removingAListenerAloneInItsInterval_leavesTheOtherIntervalsRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        AuthState.saveAuthResult(app, 52);
        new SettingsStore(app).putBoolean("initscancompleted", true);
        ServiceStatusListener other = (ctx, status) -> { };
        ServiceStatusListener alone = (ctx, status) -> { };
        assertTrue(StaticService.addIntervalListener(app, other, 1000L));
        assertTrue(StaticService.addIntervalListener(app, alone, 2000L));

        assertTrue(StaticService.removeListener(app, alone));
        assertTrue(StaticService.removeListener(app, other));
    }

    @Test
    public void aShorterIntervalCanBeRemovedAfterALongerOneIsAdded() {
        Application app = RuntimeEnvironment.getApplication();
        AuthState.saveAuthResult(app, 52);
        new SettingsStore(app).putBoolean("initscancompleted", true);
        ServiceStatusListener fast = (ctx, status) -> { };
        ServiceStatusListener slow = (ctx, status) -> { };
        assertTrue(StaticService.addIntervalListener(app, fast, 400L));
        assertTrue(StaticService.addIntervalListener(app, slow, 1000L));

        assertTrue(StaticService.removeTimerListener(app, fast, 400L));
        assertTrue(StaticService.removeTimerListener(app, slow, 1000L));
    }
}
