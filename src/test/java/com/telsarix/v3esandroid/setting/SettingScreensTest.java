package com.telsarix.v3esandroid.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.database.CardDatabase;
import com.telsarix.v3esandroid.guidewizard.EulaDetailActivity;
import com.telsarix.v3esandroid.setting.devicealias.DeviceAliasActivity;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import app.entity.WebFilterBrowserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The settings screen, reserve schedule, About and the web-filter browser list. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private Application app;
    private SettingsStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = new SettingsStore(app);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        com.telsarix.v3esandroid.auth.AuthState.saveAuthResult(app, 0x34);
    }

    private SettingFragment openSettings() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return (SettingFragment) a.getSupportFragmentManager().findFragmentById(AppResources.ViewIds.setting_container);
    }

    @Test
    public void settingsShowStoredStateAndLockedSmartUpdateCannotChange() {
        store.putBoolean("preference_smart_update", true);
        store.putString("preference_smart_update_use", "Y");
        store.putBoolean("preference_data_network", false);
        SettingFragment f = openSettings();
        CheckBoxPreference smart = f.findPreference("preference_smart_update");
        CheckBoxPreference data = f.findPreference("preference_data_network");
        assertTrue(smart.isChecked());
        assertFalse(data.isChecked());

        smart.performClick();
        assertTrue(smart.isChecked());
        assertTrue(store.getBoolean("preference_smart_update", false));
    }

    @Test
    public void withNothingStoredTheRealTimeIconAndPreinstallNoticeRowsAreOnAsTheirReadersTakeThem() {
        SettingFragment f = openSettings();
        assertTrue(((CheckBoxPreference) f.findPreference("preference_noti_icon_state")).isChecked());
        CheckBoxPreference preinstall = f.findPreference("preference_preinstall_noti");
        assertTrue(preinstall.isChecked());
        assertTrue(preinstall.isEnabled());
    }

    @Test
    public void reserveSummaryShowsTheStoredTimeOnTheTwelveHourClock() {
        store.putBoolean("preference_reserv_scan_on", true);
        store.putInt("preference_reserv_scan_cycle", 1);
        store.putString("preference_reserv_scan_cycle_time", "0:30");
        SettingFragment f = openSettings();
        assertEquals(app.getString(AppResources.StringIds.cycle_daily) + ", 12:30 " + app.getString(AppResources.StringIds.time_am),
                f.findPreference("preference_reserv_scan_mod_on").getSummary().toString());
    }

    @Test
    public void togglingDataNetworkStoresTheValue() {
        store.putBoolean("preference_data_network", true);
        SettingFragment f = openSettings();
        CheckBoxPreference data = f.findPreference("preference_data_network");
        data.performClick();
        assertFalse(store.getBoolean("preference_data_network", true));
        assertEquals(app.getString(AppResources.StringIds.data_network_off), data.getSummary().toString());
    }

    @Test
    public void dailyReserveScanIsScheduledAndCancelledWhenTurnedOff() throws Exception {
        store.putString("preference_reserv_scan_mod_on", "Y");
        store.putBoolean("preference_reserv_scan_on", true);
        store.putInt("preference_reserv_scan_cycle", 1);
        store.putString("preference_reserv_scan_cycle_time", "03:30");
        new SettingWorker().scheduleReserveScan(app, true);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag("reserve_scan").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        store.putBoolean("preference_reserv_scan_on", false);
        new SettingWorker().scheduleReserveScan(app, true);
        for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosByTag("reserve_scan").get()) {
            assertEquals(WorkInfo.State.CANCELLED, w.getState());
        }
    }

    @Test
    public void aboutShowsAliasAndOpensTheTextsAndAliasScreen() {
        store.putString("preference_user_device_alias", "Office phone");
        store.putInt("preference_user_device_alias_writable", 1);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView alias = a.findViewById(AppResources.ViewIds.about_device_alias);
        // onResume first asks the server (no server here: the request fails) and then shows the stored values
        await(() -> alias.getText().toString().contains("Office phone"));
        assertTrue(alias.getText().toString().contains("Office phone"));

        a.findViewById(AppResources.ViewIds.about_license).performClick();
        Intent licence = shadowOf(a).getNextStartedActivity();
        assertEquals(EulaDetailActivity.class.getName(), licence.getComponent().getClassName());
        assertEquals(2, licence.getIntExtra("eula_category", -1));

        a.findViewById(AppResources.ViewIds.about_device_alias_change).performClick();
        assertEquals(DeviceAliasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webFilterListShowsTheInstalledBrowsersSavedInTheDatabase() {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        shadowOf(app.getPackageManager()).installPackage(chrome);
        new CardDatabase().saveBrowsers(Arrays.asList(
                new WebFilterBrowserData(0, "Chrome", "com.android.chrome", "Y"),
                new WebFilterBrowserData(0, "Gone", "com.example.notinstalled", "Y")));

        SettingWebFilterActivity a = Robolectric.buildActivity(SettingWebFilterActivity.class).setup().get();
        RecyclerView list = a.findViewById(com.telsarix.v3esandroid.R.id.list);
        assertNotNull(list.getAdapter());
        assertEquals(1, list.getAdapter().getItemCount());
        // the list shows, its empty message does not
        assertTrue(list.isShown());
        assertFalse(a.findViewById(com.telsarix.v3esandroid.R.id.empty_text).isShown());
    }

    @Test
    public void aboutLinksEmptyListsAndTheToggleGuideShowTheirTexts() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(com.telsarix.v3esandroid.R.string.eula_terms_title), text(about, AppResources.ViewIds.about_software_term));
        assertEquals(app.getString(com.telsarix.v3esandroid.R.string.eula_privacy_title), text(about, AppResources.ViewIds.about_privacy));
        assertEquals(app.getString(com.telsarix.v3esandroid.R.string.eula_open_source_title), text(about, AppResources.ViewIds.about_license));
        assertFalse(text(about, AppResources.ViewIds.about_device_alias_change).isEmpty());

        SettingWebFilterActivity web = Robolectric.buildActivity(SettingWebFilterActivity.class).setup().get();
        assertTrue(web.findViewById(com.telsarix.v3esandroid.R.id.empty_text).isShown());
        assertFalse(web.findViewById(com.telsarix.v3esandroid.R.id.list).isShown());
        for (int id : new int[] {com.telsarix.v3esandroid.R.id.title_text, com.telsarix.v3esandroid.R.id.description_text, com.telsarix.v3esandroid.R.id.empty_text}) {
            assertFalse(text(web, id).isEmpty());
        }

        SettingAppBlockActivity apps = Robolectric.buildActivity(SettingAppBlockActivity.class).setup().get();
        assertTrue(apps.findViewById(com.telsarix.v3esandroid.R.id.tv_empty).isShown());
        assertFalse(apps.findViewById(com.telsarix.v3esandroid.R.id.rv_list).isShown());
        for (int id : new int[] {com.telsarix.v3esandroid.R.id.tv_title, com.telsarix.v3esandroid.R.id.tv_description, com.telsarix.v3esandroid.R.id.tv_empty}) {
            assertFalse(text(apps, id).isEmpty());
        }
        assertNotNull(((android.widget.ImageView) apps.findViewById(com.telsarix.v3esandroid.R.id.iv_empty)).getDrawable());
        for (android.app.Activity list : new android.app.Activity[] {web, apps, Robolectric.buildActivity(DeviceAliasActivity.class).setup().get()}) {
            androidx.appcompat.widget.Toolbar toolbar = list.findViewById(com.telsarix.v3esandroid.R.id.toolbar);
            assertNotNull(toolbar.getNavigationIcon());
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
            }
            assertTrue("the back control closes " + list.getClass().getSimpleName(), list.isFinishing());
        }

        android.app.Activity guide = Robolectric.buildActivity(com.telsarix.v3esandroid.systemguide.SystemGuideToggleActivity.class).setup().get();
        assertFalse(text(guide, com.telsarix.v3esandroid.R.id.guide_text).isEmpty());
        assertEquals(app.getString(com.telsarix.v3esandroid.R.string.app_name), text(guide, com.telsarix.v3esandroid.R.id.product_name_text));
        assertNotNull(((android.widget.ImageView) guide.findViewById(com.telsarix.v3esandroid.R.id.close_button)).getDrawable());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds or 10 s pass (AsyncTask work runs on its own threads). */
    private static void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void aliasChangeIsConfirmedThenSentAndItsResultShown() throws Exception {
        apiserverstub.ManagementServer server = apiserverstub.ManagementServer.start();
        store.putString(com.telsarix.v3esandroid.settingmgr.PreferenceKeys.V3ES_API_SERVER_URL, server.url());
        com.telsarix.v3esandroid.setting.devicealias.DeviceAliasActivity a =
                Robolectric.buildActivity(com.telsarix.v3esandroid.setting.devicealias.DeviceAliasActivity.class).setup().get();
        assertFalse(text(a, com.telsarix.v3esandroid.R.id.infotxt).isEmpty());
        ((TextView) a.findViewById(com.telsarix.v3esandroid.R.id.device_alias_edit)).setText("Front desk");
        a.findViewById(com.telsarix.v3esandroid.R.id.regbtn).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof com.telsarix.v3esandroid.setting.devicealias.DeviceAliasConfirmDialog);
        assertTrue(((TextView) confirm.findViewById(AppResources.ViewIds.confirm_message)).getText().toString().contains("Front desk"));

        confirm.findViewById(AppResources.ViewIds.ok_button).performClick();
        try {
            await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.telsarix.v3esandroid.setting.devicealias.DeviceAliasDialog);
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.telsarix.v3esandroid.setting.devicealias.DeviceAliasDialog);
            // the info request carried the new alias (URL-encoded, as AuthReqData sends it); the stand-in accepted it, so it is stored
            apiserverstub.ManagementServer.Received info = server.received().get(server.received().size() - 1);
            assertEquals("INFO", info.api.name());
            assertEquals("Front desk", java.net.URLDecoder.decode(info.json.get("deviceAlias").getAsString(), "UTF-8"));
            assertEquals("Front desk", store.getString("preference_user_device_alias", null));

            // About's refresh keeps the alias the device sent, and its link open
            store.putInt("preference_user_device_alias_writable", 0);
            Robolectric.buildActivity(AboutActivity.class).setup();
            await(() -> store.getInt("preference_user_device_alias_writable", 0) == 1);
            assertEquals("Front desk", store.getString("preference_user_device_alias", null));
        } finally {
            server.stop();
        }
    }
}
