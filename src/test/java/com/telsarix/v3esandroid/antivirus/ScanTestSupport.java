package com.telsarix.v3esandroid.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared set-up of the antivirus tests: an authorised app past its initial scan, and the EICAR file. */
final class ScanTestSupport {
    /** The standard 68-byte EICAR anti-virus test string. */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private ScanTestSupport() {
    }

    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AuthState.saveAuthResult(app, 0x34);
        SettingsStore settings = new SettingsStore(app);
        settings.putBoolean("initscancompleted", true);
        settings.putBoolean("initscancalled", true);
        return app;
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

    /** Runs the main looper until the condition holds (the engine calls back from its own threads). */
    static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
