package com.telsarix.v3esandroid.antitheft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.List;

import apiserverstub.ManagementServer;

/** Shared steps of the anti-theft tests: the server stand-in, device admin, waiting for results. */
public final class AntiTheftTestSupport {
    private AntiTheftTestSupport() {
    }

    /** Starts the management-server stand-in on loopback and points the app at it. */
    public static ManagementServer startServer(Context context) throws Exception {
        ManagementServer server = ManagementServer.start();
        new SettingsStore(context).putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
        return server;
    }

    /** Makes the app's ATAdminReceiver the active device admin, as the user would in settings. */
    public static void activateAdmin(Application app) {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, ATAdminReceiver.class));
    }

    /** Runs the main looper until the stand-in has received a request to the given API (or 10 s). */
    public static ManagementServer.Received awaitRequest(ManagementServer server, String api) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ManagementServer.Received> all = server.received();
            for (int j = all.size() - 1; j >= 0; j--) {
                if (all.get(j).api.name().equals(api)) {
                    return all.get(j);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }
}
