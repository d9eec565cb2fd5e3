package com.telsarix.v3esandroid.guidewizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.telsarix.v3esandroid.apiserver.eula.EulaResData;
import com.telsarix.v3esandroid.common.dialog.ProgressDialog;
import com.telsarix.v3esandroid.guidewizard.asynctask.EulaRequestTask;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import apiserverstub.ManagementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The EULA version request that MainActivity and AboutActivity run, against the management-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EulaRequestTaskTest {
    private Activity activity;
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = ManagementServer.start();
        new SettingsStore(activity).putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void awaitSet(AtomicInteger type) throws InterruptedException {
        for (int i = 0; i < 1000 && type.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void primaryRequest_showsTheWaitDialog_andHandsTheServerVersionToTheListener() throws Exception {
        AtomicInteger type = new AtomicInteger();
        AtomicReference<EulaResData> result = new AtomicReference<>();

        new EulaRequestTask(activity, true, true, (reqType, res) -> {
            result.set(res);
            type.set(reqType);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ProgressDialog);
        awaitSet(type);

        assertEquals(2, type.get());
        assertEquals("1000", result.get().getCode());
        assertEquals("EULA", result.get().getData().getVersions().getTermId());
        assertFalse(shown.isShowing());
    }

    @Test
    public void serverDown_stillEndsTheWait_andTheListenerGetsNoResponse() throws Exception {
        server.stop();
        AtomicInteger type = new AtomicInteger();
        AtomicReference<EulaResData> result = new AtomicReference<>();

        new EulaRequestTask(activity, false, true, (reqType, res) -> {
            result.set(res);
            type.set(reqType);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        awaitSet(type);

        assertEquals(3, type.get());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(result.get());
    }
}
