package com.telsarix.v3esandroid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.antitheft.ATActivity;
import com.telsarix.v3esandroid.antivirus.ScanActivity;
import com.telsarix.v3esandroid.antivirus.scanlog.LogScanActivity;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.auth.PremiumExpiredActivity;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.database.CardDatabase;
import com.telsarix.v3esandroid.personaladviser.CategoryListActivity;
import com.telsarix.v3esandroid.setting.HelpActivity;
import com.telsarix.v3esandroid.setting.SettingActivity;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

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

/**
 * The main screen, started behind the licence check (the first-run steps counted as done; the
 * server stand-in still refuses every authentication).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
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
    }

    @Test
    public void cards_showTheWarningView_withOneCardPerIssue_andEachActionOpensItsScreen() {
        CardManager cards = CardManager.getInstance();
        cards.addMalwareCard("EICAR-Test-File", 100, 1, 0, "/sdcard/Download/eicar.com", "null", false, false);
        // The guard guide's weak points (unknown sources 109, no screen lock 111, developer mode 112)
        // as CardManager.checkGuardStatus stores them.
        for (int type : new int[]{109, 111, 112}) {
            new CardDatabase(RuntimeEnvironment.getApplication()).saveCard(CardManager.createCard(0, type));
        }
        CardManager.reportUpdateFailure(false, 1, RuntimeEnvironment.getApplication());

        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertEquals(View.VISIBLE, activity.findViewById(AppResources.ViewIds.fragment_warning).getVisibility());
        ListView list = activity.findViewById(AppResources.ViewIds.card_list);
        assertEquals(5, list.getAdapter().getCount());

        String[] expected = {Settings.ACTION_SECURITY_SETTINGS, "android.app.action.SET_NEW_PASSWORD",
                Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS};
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View card = list.getAdapter().getView(i, null, list);
            View settingButton = card.findViewById(R.id.card_setting_warn_setting_btn);
            if (settingButton != null && settingButton.getVisibility() == View.VISIBLE) {
                settingButton.performClick();
            }
            View updateButton = card.findViewById(R.id.card_vubtn);
            if (updateButton != null && updateButton.getVisibility() == View.VISIBLE) {
                updateButton.performClick();
            }
        }
        List<String> opened = startedClasses(activity);
        for (String action : expected) {
            assertTrue(action + " in " + opened, opened.contains(action));
        }
    }

    @Test
    public void sideMenu_opensEachScreenItLists() {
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
    public void warningBanner_opensItsDetailScreen() {
        MainActivity activity = start();
        activity.onClick(activity.findViewById(AppResources.ViewIds.warning_banner));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
