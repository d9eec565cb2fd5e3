package com.telsarix.v3esandroid.antivirus.scanlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsarix.v3esandroid.R;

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
            assertEquals("Status: Quarantined", text(row, R.id.status_text));
            assertEquals(View.GONE, row.findViewById(R.id.package_name_text).getVisibility());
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
