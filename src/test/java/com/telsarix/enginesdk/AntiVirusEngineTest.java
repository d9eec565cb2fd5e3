package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telsarix.enginesdk.av.DetectedItem;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ScanRequest;
import com.telsarix.enginesdk.av.ScanTarget;
import com.telsarix.enginesdk.av.SingleScanCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusEngineTest {

    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private Application app;
    private AntiVirusEngine engine;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SDKManagerTest.forgetEarlierReceiver();
        try {
            SDKManager.initialize(app, "TEST-LICENSE");
        } catch (IllegalArgumentException refusedLicence) {
            // the stand-in holds no licence: the updater stays unloaded
        }
        engine = (AntiVirusEngine) SDKManager.getInstance().getEngine(1);
    }

    @After
    public void tearDown() throws Exception {
        AtomicInteger done = new AtomicInteger(Integer.MIN_VALUE);
        SDKManager.getInstance().unloadAll(done::set);
        SDKManagerTest.waitFor(done);
    }

    private File write(String name, String text) throws IOException {
        File f = new File(app.getFilesDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    private void install(String pkg, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static class Recorder implements ListScanCallback {
        final AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        final ArrayList<int[]> progress = new ArrayList<>();
        ListScanResult result;

        @Override
        public void onError(int resultCode, ScanRequest request) {
            code.set(resultCode);
        }

        @Override
        public void onProgress(int current, int scanned, int total) {
            progress.add(new int[]{current, scanned, total});
        }

        @Override
        public void onStopped(int resultCode, ScanRequest request, ListScanResult listScanResult) {
            result = listScanResult;
            code.set(resultCode);
        }

        @Override
        public void onComplete(int resultCode, ScanRequest request, ListScanResult listScanResult) {
            result = listScanResult;
            code.set(resultCode);
        }
    }

    @Test
    public void listScanOfInstalledAppsReportsTheAppHoldingEicar() throws Exception {
        install("com.example.infected", write("infected.apk", "header " + EICAR + " trailer"));
        install("com.example.clean", write("clean.apk", "an ordinary package"));
        ScanRequest request = new ScanRequest.ScanRequestBuilder(app).setScanType(1).build();
        Recorder callback = new Recorder();

        int started = engine.scanList(request, callback);
        SDKManagerTest.waitFor(callback.code);

        assertTrue("start result " + started, started >= 0);
        assertEquals(0, callback.code.get());
        ArrayList<DetectedItem> threats = callback.result.getThreats();
        assertEquals(1, threats.size());
        assertEquals("com.example.infected", threats.get(0).getPackageName());
        assertEquals("EICAR-Test-File", threats.get(0).getMalwareName());
        assertTrue(callback.result.getTotalCount() >= 2);
        int[] last = callback.progress.get(callback.progress.size() - 1);
        assertEquals(100, last[0]);
    }

    @Test
    public void fileScansAreRefusedWithoutALicence() throws Exception {
        File eicar = write("eicar.com", EICAR);
        ScanRequest request = new ScanRequest.ScanRequestBuilder(app).setTargetPath(app.getFilesDir().getAbsolutePath()).build();
        try {
            engine.scanList(request, new Recorder());
            fail("file list scan ran without a licence");
        } catch (UnsupportedOperationException e) {
            assertEquals("Only installed application scan is supported", e.getMessage());
        }
        ScanTarget target = new ScanTarget.Builder(app).setTargetPath(eicar.getAbsolutePath()).build();
        try {
            engine.scanSingle(target, new SingleScanCallback() {
                @Override
                public void onError(int resultCode, ScanTarget t) {
                }

                @Override
                public void onComplete(int resultCode, ScanTarget t, DetectedItem detected) {
                }
            });
            fail("single file scan ran without a licence");
        } catch (UnsupportedOperationException e) {
            assertEquals("Only installed application scan is supported", e.getMessage());
        }
    }

    @Test
    public void cancelScanReportsThroughTheResultCallback() throws Exception {
        AtomicInteger cancelled = new AtomicInteger(Integer.MIN_VALUE);
        int started = engine.cancelScan(cancelled::set);
        SDKManagerTest.waitFor(cancelled);
        assertTrue("start result " + started, started >= 0);
        assertNotNull(cancelled);
        assertEquals(0, cancelled.get());
    }
}
