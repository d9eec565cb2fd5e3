package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import mailserverstub.MailServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private Application start(String mmsv) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ini = new File(app.getFilesDir(), "telsarix/engine/mmsv.ini");
        ini.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(ini)) {
            w.write(mmsv);
        }
        SDKManagerTest.forgetEarlierReceiver();
        try {
            SDKManager.initialize(app, "TEST-LICENSE");
        } catch (IllegalArgumentException refusedLicence) {
            // the updater stays unloaded
        }
        MmsvManager.getInstance().reload();
        return app;
    }

    private void stop() throws Exception {
        AtomicInteger done = new AtomicInteger(Integer.MIN_VALUE);
        SDKManager.getInstance().unloadAll(done::set);
        SDKManagerTest.waitFor(done);
    }

    @Test
    public void statisticsReportIsAccepted() throws Exception {
        start("");
        ErrorReport report = new ErrorReport.ProductReportBuilder()
                .setErrorCode(3)
                .setErrorCodeExtension(1)
                .setMessage("device;tag")
                .setProductCode(7)
                .setExtraParams(1, 0, 0, 0)
                .setExtraInfo("title")
                .build();
        AtomicInteger sent = new AtomicInteger(Integer.MIN_VALUE);

        assertEquals(0, AHLOHAClient.sendStatistics(report, sent::set));
        SDKManagerTest.waitFor(sent);
        assertEquals(0, sent.get());
        stop();
    }

    @Test
    public void reportMailGoesThroughTheConfiguredServer() throws Exception {
        MailServer server = MailServer.start();
        Application app = start("smtp_server=" + server.address() + "\n");
        AtomicInteger sent = new AtomicInteger(Integer.MIN_VALUE);

        int started = SDKManager.sendReportMail(app, "reports@example.com", 0, code -> {
            sent.set(code);
            return Unit.INSTANCE;
        });
        SDKManagerTest.waitFor(sent);

        assertEquals(1, started);
        assertEquals(0, sent.get());
        String mail = server.mails().get(0);
        assertTrue(mail, mail.contains("RCPT TO:<reports@example.com>"));
        assertTrue(mail, mail.contains("name=report.zip"));
        stop();
    }
}
