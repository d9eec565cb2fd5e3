package com.telsarix.v3esandroid.guardguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3esandroid.cardmgr.CardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** The guard settings become cards through CardManager: the root check through the engine SDK, and the device settings. */
@RunWith(RobolectricTestRunner.class)
public class GuardCardsTest {

    @Test
    public void guardSettingsBecomeCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            SDKManager.initialize(app, "TEST-LICENSE");
        } catch (IllegalArgumentException refusedLicence) {
            // the stand-in holds no licence: the updater stays unloaded, the root-check engine is loaded
        }
        // developer options and unknown sources on; Robolectric's device has no secure screen lock
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);

        AtomicReference<Boolean> rooted = new AtomicReference<>();
        int flags = CardManager.getInstance().checkGuardStatus(false, rooted::set, app);
        long end = System.currentTimeMillis() + 10000;
        while (rooted.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals(1 | 4 | 8, flags & (1 | 4 | 8));
        assertEquals("the root check ran and found nothing", Boolean.FALSE, rooted.get());
        assertEquals(1, CardManager.loadCardsByType(109).size());   // unknown sources
        assertEquals(1, CardManager.loadCardsByType(111).size());   // no screen lock
        assertEquals(1, CardManager.loadCardsByType(112).size());   // developer options
        assertTrue(CardManager.loadCardsByType(110).isEmpty());     // not rooted

        // a second check keeps one card of each kind
        CardManager.getInstance().checkGuardStatus(false, null, app);
        assertEquals(1, CardManager.loadCardsByType(112).size());
        // watching developer options turned off takes its card away
        new GuardGuideSettings(app).applyDevMode(false, false);
        assertFalse(new GuardGuideSettings(app).isDevModeAllowed());
        assertTrue(CardManager.loadCardsByType(112).isEmpty());
    }
}
