package com.telsarix.v3esandroid.google.fcm;

import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.activateAdmin;
import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.awaitRequest;
import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.antitheft.ATCommandService;
import com.telsarix.v3esandroid.antitheft.view.ATLockActivity;
import com.telsarix.v3esandroid.antitheft.worker.FindLocationWorker;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserverstub.ManagementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * Remote commands pushed through FCM. The service takes them only while the licence is
 * authorised, which the stand-in never grants; so after showing a command dropped there, each
 * command begins at the call the service makes behind that check (handleRemoteControlMessage2),
 * runs through ATCommandService where the command has one, and is reported to the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTwilioVoice.class, instrumentedPackages = "com.twilio.voice")
public class V3ESMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ManagementServer server;
    private V3ESMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = startServer(app);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        service = Robolectric.buildService(V3ESMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> command(String msgId, String seq) {
        Map<String, String> data = new HashMap<>();
        data.put(FcmTokenHelper.KEY_MSG_ID, msgId);
        data.put(FcmTokenHelper.KEY_CONTROL_SEQ, seq);
        return data;
    }

    /** The call onMessageReceived makes once the licence check has passed. */
    private void deliver(Map<String, String> data) throws Exception {
        Method handle = V3ESMessagingService.class.getDeclaredMethod("handleRemoteControlMessage2", Map.class);
        handle.setAccessible(true);
        handle.invoke(service, data);
    }

    /** Runs the ATCommandService start that the messaging service asked for. */
    private ServiceController<ATCommandService> runCommandService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("ATCommandService was not started", started);
        assertEquals(ATCommandService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ATCommandService.class, started).create().startCommand(0, 1);
    }

    private ManagementServer.Received awaitFeedback() throws InterruptedException {
        ManagementServer.Received got = awaitRequest(server, "FEEDBACK");
        assertNotNull("no result reached the server", got);
        return got;
    }

    private boolean keyguardLocked() {
        return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    @Test
    public void commandIsDroppedWhileTheLicenceIsNotAuthorised() throws Exception {
        RemoteMessage message = new RemoteMessage.Builder("server@fcm.googleapis.com")
                .setData(command(FcmTokenHelper.CMD_SCM1011, "5"))
                .addData(FcmTokenHelper.KEY_MANAGEMENT_MODE, "PROFILE_OWNER")
                .build();

        service.onMessageReceived(message);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", new SettingsStore(app).getString("preference_mdm_mode", ""));
        assertTrue(server.received().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void scm1001RemoteScanStartsTheScanner() throws Exception {
        // the scan joins an engine update that runs, so it stays short of the engine, which loads
        // in one Robolectric sandbox only (this class has a sandbox of its own)
        SmartUpdateManager.getInstance(app).setState(SmartUpdateManager.STATE_RUNNING);
        try {
            deliver(command(FcmTokenHelper.CMD_SCM1001, "101"));
        } finally {
            SmartUpdateManager.getInstance(app).setState(SmartUpdateManager.STATE_IDLE);
        }

        assertTrue(com.telsarix.v3esandroid.antivirus.AntiVirusScanner.getInstance(app).isScanning());
    }

    @Test
    public void scm1002RemoteUpdateRunsOrReportsItsResult() throws Exception {
        deliver(command(FcmTokenHelper.CMD_SCM1002, "102"));

        boolean running = com.telsarix.v3esandroid.smartupdate.SmartUpdateManager.getInstance(app).isRunning();
        if (!running) {
            ManagementServer.Received got = awaitFeedback();
            assertEquals(102L, got.json.get("controlSeq").getAsLong());
        }
    }

    @Test
    public void scm1003ReAuthenticationRefusedIsReportedAsFailure() throws Exception {
        new SettingsStore(app).putString("preference_cust_seq", "11");
        new SettingsStore(app).putString("preference_device_seq", "22");

        deliver(command(FcmTokenHelper.CMD_SCM1003, "103"));

        assertNotNull(awaitRequest(server, "AUTH"));
        ManagementServer.Received got = awaitFeedback();
        assertEquals(103L, got.json.get("controlSeq").getAsLong());
        assertEquals(-1, got.json.get("result").getAsInt());
    }

    @Test
    public void scm1004LocateLocksAndQueuesTheLocationWork() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activateAdmin(app);

        deliver(command(FcmTokenHelper.CMD_SCM1004, "104"));
        runCommandService();

        assertTrue(keyguardLocked());
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(FindLocationWorker.class.getName()).get();
        assertEquals(1, work.size());
    }

    @Test
    public void scm1004WithoutPermissionsIsReportedAsFailure() throws Exception {
        deliver(command(FcmTokenHelper.CMD_SCM1004, "114"));

        ManagementServer.Received got = awaitFeedback();
        assertEquals(114L, got.json.get("controlSeq").getAsLong());
        assertEquals(-1, got.json.get("result").getAsInt());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void scm1005AlarmLocksRingsAndReportsSuccess() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        activateAdmin(app);

        deliver(command(FcmTokenHelper.CMD_SCM1005, "105"));
        runCommandService();

        assertTrue(keyguardLocked());
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ManagementServer.Received got = awaitFeedback();
        assertEquals(105L, got.json.get("controlSeq").getAsLong());
        assertEquals(0, got.json.get("result").getAsInt());
    }

    @Test
    public void scm1006MessageLocksAndShowsTheMessage() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        activateAdmin(app);
        Map<String, String> data = command(FcmTokenHelper.CMD_SCM1006, "106");
        data.put(FcmTokenHelper.KEY_MESSAGE, "Please call 010-0000-0000");

        deliver(data);
        runCommandService();

        assertTrue(keyguardLocked());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ATLockActivity.class.getName(), lock.getComponent().getClassName());
        ATLockActivity screen = Robolectric.buildActivity(ATLockActivity.class, lock).setup().get();
        assertEquals("Please call 010-0000-0000", ((TextView) screen.findViewById(R.id.at_lock_message)).getText().toString());
        ManagementServer.Received got = awaitFeedback();
        assertEquals(106L, got.json.get("controlSeq").getAsLong());
        assertEquals(0, got.json.get("result").getAsInt());
    }

    @Test
    public void scm1007LocationProtectLocksAndReportsSuccess() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        activateAdmin(app);

        deliver(command(FcmTokenHelper.CMD_SCM1007, "107"));
        runCommandService();

        assertTrue(keyguardLocked());
        ManagementServer.Received got = awaitFeedback();
        assertEquals(107L, got.json.get("controlSeq").getAsLong());
        assertEquals(0, got.json.get("result").getAsInt());
    }

    @Test
    public void scm1008WipeIsAcknowledgedThenWipes() throws Exception {
        activateAdmin(app);

        deliver(command(FcmTokenHelper.CMD_SCM1008, "108"));
        runCommandService();

        ManagementServer.Received got = awaitFeedback();
        assertEquals(108L, got.json.get("controlSeq").getAsLong());
        assertEquals(0, got.json.get("result").getAsInt());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        for (int i = 0; i < 500 && shadowOf(dpm).getWipeCalledTimes() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void scm1009StableEngineIsStoredAndReported() throws Exception {
        Map<String, String> data = command(FcmTokenHelper.CMD_SCM1009, "109");
        data.put(FcmTokenHelper.KEY_APPLY_STABLE_ENGINE, "1");

        deliver(data);

        assertTrue(new SettingsStore(app).getBoolean("preference_scan_stable", false));
        ManagementServer.Received got = awaitFeedback();
        assertEquals(109L, got.json.get("controlSeq").getAsLong());
        assertEquals(0, got.json.get("result").getAsInt());
    }

    @Test
    public void scm1009WithoutValueIsReportedAsFailure() throws Exception {
        deliver(command(FcmTokenHelper.CMD_SCM1009, "119"));

        ManagementServer.Received got = awaitFeedback();
        assertEquals(-1, got.json.get("result").getAsInt());
        assertFalse(new SettingsStore(app).getBoolean("preference_scan_stable", false));
    }

    @Test
    public void scm1010LockLocksTheDevice() throws Exception {
        activateAdmin(app);

        deliver(command(FcmTokenHelper.CMD_SCM1010, "110"));
        runCommandService();

        assertTrue(keyguardLocked());
        assertTrue(new SettingsStore(app).getBoolean("AT_USING", false));
        ManagementServer.Received got = awaitFeedback();
        assertEquals(110L, got.json.get("controlSeq").getAsLong());
        assertEquals(0, got.json.get("result").getAsInt());
    }

    @Test
    public void scm1011MdmModeIsStoredAndReported() throws Exception {
        Map<String, String> data = command(FcmTokenHelper.CMD_SCM1011, "111");
        data.put(FcmTokenHelper.KEY_MANAGEMENT_MODE, "PROFILE_OWNER");

        deliver(data);

        assertEquals("PROFILE_OWNER", new SettingsStore(app).getString("preference_mdm_mode", ""));
        ManagementServer.Received got = awaitFeedback();
        assertEquals(111L, got.json.get("controlSeq").getAsLong());
        assertEquals(0, got.json.get("result").getAsInt());
    }

    @Test
    public void unknownCommandAndSequences() throws Exception {
        deliver(command("SCM9999", "199"));
        ManagementServer.Received got = awaitFeedback();
        assertEquals(199L, got.json.get("controlSeq").getAsLong());
        assertEquals(-1, got.json.get("result").getAsInt());

        // a control sequence is a long: one past the int range is still reported against
        Map<String, String> data = command(FcmTokenHelper.CMD_SCM1011, "3000000000");
        data.put(FcmTokenHelper.KEY_MANAGEMENT_MODE, "DEVICE_OWNER");
        deliver(data);
        for (int i = 0; i < 500 && server.received().size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3000000000L, server.received().get(1).json.get("controlSeq").getAsLong());

        int before = server.received().size();
        deliver(command(FcmTokenHelper.CMD_SCM1011, "12a"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.received().size());
    }
}
