package com.telsarix.v3esandroid.antitheft;

import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.activateAdmin;
import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.awaitRequest;
import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.ServiceState;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;
import androidx.work.Data;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.antitheft.listener.AntiTheftListener;
import com.telsarix.v3esandroid.antitheft.receiver.ATUsimStateReceiver;
import com.telsarix.v3esandroid.antitheft.view.ATCallingReceiveActivity;
import com.telsarix.v3esandroid.antitheft.view.ATLockActivity;
import com.telsarix.v3esandroid.antitheft.worker.FindLocationWorker;
import com.telsarix.v3esandroid.antitheft.worker.RequestAccTokenWorker;
import com.telsarix.v3esandroid.antitheft.worker.TwilioRegisterWorker;
import com.telsarix.v3esandroid.antitheft.worker.TwilioUnregisterWorker;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import apiserverstub.ManagementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.telsarix.v3esandroid.google.fcm.ShadowTwilioVoice;
import com.telsarix.v3esandroid.google.fcm.V3ESMessagingService;

/** The anti-theft jobs below the remote commands: lock, alarm, location, VoIP, SIM state, calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTwilioVoice.class, instrumentedPackages = "com.twilio.voice")
public class AntiTheftJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ManagementServer server;
    private int stopRequests = 0;
    private final AntiTheftListener host = () -> stopRequests++;

    @Before
    public void setUp() throws Exception {
        server = startServer(app);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        SettingsStore store = new SettingsStore(app);
        store.putString("preference_cust_seq", "11");
        store.putString("preference_device_seq", "22");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper, where the answers arrive, until the work has its result. */
    private static ListenableWorker.Result awaitResult(ListenableFuture<ListenableWorker.Result> work) throws Exception {
        for (int i = 0; i < 1000 && !work.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return work.get(1, TimeUnit.SECONDS);
    }

    private boolean keyguardLocked() {
        return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    @Test
    public void lockScreenLocksAndUnlocks() {
        activateAdmin(app);
        AntiTheftManager manager = new AntiTheftManager(app, host);
        manager.lockWithMessage("Found this phone? Call 010-0000-0000");

        assertTrue(manager.lockDevice());
        assertTrue(keyguardLocked());

        // a call rings while locked: the call lock takes over the screen
        manager.onRinging();
        assertTrue(manager.isLocked());
        Intent callLock = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        assertEquals(ATLockActivity.class.getName(), callLock.getComponent().getClassName());
        assertTrue(callLock.getBooleanExtra("extra_real_call", false));

        // the call ends: the lock is lifted and the message lock screen comes back
        manager.onIdle();
        assertFalse(manager.isLocked());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ATLockActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("extra_real_call", true));
        ATLockActivity screen = Robolectric.buildActivity(ATLockActivity.class, back).setup().get();
        assertEquals("Found this phone? Call 010-0000-0000",
                ((TextView) screen.findViewById(R.id.at_lock_message)).getText().toString());
    }

    @Test
    public void alarmRingsAndStops() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        AntiTheftManager manager = new AntiTheftManager(app, host);

        manager.startCallMonitor();

        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // the alarm stops by itself after 30 s and the volume goes back
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void findLocationPostsAPosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FindLocationWorker worker = TestListenableWorkerBuilder.from(app, FindLocationWorker.class)
                .setInputData(new Data.Builder().putInt(FindLocationWorker.KEY_TYPE, 1).putLong(FindLocationWorker.KEY_SEQ, 104L).build())
                .build();

        ListenableFuture<ListenableWorker.Result> work = worker.startWork();
        // the work ends once the position is found and sent, not before
        assertFalse(work.isDone());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        ManagementServer.Received got = awaitRequest(server, "FEEDBACK");
        assertNotNull(got);
        assertEquals(104L, got.json.get("controlSeq").getAsLong());
        assertEquals(0, got.json.get("result").getAsInt());
        assertEquals("37.5665", got.json.getAsJsonObject("position").get("latitude").getAsString());
        assertEquals("126.978", got.json.getAsJsonObject("position").get("longitude").getAsString());
        assertEquals(ListenableWorker.Result.success(), awaitResult(work));
    }

    @Test
    public void voipRegisterAndUnregisterWorkersRun() throws Exception {
        new SettingsStore(app).putString(FcmTokenHelper.KEY_FCM_TOKEN, "fcm-token-1");

        RequestAccTokenWorker token = TestWorkerBuilder.from(app, RequestAccTokenWorker.class, Executors.newSingleThreadExecutor()).build();
        assertEquals(ListenableWorker.Result.success(), token.doWork());
        assertEquals("standin-11-22", DeviceInfo.getTwilioNumber(app));

        TwilioRegisterWorker register = TestListenableWorkerBuilder.from(app, TwilioRegisterWorker.class).build();
        register.startWork();
        // Twilio answers the registration; the outcome is reported to the server
        ManagementServer.Received result = awaitRequest(server, "SEND_REGIST_RESULT");
        assertNotNull(result);
        assertEquals("fcm-token-1", result.json.get("pushToken").getAsString());

        TwilioUnregisterWorker unregister = TestListenableWorkerBuilder.from(app, TwilioUnregisterWorker.class).build();
        assertEquals(ListenableWorker.Result.success(), unregister.startWork().get());
        assertEquals("", DeviceInfo.getTwilioNumber(app));
        assertFalse(new SettingsStore(app).getBoolean("AT_VOIP_REGISTED", true));
    }

    @Test
    public void voipRegisterFailsWithoutTheStoredDeviceSequence() throws Exception {
        TestWorkerBuilder.from(app, RequestAccTokenWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        new SettingsStore(app).putString("preference_device_seq", "");
        TwilioRegisterWorker register = TestListenableWorkerBuilder.from(app, TwilioRegisterWorker.class).build();
        // without the device sequence, Twilio's answer cannot be reported
        assertEquals(ListenableWorker.Result.failure(), awaitResult(register.startWork()));
    }

    @Test
    public void simStateReceiverActs() {
        activateAdmin(app);
        Intent change = new Intent("android.intent.action.SERVICE_STATE").putExtra("state", ServiceState.STATE_OUT_OF_SERVICE);

        // the licence is never authorised here, so the receiver drops the event ...
        new ATUsimStateReceiver().onReceive(app, change);
        assertFalse(keyguardLocked());

        // ... and the action behind that check locks the device
        new AntiTheftAction().execute(app);
        assertTrue(keyguardLocked());
    }

    @Test
    public void incomingCallInviteShowsTheCallingScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        activateAdmin(app);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        Map<String, String> push = new HashMap<>();
        push.put("twi_message_type", "twilio.voice.call");
        push.put("twi_from", "client:owner");
        push.put("twi_to", "client:device");
        push.put("twi_call_sid", "CA0001");
        push.put("twi_bridge_token", "bridge");
        push.put("twi_message_id", "msg-1");
        V3ESMessagingService service = Robolectric.buildService(V3ESMessagingService.class).create().get();

        // the call the messaging service makes once the licence check has passed
        Method handle = V3ESMessagingService.class.getDeclaredMethod("handleRemoteControlMessage2", Map.class);
        handle.setAccessible(true);
        handle.invoke(service, push);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FcmTokenHelper.REMOTE_CALL_ACTION, started.getStringExtra(FcmTokenHelper.KEY_MSG_ID));
        Robolectric.buildService(ATCommandService.class, started).create().startCommand(0, 1);

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ATCallingReceiveActivity.class.getName(), shown.getComponent().getClassName());
        ATCallingReceiveActivity screen = Robolectric.buildActivity(ATCallingReceiveActivity.class, shown).setup().get();
        assertEquals("client:owner", ((TextView) screen.findViewById(R.id.at_calling_text)).getText().toString());
    }
}
