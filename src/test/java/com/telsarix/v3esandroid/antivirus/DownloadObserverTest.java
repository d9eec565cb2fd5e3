package com.telsarix.v3esandroid.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;

import com.telsarix.v3esandroid.database.CardDatabase;
import com.telsarix.v3esandroid.main.receiver.MainEventReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import app.entity.EventLogEntity;

/** Real-time scan of downloads: a new file in Downloads is broadcast as ACTION_RTS_OBSERVING and scanned by MainEventReceiver. */
@RunWith(RobolectricTestRunner.class)
public class DownloadObserverTest {

    @After
    public void engineLicenceEnds() throws Exception {
        ScanTestSupport.engineLicenceEnds();
    }

    @Test
    public void newDownloadIsBroadcastAndScanned() throws Exception {
        Application app = ScanTestSupport.app();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ScanTestSupport.write(downloads, "eicar.com", ScanTestSupport.EICAR);

        DownloadObserver observer = DownloadObserver.create();
        observer.setContext(app);
        // the event the folder watch gives for a file written and closed there
        observer.onEvent(FileObserver.CLOSE_WRITE, "eicar.com");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals(DownloadObserver.ACTION_RTS_OBSERVING, intent.getAction());
        assertEquals("eicar.com", intent.getStringExtra(DownloadObserver.PARAM_NAME));
        assertEquals(new File(downloads, "eicar.com").getAbsolutePath(), intent.getStringExtra(DownloadObserver.PARAM_PATH));

        new MainEventReceiver().onReceive(app, intent);
        // the single scan logs the file (event 11) with 1 = something was detected
        assertTrue("the download was scanned", ScanTestSupport.await(() -> {
            for (EventLogEntity log : new CardDatabase().getEventLogs()) {
                if (log.getEventType() == 11 && "eicar.com".equals(log.getSubText())) {
                    return Integer.valueOf(1).equals(log.getInfectedCount());
                }
            }
            return false;
        }, 30000));
    }
}
