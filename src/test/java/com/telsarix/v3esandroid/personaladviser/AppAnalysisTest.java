package com.telsarix.v3esandroid.personaladviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Rule parsing (bundled asset, pending updates) and matching of installed apps against the rule tree. */
@RunWith(RobolectricTestRunner.class)
public class AppAnalysisTest {
    private Application app;
    private AppAnalysis analysis;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        analysis = AppAnalysis.getInstance(app);
        analysis.clearResult();
    }

    static PackageInfo pkg(String name, int flags, String[] permissions, String[] features, String... activities) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        pi.applicationInfo.flags = flags;
        pi.requestedPermissions = permissions;
        if (features != null) {
            pi.reqFeatures = new FeatureInfo[features.length];
            for (int i = 0; i < features.length; i++) {
                pi.reqFeatures[i] = new FeatureInfo();
                pi.reqFeatures[i].name = features[i];
            }
        }
        if (activities.length > 0) {
            pi.activities = new ActivityInfo[activities.length];
            for (int i = 0; i < activities.length; i++) {
                ActivityInfo ai = new ActivityInfo();
                ai.packageName = name;
                ai.name = activities[i];
                ai.applicationInfo = pi.applicationInfo;
                pi.activities[i] = ai;
            }
        }
        return pi;
    }

    /** Installs the package with a label (the last part of its name) and an icon, as the screens show both. */
    static void install(Application app, PackageInfo pi) {
        pi.applicationInfo.nonLocalizedLabel = pi.packageName.substring(pi.packageName.lastIndexOf('.') + 1);
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pi.packageName, new ColorDrawable(Color.GRAY));
    }

    static void addDeviceAdmin(Application app, String pkg, String receiver) {
        ActivityInfo ri = new ActivityInfo();
        ri.packageName = pkg;
        ri.name = receiver;
        ri.permission = "android.permission.BIND_DEVICE_ADMIN";
        ri.applicationInfo = new ApplicationInfo();
        ri.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(ri);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(pkg, receiver),
                new IntentFilter(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
    }

    @Test
    public void installedAppsAreMatchedByPermissionFeatureDeviceAdminAndActivity() {
        install(app, pkg("com.example.maps", 0,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_CONTACTS"}, null));
        install(app, pkg("com.example.recorder", 0,
                null, new String[]{"android.hardware.microphone"}));
        install(app, pkg("com.example.game", 0,
                new String[]{"android.permission.INTERNET"}, null, "com.google.android.gms.ads.AdActivity"));
        install(app, pkg("com.example.browser", 0,
                new String[]{"android.permission.INTERNET"}, null, "com.example.browser.MainActivity"));
        install(app, pkg("com.example.mdm", 0, null, null));
        addDeviceAdmin(app, "com.example.mdm", "com.example.mdm.AdminReceiver");
        install(app, pkg("com.example.system", ApplicationInfo.FLAG_SYSTEM,
                new String[]{"android.permission.READ_SMS"}, null));

        assertEquals(0, analysis.parseRule(app));
        analysis.analysisInstalledApps(app);

        HashMap<String, ArrayList<String>> byApp = analysis.getAppplicationInfo();
        assertEquals(Arrays.asList("LOCATION", "CONTACTS"), byApp.get("com.example.maps"));
        assertEquals(Arrays.asList("RECORD"), byApp.get("com.example.recorder"));
        assertEquals(Arrays.asList("ADVERTISING"), byApp.get("com.example.game"));
        assertEquals(Arrays.asList("DEVICE_ADMIN"), byApp.get("com.example.mdm"));
        assertNull(byApp.get("com.example.browser"));
        assertNull(byApp.get("com.example.system"));
        assertFalse(analysis.getCategoryInfo().containsKey("MESSAGE"));
        assertEquals(Arrays.asList("com.example.game"), analysis.getCategoryInfo().get("ADVERTISING"));
    }

    @Test
    public void aBrokenRuleUpdateIsReportedAndTheLoadedTreeStaysInUse() throws Exception {
        assertEquals(0, analysis.parseRule(app));
        PrivacyTree loaded = analysis.getPrivacyTree();

        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), PersonalAdviserConst.NewFile))) {
            out.write("{\"category\": [ {\"name\": ".getBytes(StandardCharsets.UTF_8));
        }
        int result = analysis.parseRule(app);

        assertEquals(-2, result);
        assertSame(loaded, analysis.getPrivacyTree());
    }

    @Test
    public void aGroupInsideAGroupIsCombinedWithTheLeafThatFollowsIt() throws Exception {
        install(app, pkg("com.example.chat", 0,
                new String[]{"android.permission.CAMERA", "android.permission.READ_CONTACTS"}, null));
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), PersonalAdviserConst.NewFile))) {
            out.write(("{\"category\": [ {\"name\": \"CONTACTS\", \"operation\": ["
                    + "{\"name\": \"and\", \"base\": \"1\", \"operation\": ["
                    + "{\"name\": \"or\", \"base\": \"1\", \"operation\": ["
                    + "{\"name\": \"or\", \"base\": \"1\", \"item\": [\"android.permission.INTERNET\"]},"
                    + "{\"name\": \"or\", \"base\": \"1\", \"item\": [\"android.permission.CAMERA\"]}]},"
                    + "{\"name\": \"or\", \"base\": \"1\", \"item\": [\"android.permission.READ_CONTACTS\"]}]}]}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try {
            assertEquals(0, analysis.parseRule(app));
            analysis.analysisInstalledApps(app);

            assertEquals(Arrays.asList("CONTACTS"), analysis.getAppplicationInfo().get("com.example.chat"));
        } finally {
            // the next test reads the bundled rule again
            analysis.patchPrivacyRule(app);
            analysis.parseRule(app);
        }
    }
}
