package com.telsarix.v3esandroid.networkcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telsarix.mobileurldetection.MobileUrlDetector;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

/** The VPN status broadcasts (STATUS_STOPPED / STATUS_RUNNING / Crashed) as the manifest delivers them. */
@RunWith(RobolectricTestRunner.class)
public class VpnStatusReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager nm;

    @Before
    public void setUp() {
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowVpnService.setPrepareResult(null);
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
    }

    @After
    public void tearDown() {
        MobileUrlDetector.getInstance().getVpnController().getDetector().notifyServiceStopped(true);
    }

    private void webFilter(String useYn, int type) {
        SettingsStore settings = new SettingsStore(app);
        settings.putString("preference_web_filter_use_yn", useYn);
        settings.putInt("preference_web_filter_type", type);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stoppedShowsTheVpnNoticeAndRunningTakesItDown() {
        webFilter("Y", 0);
        broadcast("STATUS_STOPPED");
        assertNotNull(shadowOf(nm).getNotification("vpn.setting", 1105));
        broadcast("STATUS_RUNNING");
        assertNull(shadowOf(nm).getNotification("vpn.setting", 1105));
    }

    @Test
    public void crashedVpnIsStartedAgainOnlyForVpnFiltering() {
        webFilter("Y", 1); // accessibility filtering: the VPN is not the app's
        broadcast("com.telsarix.vpn.action.Crashed");
        broadcast("STATUS_STOPPED");
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(nm).getNotification("vpn.setting", 1105));

        webFilter("Y", 0);
        broadcast("com.telsarix.vpn.action.Crashed");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.telsarix.vpn.action.Start", start.getAction());
    }
}
