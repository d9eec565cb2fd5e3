package com.telsarix.v3esandroid.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.cardmgr.SecurityCheckCardView;
import com.telsarix.v3esandroid.database.CardDatabase;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;

import app.entity.CardEntity;
import app.entity.EventLogEntity;
import app.entity.ScanLogEntity;

/** The full scan screen: scan types 12, 13, 15 and 16 run the engine to a result; cancel asks and stops. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @After
    public void engineLicenceEnds() throws Exception {
        ScanTestSupport.engineLicenceEnds();
    }

    private ActivityController<ScanActivity> open(Application app, int scanType) {
        Intent intent = new Intent(app, ScanActivity.class).putExtra(ScanActivity.EXTRA_SCAN_TYPE, scanType);
        return Robolectric.buildActivity(ScanActivity.class, intent).setup();
    }

    @Test
    public void fullScanReportsEicarAsThreatWithCardAndLog() throws Exception {
        Application app = ScanTestSupport.app();
        ScanTestSupport.installInfected(app, "com.example.eicar");
        // a system app, which the app cannot remove
        ScanTestSupport.installInfected(app, "com.example.system");
        PackageInfo system = app.getPackageManager().getPackageInfo("com.example.system", 0);
        system.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(system);
        for (int type : new int[]{12, 13, 15, 16}) {
            ScanActivity activity = open(app, type).get();
            AntiVirusScanner scanner = AntiVirusScanner.getInstance(app);
            View start = activity.findViewById(R.id.start_scan_button);
            if (!scanner.isScanning() && start.isShown()) {
                start.performClick();
            }
            assertTrue("scan type " + type + " started", ScanTestSupport.await(scanner::isScanning, 10000));
            assertTrue("scan type " + type + " ended", ScanTestSupport.await(() -> !scanner.isScanning(), 60000));
            // the screen shows the result once its animations have run
            ScanTestSupport.await(() -> activity.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE, 5000);
            assertEquals("scan type " + type, View.VISIBLE, activity.findViewById(R.id.result_layout).getVisibility());
        }
        CardEntity card = null, systemCard = null;
        for (CardEntity c : CardManager.getInstance().getAllCards()) {
            card = "com.example.eicar".equals(c.getPackageName()) ? c : card;
            systemCard = "com.example.system".equals(c.getPackageName()) ? c : systemCard;
        }
        assertNotNull("the threat became a card", card);
        // the card of an app still installed says so
        SecurityCheckCardView view = new SecurityCheckCardView(app);
        view.bind(card, 0);
        assertEquals("State: Installed", ((TextView) view.findViewById(R.id.main_status_title2)).getText().toString());
        view.bind(systemCard, 0);
        assertEquals("State: Cannot be removed", ((TextView) view.findViewById(R.id.main_status_title2)).getText().toString());
        boolean logged = false;
        for (ScanLogEntity log : new CardDatabase().getScanLogs()) {
            logged |= "com.example.eicar".equals(log.getPackageName()) && log.getMalName() != null;
        }
        assertTrue("the threat was logged", logged);
    }

    @Test
    public void scanGoesOnWhenTheEngineUpdateCannotStart() throws Exception {
        Application app = ScanTestSupport.app();
        // engine updates may not use mobile data (-1001)
        new SettingsStore(app).putBoolean("preference_data_network", false);
        for (int type : new int[]{12, 15}) {
            ScanActivity activity = open(app, type).get();
            View start = activity.findViewById(R.id.start_scan_button);
            if (!AntiVirusScanner.getInstance(app).isScanning() && start.isShown()) {
                start.performClick();
            }
            assertTrue("scan type " + type + " ended with its result", ScanTestSupport.await(
                    () -> activity.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE, 60000));
            // progress as the scanner reports it: permille, scanned and total counts
            activity.onScanProgress(600, 702, 1503);
            ShadowLooper.idleMainLooper();
            assertEquals("Scanned 702 of 1503", ((TextView) activity.findViewById(R.id.detail_text)).getText().toString());
        }
    }

    private static int countScanLogs(int scanType, int resultCode) {
        int n = 0;
        for (EventLogEntity log : new CardDatabase().getEventLogs()) {
            if (log.getEventType() == scanType && Integer.valueOf(resultCode).equals(log.getResultCode())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void cancelAsksThenStopsTheScan() throws Exception {
        Application app = ScanTestSupport.app();
        ScanTestSupport.installInfected(app, "com.example.eicar");
        // enough apps that the engine is still at work when the cancel comes
        File apk = new File(app.getFilesDir(), "large.apk");
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(4 << 20);
        }
        for (int i = 0; i < 300; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.large" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.sourceDir = apk.getAbsolutePath();
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        int endedBefore = countScanLogs(13, 0);
        int stoppedBefore = countScanLogs(13, -9);
        ActivityController<ScanActivity> controller = open(app, 13);
        ScanActivity activity = controller.get();
        AntiVirusScanner scanner = AntiVirusScanner.getInstance(app);
        assertTrue(ScanTestSupport.await(scanner::isScanning, 10000));

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("back asks before cancelling", dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(AppResources.ViewIds.two_button_ok).performClick();

        assertTrue("the scan stops", ScanTestSupport.await(() -> !scanner.isScanning(), 30000));
        // a stopped scan is logged with result -9, and the screen shows it until tapped
        assertEquals("scan 13 ran to its end", endedBefore, countScanLogs(13, 0));
        assertEquals("the stopped scan was logged", stoppedBefore + 1, countScanLogs(13, -9));
        assertTrue("the screen shows the stopped scan", ScanTestSupport.await(
                () -> activity.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE, 5000));
    }
}
