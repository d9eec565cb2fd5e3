package com.telsarix.v3esandroid.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.telsarix.enginesdk.EngineUpdater;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared set-up of the antivirus tests: an authorised app past its AV setup and initial scan, its engine past the licence check, and the EICAR file. */
public final class ScanTestSupport {
    /** The standard 68-byte EICAR anti-virus test string. */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private ScanTestSupport() {
    }

    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // as on a device: a primary external storage, and the app's uid naming its package
        // (Environment.isExternalStorageManager, asked before file scans, reads both)
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        AuthState.saveAuthResult(app, 0x34);
        SettingsStore settings = new SettingsStore(app);
        settings.putBoolean("initscancompleted", true);
        settings.putBoolean("initscancalled", true);
        // as AV setup leaves it: updates may use the mobile network (Robolectric's default network)
        settings.putBoolean("preference_data_network", true);
        pastEngineLicence(app);
        return app;
    }

    /** Feature bits a licence grants: PUA (1), file (2), R-Scan (4) and cloud (8) scans. */
    static final int SCAN_FEATURES = 1 | 2 | 4 | 8;

    /**
     * Starts the engine SDK behind its licence check, which always refuses here: sets what
     * EngineUpdater.initialize sets once checkLicenseValidity passes, the loaded updater and the
     * operation flags the licence grants.
     */
    public static void pastEngineLicence(Application app) {
        try {
            SDKManager.initialize(app, "TEST-LICENSE");
        } catch (IllegalArgumentException refusedLicence) {
            // the updater stays unloaded: loaded below as after a passed check
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        try {
            Field instance = EngineUpdater.class.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) == null) {
                Constructor<EngineUpdater> create = EngineUpdater.class.getDeclaredConstructor(android.content.Context.class);
                create.setAccessible(true);
                EngineUpdater updater = create.newInstance(app);
                instance.set(null, updater);
                Method load = EngineUpdater.class.getDeclaredMethod("initEngine");
                load.setAccessible(true);
                load.invoke(updater);
            }
            Class<?> flagManager = Class.forName("com.telsarix.enginesdk.FlagManager");
            Method getInstance = flagManager.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Method initFlags = flagManager.getDeclaredMethod("initFlags", android.content.Context.class, int.class);
            initFlags.setAccessible(true);
            initFlags.invoke(getInstance.invoke(null), app, SCAN_FEATURES);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Undoes pastEngineLicence (the SDK's state outlives a test), so later tests meet the refused licence. */
    public static void engineLicenceEnds() throws ReflectiveOperationException {
        Field instance = EngineUpdater.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object updater = instance.get(null);
        if (updater != null) {
            Method unload = EngineUpdater.class.getDeclaredMethod("unload");
            unload.setAccessible(true);
            unload.invoke(updater);
            Method reset = EngineUpdater.class.getDeclaredMethod("resetInstance");
            reset.setAccessible(true);
            reset.invoke(null);
        }
        Class<?> flagManager = Class.forName("com.telsarix.enginesdk.FlagManager");
        Method getInstance = flagManager.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object flags = getInstance.invoke(null);
        Field bits = flagManager.getDeclaredField("flags");
        bits.setAccessible(true);
        bits.setInt(flags, 0);
        Field initialized = flagManager.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(flags, false);
    }

    static File write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /** An installed app whose APK holds the EICAR string, for the scans of installed apps. */
    static void installInfected(Application app, String pkg) throws IOException {
        File apk = write(app.getFilesDir(), pkg + ".apk", "header " + EICAR + " trailer");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Runs the main looper until the condition holds (the engine calls back from its own threads);
     * the looper's clock moves with the wait, so delayed messages and animations run too.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
