package com.telsarix.v3esandroid.personaladviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.utils.PackageSignatureUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The category list, a category's app list, removal, and the product-list exclusion (AnalysisAsyncTask). */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs in place; its results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install(AppAnalysisTest.pkg("com.example.maps", 0,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_CONTACTS"}, null));
        install(AppAnalysisTest.pkg("com.example.taxi", 0,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, null));
        install(AppAnalysisTest.pkg("com.example.notes", 0, new String[]{"android.permission.INTERNET"}, null));
        // This app asks for location, record and device admin itself; as on a device, the remote product list
        // names it with its signing hash, so AnalysisAsyncTask skips it.
        signWith(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()), "0f0e0d0c");
        new SettingsStore(app).setStringValue("v3es_telsarix_product_list", "{\"" + app.getPackageName() + "\":\""
                + PackageSignatureUtil.getPackageSignature(app.getPackageName(), app, PackageSignatureUtil.HashAlgorithm.SHA256) + "\"}");
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private void install(PackageInfo pi) {
        AppAnalysisTest.install(app, pi);
    }

    private static void signWith(PackageInfo pi, String certHex) {
        pi.signatures = new Signature[]{new Signature(certHex)};
        pi.signingInfo = new SigningInfo();
        shadowOf(pi.signingInfo).setSignatures(pi.signatures);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String countOf(ListView list, String categoryName) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (text(row, AppResources.ViewIds.category_name).equals(categoryName)) {
                return text(row, AppResources.ViewIds.category_count);
            }
        }
        return null;
    }

    private CategoryDetailActivity openCategory(String rule) {
        Intent intent = new Intent(app, CategoryDetailActivity.class).putExtra(PersonalAdviserConst.SelectedCategory, rule);
        return Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
    }

    private static String appAt(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list), AppResources.ViewIds.appName);
    }

    @Test
    public void theCategoryListShowsEachCategoryWithItsAppCountAndOpensIt() {
        CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(AppResources.ViewIds.category_list);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("2", countOf(list, "Location"));
        assertEquals("1", countOf(list, "Contacts"));
        assertEquals("0", countOf(list, "Messages"));
        assertEquals("2", text(activity.getWindow().getDecorView(), AppResources.ViewIds.analyzed_app_count));

        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CategoryDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("LOCATION", started.intent.getStringExtra(PersonalAdviserConst.SelectedCategory));
    }

    @Test
    public void aCategoryListsItsAppsAndOpensAnApp() {
        AppAnalysis analysis = AppAnalysis.getInstance(app);
        analysis.parseRule(app);
        analysis.analysisInstalledApps(app);

        CategoryDetailActivity activity = openCategory("LOCATION");

        ListView list = activity.findViewById(AppResources.ViewIds.categoryList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Location", activity.getSupportActionBar().getTitle().toString());
        assertEquals("2 apps", text(activity.getWindow().getDecorView(), AppResources.ViewIds.categoryCount));
        View row = list.getAdapter().getView(0, null, list);
        String first = text(row, AppResources.ViewIds.appName);
        assertTrue(first.equals("maps") ? appAt(list, 1).equals("taxi") : first.equals("taxi") && appAt(list, 1).equals("maps"));
        // maps is also in Contacts: "+1 other categories"
        View mapsRow = list.getAdapter().getView(first.equals("maps") ? 0 : 1, null, list);
        assertEquals("+1 other categories", text(mapsRow, AppResources.ViewIds.info));

        // a tap on a row (down and up without movement) opens the app's details
        View item = mapsRow.findViewById(AppResources.ViewIds.itemLayout);
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.maps", next.getStringExtra(PersonalAdviserConst.SelectedApp));
    }

    @Test
    public void removingAPackageRefreshesTheCategory() {
        AppAnalysis analysis = AppAnalysis.getInstance(app);
        analysis.parseRule(app);
        analysis.analysisInstalledApps(app);
        CategoryDetailActivity activity = openCategory("LOCATION");

        shadowOf(app.getPackageManager()).removePackage("com.example.taxi");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.taxi")));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(AppResources.ViewIds.categoryList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("maps", appAt(list, 0));
        assertEquals("1 apps", text(activity.getWindow().getDecorView(), AppResources.ViewIds.categoryCount));
    }

    @Test
    public void appsSignedAsListedProductsAreSkipped() {
        PackageInfo own = AppAnalysisTest.pkg("com.example.product", 0, new String[]{"android.permission.CAMERA"}, null);
        signWith(own, "0a0b0c0d");
        install(own);
        PackageInfo lookalike = AppAnalysisTest.pkg("com.example.lookalike", 0, new String[]{"android.permission.CAMERA"}, null);
        signWith(lookalike, "01020304");
        install(lookalike);
        String productSig = PackageSignatureUtil.getPackageSignature("com.example.product", app, PackageSignatureUtil.HashAlgorithm.SHA256);
        new SettingsStore(app).setStringValue("v3es_telsarix_product_list",
                "{\"com.example.product\":\"" + productSig + "\",\"com.example.lookalike\":\"" + productSig + "\"}");

        new AnalysisAsyncTask(app).execute();
        shadowOf(Looper.getMainLooper()).idle();

        AppAnalysis analysis = AppAnalysis.getInstance(app);
        assertNull(analysis.getAppplicationInfo().get("com.example.product"));
        assertTrue(analysis.getAppplicationInfo().containsKey("com.example.lookalike"));
        assertFalse(analysis.getCategoryInfo().get("CAMERA").contains("com.example.product"));
    }
}
