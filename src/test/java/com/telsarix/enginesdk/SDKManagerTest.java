package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    static void waitFor(AtomicInteger value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == Integer.MIN_VALUE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The SDK's statics outlive a test, its application does not: forgets the connectivity receiver
     * an earlier test registered, so that initialize registers it with this test's application and
     * unloadAll can unregister it.
     */
    public static void forgetEarlierReceiver() throws ReflectiveOperationException {
        java.lang.reflect.Field registered = ConnectivityChangeReceiver.class.getDeclaredField("instance");
        registered.setAccessible(true);
        registered.set(null, null);
    }

    @Test
    public void initializeLoadsEnginesAndTheUpdaterRefusesTheLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        forgetEarlierReceiver();
        try {
            SDKManager.initialize(app, "TEST-LICENSE");
            fail("the licence was accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid code.prod file.", e.getMessage());
        }
        SDKManager manager = SDKManager.getInstance();
        AntiVirusEngine av = (AntiVirusEngine) manager.getEngine(1);
        assertEquals("1.0.0.0 (Build 100)", av.getEngineVersion());
        assertEquals("2026.12.16.00", av.getSignatureVersion());
        assertEquals("1.0.0.0 (Build 100)", manager.getLibraryVersions().get("libEngineManager.so"));
        assertNotNull(manager.getEngine(2));
        assertNull(manager.getEngine(3));
        // connectivity changes reach the SDK's listeners until the engines are unloaded
        AtomicInteger changes = new AtomicInteger();
        ConnectivityChangeReceiver.ConnectivityListener listener = networkType -> changes.incrementAndGet();
        ConnectivityChangeReceiver.addListener(listener);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.get());

        AtomicInteger unloaded = new AtomicInteger(Integer.MIN_VALUE);
        assertEquals(1, manager.unloadAll(unloaded::set));
        waitFor(unloaded);
        assertEquals(0, unloaded.get());
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityChangeReceiver.removeListener(listener);
        assertEquals(1, changes.get());
        assertEquals(0, SDKManager.restoreAll(app));
        assertTrue(!new java.io.File(app.getFilesDir(), "telsarix/engine").exists());
    }
}
