package com.telsarix.v3esandroid.antivirus.scanlog;

import static org.junit.Assert.assertEquals;

import com.telsarix.v3esandroid.database.CardDatabase;

import app.entity.EventLogEntity;
import app.entity.ScanLogEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules LogWriter's updates and counts rest on. */
@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {

    @Test
    public void fileStateChangesEveryLogOfThatFileOnly() {
        LogWriter.saveDetection(2, "EICAR-Test-File", 101, "/sdcard/a.com", "v1", null);
        LogWriter.saveDetection(2, "EICAR-Test-File", 101, "/sdcard/a.com", "v2", null);
        LogWriter.saveDetection(2, "EICAR-Test-File", 101, "/sdcard/b.com", "v2", null);

        LogWriter.saveFileState(0, "/sdcard/a.com");

        for (ScanLogEntity log : new CardDatabase().getScanLogs()) {
            assertEquals(log.getMalFile(), log.getMalFile().equals("/sdcard/a.com") ? 0 : 2, (int) log.getMalStatus());
        }
    }

    @Test
    public void removedCountGoesToTheNewestResultOfThatScanType() throws InterruptedException {
        LogWriter.saveScanResult(0, 1, 10, 3, 0, "v1");
        Thread.sleep(2);
        LogWriter.saveScanResult(0, 1, 20, 3, 0, "v1");
        Thread.sleep(2);
        LogWriter.saveScanResult(0, 2, 1, 1, 0, "v1");

        LogWriter.saveRemovedCount(3, 1);

        List<EventLogEntity> logs = new CardDatabase().getEventLogs();
        assertEquals(0, (int) logs.get(0).getRemovedCount());   // type 2
        assertEquals(3, (int) logs.get(1).getRemovedCount());   // newest of type 1
        assertEquals(0, (int) logs.get(2).getRemovedCount());
        // the two tables are counted apart
        assertEquals(3L, LogWriter.countLogs(1));
        assertEquals(0L, LogWriter.countLogs(0));
    }
}
