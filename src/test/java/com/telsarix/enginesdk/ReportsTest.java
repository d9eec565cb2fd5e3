package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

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

    /** A loopback SMTP stand-in that accepts one mail and keeps its text. */
    static class MailServer extends Thread {
        final ServerSocket server;
        final StringBuilder mail = new StringBuilder();

        MailServer() throws Exception {
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            setDaemon(true);
        }

        @Override
        public void run() {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                out.write("220 ready\r\n".getBytes());
                String line;
                boolean data = false;
                while ((line = in.readLine()) != null) {
                    if (data) {
                        if (line.equals(".")) {
                            data = false;
                            out.write("250 queued\r\n".getBytes());
                        } else {
                            synchronized (mail) {
                                mail.append(line).append('\n');
                            }
                        }
                    } else if (line.startsWith("DATA")) {
                        data = true;
                        out.write("354 go on\r\n".getBytes());
                    } else if (line.startsWith("QUIT")) {
                        out.write("221 bye\r\n".getBytes());
                        break;
                    } else {
                        synchronized (mail) {
                            mail.append(line).append('\n');
                        }
                        out.write("250 ok\r\n".getBytes());
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Test
    public void reportMailGoesThroughTheConfiguredServer() throws Exception {
        MailServer server = new MailServer();
        server.start();
        Application app = start("smtp_server=127.0.0.1:" + server.server.getLocalPort() + "\n");
        AtomicInteger sent = new AtomicInteger(Integer.MIN_VALUE);

        int started = SDKManager.sendReportMail(app, "reports@example.com", 0, code -> {
            sent.set(code);
            return Unit.INSTANCE;
        });
        SDKManagerTest.waitFor(sent);

        assertEquals(1, started);
        assertEquals(0, sent.get());
        String mail;
        synchronized (server.mail) {
            mail = server.mail.toString();
        }
        assertTrue(mail, mail.contains("RCPT TO:<reports@example.com>"));
        assertTrue(mail, mail.contains("name=report.zip"));
        stop();
    }

    @Test
    public void engineSdkScanMailsTheReportToTheConfiguredRecipient() throws Exception {
        MailServer server = new MailServer();
        server.start();
        Application app = start("smtp_server=127.0.0.1:" + server.server.getLocalPort()
                + "\nreport_recipient=desk@example.com\n");

        v3m.MailRecipient recipient = new v3m.MailRecipient();
        recipient.setDeviceSeq("r1");
        recipient.setContent("1 threat");
        int result = EngineSdk.ReportScanner.scan(app, recipient, 1);

        assertEquals(0, result);
        server.join(5000);
        String mail;
        synchronized (server.mail) {
            mail = server.mail.toString();
        }
        assertTrue(mail, mail.contains("RCPT TO:<desk@example.com>"));
        assertTrue(mail, mail.contains("Subject: " + recipient.getTitle() + " (1)"));
        stop();
    }
}
