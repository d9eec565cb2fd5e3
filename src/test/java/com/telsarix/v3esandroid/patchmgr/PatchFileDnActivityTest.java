package com.telsarix.v3esandroid.patchmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telsarix.v3esandroid.patchmgr.asynctask.PatchFileDnAsynctask;
import com.telsarix.v3esandroid.patchmgr.listener.PatchFileDnListener;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** App patch download from a server on loopback: progress, the stall error, then the installer intent. */
@RunWith(RobolectricTestRunner.class)
public class PatchFileDnActivityTest {
    private HttpServer server;
    private final CountDownLatch release = new CountDownLatch(1);

    @After
    public void tearDown() {
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(byte[] body, boolean stall) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/patch.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (stall) {
                    try {
                        release.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                for (int i = 0; i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/patch.apk";
    }

    private void setPatch(String url) {
        SettingsStore settings = new SettingsStore(RuntimeEnvironment.getApplication());
        settings.putString("patch_url", url);
        settings.putInt("patch_version", 301);
    }

    @Test
    public void downloadsWithProgressThenOpensInstaller() throws Exception {
        byte[] body = new byte[200_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        setPatch(serve(body, false));

        ActivityController<PatchFileDnActivity> controller = Robolectric.buildActivity(PatchFileDnActivity.class).setup();
        PatchFileDnActivity activity = controller.get();
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        // The progress view reached 100 %.
        android.view.ViewGroup holder = activity.findViewById(com.telsarix.v3esandroid.R.id.filednprogress);
        java.lang.reflect.Field cur = holder.getChildAt(0).getClass().getDeclaredField("curValue");
        cur.setAccessible(true);
        assertEquals(100, cur.getInt(holder.getChildAt(0)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(PatchFileUtils.getFilePath(app, "301"));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aStoppedDownloadTellsTheListenerItStopped() throws Exception {
        setPatch(serve(new byte[10_000], true));
        int[] result = {Integer.MIN_VALUE};
        PatchFileDnAsynctask task = new PatchFileDnAsynctask(RuntimeEnvironment.getApplication(), new PatchFileDnListener() {
            @Override
            public void onPatchFileDnProgress(int progress) {
            }

            @Override
            public void onPatchFileDnCompleted(int resultType, String patchVersion) {
                result[0] = resultType;
            }
        });
        task.execute();
        Thread.sleep(500);
        task.stopDownload();
        release.countDown();
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, result[0]);
    }

    @Test
    public void stalledDownloadShowsTimeoutError() throws Exception {
        setPatch(serve(new byte[10_000], true));

        PatchFileDnActivity activity = Robolectric.buildActivity(PatchFileDnActivity.class).setup().get();
        // No progress within 5 s: the stall check shows the error dialog and the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Dialog error = ShadowDialog.getLatestDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        assertTrue(!activity.isFinishing());
    }
}
