package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

    @Test
    public void initializeLoadsEnginesAndTheUpdaterRefusesTheLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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

        AtomicInteger unloaded = new AtomicInteger(Integer.MIN_VALUE);
        assertEquals(1, manager.unloadAll(unloaded::set));
        waitFor(unloaded);
        assertEquals(0, unloaded.get());
        assertEquals(0, SDKManager.restoreAll(app));
        assertTrue(!new java.io.File(app.getFilesDir(), "telsarix/engine").exists());
    }
}
