package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class EngineUpdaterTest {

    /** With a product file present the licence number itself is checked, and refused. */
    @Test
    public void licenceNumberIsRefusedAndTheUpdaterStaysUnloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File codeProd = new File(app.getFilesDir(), "telsarix/engine/code.prod");
        codeProd.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(codeProd)) {
            w.write("product file without a licence for this app\n");
        }
        try {
            SDKManager.initialize(app, "TEST-LICENSE");
            fail("the licence was accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid license number.", e.getMessage());
        }
        assertNull(SDKManager.getInstance().getEngine(3));
        assertNull(EngineUpdater.getInstance());
        AtomicInteger done = new AtomicInteger(Integer.MIN_VALUE);
        SDKManager.getInstance().unloadAll(done::set);
        SDKManagerTest.waitFor(done);
    }
}
