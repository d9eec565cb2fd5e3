package com.telsarix.v3esandroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The real-time service runs only for an authenticated device; the licence check stays in force
 * (the server stand-in refuses), so these tests cover what the service does behind it.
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
    public void updateRequest_goesForegroundWithTheRealTimeNotice_andStops() {
        Application app = RuntimeEnvironment.getApplication();
        Intent update = new Intent(app, StaticService.class).putExtra(StaticService.EXTRA_REQ_CODE, StaticService.REQ_UPDATE);
        ServiceController<StaticService> controller = Robolectric.buildService(StaticService.class, update).create().startCommand(0, 1);

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("real_time_service", notification.getChannelId());

        Intent stop = new Intent(app, StaticService.class).putExtra(StaticService.EXTRA_REQ_CODE, StaticService.REQ_STOP);
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
