package com.telsarix.v3esandroid.webfiltering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import apiserverstub.ManagementServer;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UrlFilter's rules before the scan: the portal's own hosts are never sent, a repeat within 1 s is dropped. */
@RunWith(RobolectricTestRunner.class)
public class UrlFilterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ManagementServer server;
    private final List<String> blocked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ManagementServer.start();
        SettingsStore settings = new SettingsStore(app);
        settings.putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
        settings.putString("preference_cust_seq", "11");
        settings.putString("preference_device_seq", "22");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void filter(String url) {
        new UrlFilter(app, url, () -> Unit.INSTANCE, (redirect, category) -> {
            blocked.add(category);
            return Unit.INSTANCE;
        });
    }

    private void awaitBlocked(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (blocked.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void portalHostsAreNotScannedAndARepeatWithinASecondIsDropped() throws Exception {
        filter("http://es-portal.example/blocked?url=x");
        filter("http://es-test-portal.example/");
        filter("http://gambling.test/a");
        filter("http://gambling.test/a");
        awaitBlocked(1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.received().size());
        assertEquals(List.of("gambling"), blocked);
    }
}
