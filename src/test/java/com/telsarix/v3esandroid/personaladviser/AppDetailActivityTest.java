package com.telsarix.v3esandroid.personaladviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telsarix.v3esandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {
    private static final String PKG = "com.example.maps";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppAnalysisTest.install(app, AppAnalysisTest.pkg(PKG, 0,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA"}, null));
        AppAnalysis analysis = AppAnalysis.getInstance(app);
        assertEquals(0, analysis.parseRule(app));
        analysis.analysisInstalledApps(app);
    }

    private ActivityController<AppDetailActivity> open() {
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra(PersonalAdviserConst.SelectedApp, PKG);
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
    }

    @Test
    public void showsTheMatchedCategoriesAndItsUpdateAndDetailsButtonsWork() {
        AppDetailActivity activity = open().get();

        ExpandableListView list = activity.findViewById(R.id.expand_view);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Location", list.getExpandableListAdapter().getGroup(0));
        assertEquals("Camera", list.getExpandableListAdapter().getGroup(1));
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.app_version_id)).getText().toString());

        activity.findViewById(R.id.detail_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:" + PKG), started.getData());

        activity.findViewById(R.id.update_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PKG, store.getData().getQueryParameter("id"));
    }

    @Test
    public void removingAPackageClosesTheScreen() {
        AppDetailActivity activity = open().get();

        shadowOf(app.getPackageManager()).removePackage(PKG);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void removingAnotherPackageKeepsTheScreenOpen() {
        AppDetailActivity activity = open().get();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
    }
}
