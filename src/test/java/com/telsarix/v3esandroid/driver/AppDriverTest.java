package com.telsarix.v3esandroid.driver;

import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.activateAdmin;
import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.awaitRequest;
import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.firebase.messaging.RemoteMessage;
import com.telsarix.v3esandroid.antitheft.ATCommandService;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.google.fcm.ShadowTwilioVoice;
import com.telsarix.v3esandroid.google.fcm.V3ESMessagingService;
import com.telsarix.v3esandroid.main.MainActivity;
import apiserverstub.ManagementServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start driver's device runs the app's own WorkManager (a remote locate reaches the server with a position) and its activities' lifecycle. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTwilioVoice.class, instrumentedPackages = "com.twilio.voice")
public class AppDriverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void remoteLocateRunsItsWorkerThroughTheAppsWorkManager() throws Exception {
        ManagementServer server = startServer(app);
        AppDriver.processStart(app);
        AuthState.saveAuthResult(app, 0x34);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activateAdmin(app);

        Robolectric.buildService(V3ESMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("server@fcm.googleapis.com").addData(FcmTokenHelper.KEY_MSG_ID, FcmTokenHelper.CMD_SCM1004)
                        .addData(FcmTokenHelper.KEY_CONTROL_SEQ, "104").build());
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ATCommandService.class, started).create().startCommand(0, 1);
        // the worker asks for a fix once WorkManager has started it
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        here.setTime(System.currentTimeMillis());
        for (int i = 0; i < 500 && server.received().stream().noneMatch(r -> r.api.name().equals("FEEDBACK")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(lm).simulateLocation(here);
            Thread.sleep(10);
        }

        ManagementServer.Received got = awaitRequest(server, "FEEDBACK");
        assertNotNull("no position reached the server", got);
        assertEquals(104L, got.json.get("controlSeq").getAsLong());
        assertEquals("37.5665", got.json.getAsJsonObject("position").get("latitude").getAsString());
        server.stop();
    }

    @Test
    public void anActivityThatFinishesInOnCreateIsNotStarted() {
        // a second main screen while one is open (MainActivity.onCreate's instanceActive check)
        MainActivity.instanceActive = true;
        try {
            assertTrue(AppDriver.launch(MainActivity.class, new Intent(app, MainActivity.class)).isFinishing());
        } finally {
            MainActivity.instanceActive = false;
        }
    }
}
