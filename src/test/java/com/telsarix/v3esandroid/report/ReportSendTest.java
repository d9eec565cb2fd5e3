package com.telsarix.v3esandroid.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3esandroid.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mailserverstub.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Problem report sent on Wi-Fi through the engine SDK (SDKManager.makeReportFile, then EngineSdk.scan),
 * whose configuration names the loopback SMTP stand-in, as the start driver writes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportSendTest {

    @Test
    public void typedReportArrivesWithItsAttachment_andTheScreenShowsOneResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MailServer server = MailServer.start();
        File ini = new File(app.getFilesDir(), "telsarix/engine/mmsv.ini");
        ini.getParentFile().mkdirs();
        Files.write(ini.toPath(), ("smtp_server=" + server.address() + "\nreport_recipient=desk@example.com\n").getBytes());
        com.telsarix.enginesdk.SDKManagerTest.forgetEarlierReceiver();
        try {
            SDKManager.initialize(app, "TEST-LICENSE");
        } catch (IllegalArgumentException refusedLicence) {
            // the updater stays unloaded; the configuration is read
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // as on a device, the app's settings are on disk for the report to collect
        app.getSharedPreferences("report_test", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.t1)).setText("The scan stops at 40 %");
        activity.findViewById(R.id.h0).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.p9), ShadowToast.getTextOfLatestToast());
        // the loading dialog only: no error message
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        List<String> mails = server.mails();
        assertEquals(1, mails.size());
        String mail = mails.get(0);
        assertTrue(mail, mail.contains("RCPT TO:<desk@example.com>"));
        assertTrue(mail, mail.contains("The scan stops at 40 %"));
        assertTrue(mail, mail.contains("name=report.zip"));

        AtomicInteger unloaded = new AtomicInteger(Integer.MIN_VALUE);
        SDKManager.getInstance().unloadAll(unloaded::set);
        while (unloaded.get() == Integer.MIN_VALUE && System.currentTimeMillis() < end + 5000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop();
    }
}
