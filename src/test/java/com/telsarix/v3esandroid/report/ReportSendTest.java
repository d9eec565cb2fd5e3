package com.telsarix.v3esandroid.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.telsarix.v3esandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Problem report sent on Wi-Fi through the engine SDK's report (SDKManager.makeReportFile, then
 * EngineSdk.scan). Kept out of the test run until the SDK builds its report on the host (InfoLogger runs
 * `pm list packages`, which the host lacks, so makeReportFile answers -1).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportSendTest {

    private void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private ReportActivity openWithText() {
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.t1)).setText("The scan stops at 40 %");
        return activity;
    }

    @Test
    public void reportIsSentOnWifi() throws Exception {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ReportActivity activity = openWithText();
        Button send = activity.findViewById(R.id.h0);
        assertTrue(send.isEnabled());
        send.performClick();

        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.p9), ShadowToast.getTextOfLatestToast());
    }

}
