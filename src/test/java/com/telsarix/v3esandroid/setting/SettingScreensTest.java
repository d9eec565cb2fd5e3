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

/** Issue 12 jobs: settings screen, reserve schedule, About, web-filter browser list (kept out until the cycle builds). */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private Application app;
    private SettingsStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = new SettingsStore(app);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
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
    }
}
