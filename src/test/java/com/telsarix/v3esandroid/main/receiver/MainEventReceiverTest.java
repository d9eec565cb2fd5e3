package com.telsarix.v3esandroid.main.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.notimgr.NotificationHelper2;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import apiserverstub.ManagementServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boot and package broadcasts, delivered through the manifest, reach MainEventReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MainEventReceiverTest {
    private ManagementServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ManagementServer.start();
        new SettingsStore(app).putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void boot_repeatsAuthenticationWithTheStoredDevice() throws Exception {
        new SettingsStore(app).putString("preference_device_seq", "7");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        for (int i = 0; i < 500 && server.received().stream().noneMatch(r -> r.api == APIServerUrl.AUTH); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.received().stream().anyMatch(r -> r.api == APIServerUrl.AUTH));
    }

    @Test
    public void boot_refusedAuthentication_deactivatesThroughTheWorkManagerTheManifestStarts() throws Exception {
        // no test WorkManager (nor one left by an earlier test): the manifest's startup provider initialises it, created
        // here as a device's process start creates it (Robolectric creates a provider only when it is resolved)
        WorkManagerImpl.setDelegate(null);
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".androidx-startup").close();
        new SettingsStore(app).putString("preference_device_seq", "7");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 500 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.nt_need_to_activate_on_epc),
                shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void ownPackageReplaced_cancelsTheAppsNotices() {
        new NotificationHelper2(app).showRecommendedUpdate();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().size() > 0);

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void packageAdded_beforeAuthentication_scansNothing() {
        new MainEventReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void twoInstallsInQuickSuccession_eachQueuesItsOwnPackage() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        AuthState.saveAuthResult(app, 0x34);
        new SettingsStore(app).putBoolean("preference_app_control_use_yn", true);
        MainEventReceiver receiver = new MainEventReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.first")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.second")));

        WorkManagerImpl wm = WorkManagerImpl.getInstance(app);
        List<String> ids = wm.getWorkDatabase().workSpecDao().getUnfinishedWorkWithTag("TAG_APP_ADD");
        for (int i = 0; i < 500 && ids.size() < 2; i++) {
            Thread.sleep(10);
            ids = wm.getWorkDatabase().workSpecDao().getUnfinishedWorkWithTag("TAG_APP_ADD");
        }
        Set<String> queued = new HashSet<>();
        for (String id : ids) {
            queued.add(wm.getWorkDatabase().workSpecDao().getWorkSpec(id).input.getString("PARAM_PKG_NAME"));
        }
        assertEquals(new HashSet<>(Arrays.asList("com.example.first", "com.example.second")), queued);
    }
}
