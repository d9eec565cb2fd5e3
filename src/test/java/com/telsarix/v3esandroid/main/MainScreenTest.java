package com.telsarix.v3esandroid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.antitheft.ATActivity;
import com.telsarix.v3esandroid.antivirus.ScanActivity;
import com.telsarix.v3esandroid.antivirus.scanlog.LogScanActivity;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.auth.PremiumExpiredActivity;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.personaladviser.CategoryListActivity;
import com.telsarix.v3esandroid.setting.HelpActivity;
import com.telsarix.v3esandroid.setting.SettingActivity;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.smartupdate.UpdatePopupActivity;

import app.dialog.PaymentInfoDialog;
import app.startup.InitFlow;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen, started behind the licence check (the first-run steps counted as done; the
 * server stand-in still refuses every authentication).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // WorkManager starts itself through the merged manifest's startup provider on a device.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        new SettingsStore(RuntimeEnvironment.getApplication()).putInt("main_init_step", InitFlow.STEP_COMPLETE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MainActivity.instanceActive = false;
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static List<String> startedClasses(MainActivity activity) {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        return names;
    }

    @Test
    public void noCards_showsTheSafeView() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(AppResources.ViewIds.fragment_safe).getVisibility());
        for (int id : new int[] {AppResources.ViewIds.text_safe_title, AppResources.ViewIds.text_status_title,
                AppResources.ViewIds.text_status, AppResources.ViewIds.text_detail, AppResources.ViewIds.text_menu_title}) {
            assertFalse(((TextView) activity.findViewById(id)).getText().toString().isEmpty());
        }
        assertNotNull(((android.widget.ImageView) activity.findViewById(AppResources.ViewIds.img_status)).getDrawable());
    }

    @Test
    public void cards_showTheWarningView_withOneCardPerIssue_andEachActionOpensItsScreen() {
        CardManager cards = CardManager.getInstance();
        // The infected app is still installed (the warning view drops cards of removed apps).
        PackageInfo infected = new PackageInfo();
        infected.packageName = "com.example.eicar";
        infected.applicationInfo = new ApplicationInfo();
        infected.applicationInfo.packageName = "com.example.eicar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(infected);
        cards.addMalwareCard("EICAR-Test-File", 100, 1, 0, "/sdcard/Download/eicar.apk", "com.example.eicar", false, false);
        // The guard guide's weak points on this device, which the screen's start turns into cards
        // (CardManager.checkGuardStatus): unknown sources 109, no screen lock 111, developer mode 112.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        CardManager.reportUpdateFailure(false, 1, RuntimeEnvironment.getApplication());

        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertEquals(View.VISIBLE, activity.findViewById(AppResources.ViewIds.fragment_warning).getVisibility());
        ListView list = activity.findViewById(AppResources.ViewIds.card_list);
        assertEquals(5, list.getAdapter().getCount());
        startedClasses(activity);

        String[] expected = {Intent.ACTION_DELETE, Settings.ACTION_SECURITY_SETTINGS, "android.app.action.SET_NEW_PASSWORD",
                Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS};
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View card = list.getAdapter().getView(i, null, list);
            View settingButton = card.findViewById(R.id.card_setting_warn_setting_btn);
            if (settingButton != null && settingButton.getVisibility() == View.VISIBLE) {
                settingButton.performClick();
            }
            View uninstallButton = card.findViewById(R.id.main_warning_uninstall_btn);
            if (uninstallButton != null && uninstallButton.getVisibility() == View.VISIBLE) {
                uninstallButton.performClick();
            }
            View updateButton = card.findViewById(R.id.card_vubtn);
            if (updateButton != null && updateButton.getVisibility() == View.VISIBLE) {
                updateButton.performClick();
            }
        }
        List<String> opened = startedClasses(activity);
        // the update-failed card's button opens the update screen (or its offline notice)
        assertEquals(opened.toString(), 5, opened.size());
        for (String action : expected) {
            assertTrue(action + " in " + opened, opened.contains(action));
        }
    }

    @Test
    public void sideMenu_opensEachScreenItLists() {
        // The scan entries ask for storage first (PermissionChecker); here it is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        ListView drawer = activity.findViewById(AppResources.ViewIds.drawer_list);
        startedClasses(activity);
        String[] screens = {ScanActivity.class.getName(), ScanActivity.class.getName(), null,
                LogScanActivity.class.getName(), CategoryListActivity.class.getName(), ATActivity.class.getName(),
                SettingActivity.class.getName(), HelpActivity.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) {
                continue;
            }
            View row = drawer.getAdapter().getView(i, null, drawer);
            activity.onItemClick(drawer, row, i, i);
            List<String> opened = startedClasses(activity);
            assertTrue(screens[i] + " in " + opened, opened.contains(screens[i]));
        }
    }

    @Test
    public void expiredLicence_showsTheExpiredScreen() {
        AuthState.saveAuthResult(RuntimeEnvironment.getApplication(), 70);
        MainActivity activity = start();
        assertTrue(startedClasses(activity).contains(PremiumExpiredActivity.class.getName()));
    }

    @Test
    public void backTwice_exitsFromTheSafeView() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void safeViewTilesAndBanner_openWhatTheyShow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        startedClasses(activity);
        int[] tiles = {AppResources.ViewIds.btn_update, AppResources.ViewIds.btn_all_scan, AppResources.ViewIds.btn_log_scan,
                AppResources.ViewIds.btn_anti_theft, AppResources.ViewIds.btn_category_list};
        // the update tile on mobile data asks first (UpdatePopupActivity)
        String[] screens = {UpdatePopupActivity.class.getName(), ScanActivity.class.getName(), LogScanActivity.class.getName(),
                ATActivity.class.getName(), CategoryListActivity.class.getName()};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            List<String> opened = startedClasses(activity);
            assertTrue(screens[i] + " in " + opened, opened.contains(screens[i]));
        }
        // a registered device holds its licence's expiry date (PremiumRegActivity)
        new SettingsStore(activity).putString("preference_expired_date", "20271231");
        activity.findViewById(AppResources.ViewIds.premium_banner).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentInfoDialog);
    }

    @Test
    public void updatePopup_settingsButtonOpensTheSettings() {
        MainActivity activity = start();
        activity.findViewById(AppResources.ViewIds.btn_update).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        UpdatePopupActivity popup = Robolectric.buildActivity(UpdatePopupActivity.class, asked).setup().get();
        ViewGroup settings = popup.findViewById(AppResources.ViewIds.cancelButton);
        assertEquals(popup.getString(R.string.update_open_settings), ((TextView) settings.getChildAt(0)).getText().toString());
        settings.performClick();
        shadowOf(activity).receiveResult(asked, shadowOf(popup).getResultCode(), null);
        assertTrue(startedClasses(activity).contains(SettingActivity.class.getName()));
    }

    @Test
    public void warningBanners_openTheirDetailScreen() {
        MainActivity activity = start();
        activity.onClick(activity.findViewById(AppResources.ViewIds.warning_banner));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // the warning view's banner
        activity.findViewById(AppResources.ViewIds.warning_list_banner).performClick();
        assertEquals(WarningBannerDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondMainScreen_closesWithoutReleasingTheOpenOne() {
        start();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(second.get().isFinishing());
        second.destroy();
        assertTrue(MainActivity.instanceActive);
    }
}
