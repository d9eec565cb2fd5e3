package com.telsarix.v3esandroid.antivirus.scanlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.cardmgr.SecurityCheckCardView;

import app.entity.CardEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: what LogWriter stores during and after a scan is listed by the threat log (LogActivity,
 * mode 0) and by the scan-result tab of LogScanActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLogScreensTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    private static ListView scanResults(ActivityController<LogScanActivity> controller) {
        ListView list = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScanResultFragment) {
                list = fragment.requireView().findViewById(R.id.log_list);
            }
        }
        return list;
    }

    @Test
    public void threatLogListsTheDetectionsLogWriterSaved() {
        LogWriter.saveDetection(2, "EICAR-Test-File", 101, "/sdcard/Download/eicar.com", "2026.12.16.01", null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogActivity.class)
                .putExtra(LogActivity.EXTRA_LOG_MODE, 0);
        try (ActivityController<LogActivity> controller = Robolectric.buildActivity(LogActivity.class, intent).setup()) {
            LogActivity activity = controller.get();
            ListView list = activity.findViewById(R.id.log_list);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
            assertEquals("Total Threat log", ((TextView) activity.findViewById(R.id.total_label)).getText().toString());

            View row = row(list, 0);
            assertEquals("Threat: EICAR-Test-File", text(row, R.id.malware_name_text));
            assertEquals("eicar.com", text(row, R.id.title_text));
            assertEquals("Path: /sdcard/Download/eicar.com", text(row, R.id.file_path_text));
            assertEquals("Engine: 2026.12.16.01", text(row, R.id.engine_version_text));
            assertEquals("Status: Not treated", text(row, R.id.status_text));
            assertEquals(View.GONE, row.findViewById(R.id.package_name_text).getVisibility());
        }
    }

    @Test
    public void aFileDeletedFromItsCardAndOneThatCouldNotBeReadAsTheyEnded() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        java.io.File removable = new java.io.File(app.getFilesDir(), "eicar.com");
        removable.createNewFile();
        // a folder that still holds a file cannot be deleted
        java.io.File stuck = new java.io.File(app.getFilesDir(), "stuck");
        new java.io.File(stuck, "eicar.com").getParentFile().mkdirs();
        new java.io.File(stuck, "eicar.com").createNewFile();
        CardManager cards = CardManager.getInstance();
        for (java.io.File file : new java.io.File[] {removable, stuck}) {
            LogWriter.saveDetection(0, "EICAR-Test-File", 100, file.getPath(), "2026.12.16.01", null);
            cards.addMalwareCard("EICAR-Test-File", 100, 1, 0, file.getPath(), null, false, false);
        }
        // the cards sit in the main screen (an activity)
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        for (CardEntity card : cards.getAllCards()) {
            SecurityCheckCardView view = new SecurityCheckCardView(screen);
            view.bind(card, 0);
            view.findViewById(R.id.main_warning_uninstall_btn).performClick();
        }

        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(removable.exists());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("The file was deleted."));
        int failed = 0;
        for (CardEntity card : cards.getAllCards()) {
            if (card.getPath().equals(stuck.getPath())) {
                failed++;
                SecurityCheckCardView view = new SecurityCheckCardView(app);
                view.bind(card, 0);
                assertEquals("State: Delete failed", text(view, R.id.main_status_title2));
            }
        }
        assertEquals(1, failed);
        Intent intent = new Intent(app, LogActivity.class).putExtra(LogActivity.EXTRA_LOG_MODE, 0);
        try (ActivityController<LogActivity> controller = Robolectric.buildActivity(LogActivity.class, intent).setup()) {
            ListView list = controller.get().findViewById(R.id.log_list);
            assertEquals(2, list.getAdapter().getCount());
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = row(list, i);
                boolean removed = text(row, R.id.file_path_text).endsWith(removable.getPath());
                assertEquals(removed ? "Status: Removed" : "Status: Removal failed", text(row, R.id.status_text));
            }
        }
    }

    @Test
    public void scanResultTabListsTheScanResultsLogWriterSaved() {
        LogWriter.saveScanResult(0, 1, 120, 0, 0, "2026.12.16.01");
        LogWriter.saveScanResult(0, 1, 340, 2, 0, "2026.12.16.02");

        try (ActivityController<LogScanActivity> controller = Robolectric.buildActivity(LogScanActivity.class).setup()) {
            ListView list = scanResults(controller);
            assertEquals(2, list.getAdapter().getCount());
            // newest first
            View row = row(list, 0);
            assertEquals("Scan", text(row, R.id.event_type_text));
            assertEquals("Threats: 2", text(row, R.id.infected_count_text));
            assertEquals("Scanned: 340", text(row, R.id.scanned_count_text));
            assertEquals("Engine: 2026.12.16.02", text(row, R.id.sub_text));
            assertEquals("Scanned: 120", text(row(list, 1), R.id.scanned_count_text));
        }
    }

    @Test
    public void aStoppedScanShowsAsStopped() {
        // what AntiVirusScanner.onStopped saves for a stopped scan
        LogWriter.saveScanResult(-9, 13, 50, 0, 0, "2026.12.16.02");

        try (ActivityController<LogScanActivity> controller = Robolectric.buildActivity(LogScanActivity.class).setup()) {
            assertEquals("Scan stopped.", text(row(scanResults(controller), 0), R.id.result_text));
        }
    }

    @Test
    public void guardEventsShowAsNoticesBesideTheDetections() {
        LogWriter.saveDetection(0, "Android-Trojan/Agent", 100, "/data/app/bad.apk", "2026.12.16.01", "com.example.bad");
        LogWriter.saveEvent(17);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogActivity.class)
                .putExtra(LogActivity.EXTRA_LOG_MODE, 0);
        try (ActivityController<LogActivity> controller = Robolectric.buildActivity(LogActivity.class, intent).setup()) {
            ListView list = controller.get().findViewById(R.id.log_list);
            assertEquals(2, list.getAdapter().getCount());
            boolean notice = false, app = false;
            for (int i = 0; i < 2; i++) {
                View row = row(list, i);
                if (row.findViewById(R.id.malware_name_text) == null) {
                    notice = true;
                    assertEquals("Rooted device", text(row, R.id.title_text));
                } else {
                    app = true;
                    // not installed here: the package line goes, the label and path stay
                    assertEquals(View.GONE, row.findViewById(R.id.package_name_text).getVisibility());
                    assertEquals("App: com.example.bad", text(row, R.id.title_text));
                    // status 0: an app found while installed (AntiVirusScanner's log of app threats)
                    assertEquals("Status: Installed", text(row, R.id.status_text));
                }
            }
            assertTrue(notice && app);
        }
    }
}
