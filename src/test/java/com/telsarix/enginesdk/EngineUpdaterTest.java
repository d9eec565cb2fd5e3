package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.telsarix.enginesdk.up.AuthElement;
import com.telsarix.enginesdk.up.UpdateCallback;
import com.telsarix.enginesdk.up.UpdateConfig;
import com.telsarix.enginesdk.up.UpdateResult;
import com.telsarix.v3esandroid.antivirus.ScanTestSupport;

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
        SDKManagerTest.forgetEarlierReceiver();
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

    /**
     * Begun behind the licence check (from test code, as after a passed check): an update runs through
     * UpdateTaskManager with progress to its result, and authenticating the licence is refused.
     */
    @Test
    public void behindTheLicenceCheck_updateReportsProgressAndResult_andAuthenticateIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanTestSupport.pastEngineLicence(app);
        try {
            EngineUpdater updater = (EngineUpdater) SDKManager.getInstance().getEngine(3);
            AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
            AtomicInteger progress = new AtomicInteger(-1);
            UpdateConfig config = new UpdateConfig.Builder(app).setNetworkOption(0).build();
            int started = updater.update(config, new UpdateCallback() {
                public void onSuccess(int code, UpdateResult r) { result.set(code); }
                public void onFailure(int code, UpdateResult r) { result.set(code); }
                public void onCancel(int code, UpdateResult r) { result.set(code); }
                public void onProgress(int percent, int stage, int dc, int dm, int cc, int cm) { progress.set(percent); }
            });
            SDKManagerTest.waitFor(result);
            assertEquals(0, started);
            assertTrue(progress.get() > 0);
            // the engine finds nothing newer; the licence re-check that follows (always refused) ends it in -3017
            assertEquals(-3017, result.get());

            // a scan's update check runs the same update and gets its result
            AntiVirusEngine av = (AntiVirusEngine) SDKManager.getInstance().getEngine(1);
            AtomicInteger allowed = new AtomicInteger(Integer.MIN_VALUE);
            new Thread(() -> allowed.set(updater.checkUpdateAllowed(82, av, 7))).start();
            SDKManagerTest.waitFor(allowed);
            assertEquals(-3017, allowed.get());

            AtomicInteger auth = new AtomicInteger(Integer.MIN_VALUE);
            int authStarted = updater.authenticate(new AuthElement.Builder().setLicenseNum("TEST-LICENSE")
                    .setProfileDirPath(app.getFilesDir().getPath()).setCountryCode(82).build(),
                    (code, element, authResult) -> auth.set(code));
            SDKManagerTest.waitFor(auth);
            assertEquals(0, authStarted);
            assertEquals(-1011, auth.get());
        } finally {
            ScanTestSupport.engineLicenceEnds();
        }
    }
}
