package com.telsarix.v3esandroid.appblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;
import com.telsarix.v3esandroid.appblock.applist.AppListCache;
import com.telsarix.v3esandroid.appblock.service.LockServiceHolder;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserverstub.ManagementServer;
import kotlin.jvm.functions.Function1;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test set-up for the app lock: server stand-in, stored ids, installed apps, fresh singletons. */
final class AppLockFixture {
    static final String LOCKED = "com.example.lockedgame";

    final Application context = RuntimeEnvironment.getApplication();
    final SettingsStore settings = new SettingsStore(context);
    ManagementServer server;

    /** Starts the server stand-in, stores the ids and token the requests carry, and drops the
     *  singletons a previous test left (they hold that test's application). */
    void setUp() throws Exception {
        server = ManagementServer.start();
        settings.putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
        settings.putString("preference_cust_seq", "11");
        settings.putString("preference_device_seq", "22");
        settings.putString(FcmTokenHelper.KEY_FCM_TOKEN, "fcm-token");
        ReflectionHelpers.setStaticField(AppBlockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppListCache.class, "instance", null);
        ReflectionHelpers.setField(LockServiceHolder.Companion, "cached", null);
        ReflectionHelpers.setField(LockServiceHolder.Companion, "creator",
                (Function1<Context, LockServiceHolder>) LockServiceHolder::new);
        ReflectionHelpers.setStaticField(StaticService.class, "timerListeners", new HashMap<>());
        ReflectionHelpers.setStaticField(StaticService.class, "listeners", new HashSet<>());
    }

    void tearDown() {
        server.stop();
    }

    /** What StaticService.isServiceEnabled asks for: app control on, first scan done, authorized. */
    void enableStaticService() {
        settings.putBoolean("preference_app_control_use_yn", true);
        settings.putBoolean("initscancompleted", true);
        settings.putInt("lastresultauth", 0x34);
    }

    /** Installs an app with a launcher activity PKG.MainActivity. */
    void install(String pkg, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GRAY));
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    List<ManagementServer.Received> received(APIServerUrl api) {
        List<ManagementServer.Received> out = new ArrayList<>();
        for (ManagementServer.Received r : server.received()) {
            if (r.api == api) out.add(r);
        }
        return out;
    }

    /** Runs the main looper, letting background tasks and server calls finish, until done. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
