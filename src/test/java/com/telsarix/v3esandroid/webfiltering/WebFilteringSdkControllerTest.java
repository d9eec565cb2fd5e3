package com.telsarix.v3esandroid.webfiltering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telsarix.mobileurldetection.MobileUrlDetector;
import com.telsarix.mobileurldetection.vpn.VpnChecker;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.Arrays;
import java.util.Collections;

import app.vpn.data.DnsServerStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

/** WebFilteringSdkController starts and stops the SDK's VPN detector through the app's intents. */
@RunWith(RobolectricTestRunner.class)
public class WebFilteringSdkControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowVpnService.setPrepareResult(null); // the user has given VPN consent
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
    }

    @After
    public void tearDown() {
        MobileUrlDetector.getInstance().getVpnController().getDetector().notifyServiceStopped(true);
    }

    /** The DNS list the SDK's VpnChecker saved (its store keeps the preferences it first opened). */
    private java.util.List<String> savedDnsServers() throws ReflectiveOperationException {
        VpnChecker checker = MobileUrlDetector.getInstance().getVpnController();
        java.lang.reflect.Field settings = VpnChecker.class.getDeclaredField("settings");
        settings.setAccessible(true);
        return ((DnsServerStore) settings.get(checker)).getDnsServers(app);
    }

    @Test
    public void startAndStopSendTheVpnIntentsWithTheSettingsDnsList() throws Exception {
        new SettingsStore(app).setStringValue("preference_vpn_dns_address", "1.1.1.1; 9.9.9.9");

        WebFilteringSdkController.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.telsarix.vpn.action.Start", start.getAction());
        assertEquals(app.getPackageName(), start.getPackage());
        assertEquals(Arrays.asList("1.1.1.1", "9.9.9.9"), savedDnsServers());
        assertEquals(Collections.singleton("com.android.chrome"),
                MobileUrlDetector.getInstance().getVpnController().getDetector().getVpnConfig().getAllowedApplications());
        assertTrue(WebFilteringSdkController.isWebFilteringEnabled(app));

        WebFilteringSdkController.stop(app);
        assertEquals("com.telsarix.vpn.action.Stop", shadowOf(app).getNextStartedService().getAction());
        assertFalse(WebFilteringSdkController.isWebFilteringEnabled(app));
    }
}
