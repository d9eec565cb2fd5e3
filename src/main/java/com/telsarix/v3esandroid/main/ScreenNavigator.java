package com.telsarix.v3esandroid.main;

import android.app.Activity;
import android.content.Intent;

import com.telsarix.v3esandroid.antitheft.ATActivity;
import com.telsarix.v3esandroid.antivirus.scanlog.LogScanActivity;
import com.telsarix.v3esandroid.guidewizard.EulaActivity;
import com.telsarix.v3esandroid.personaladviser.CategoryListActivity;
import com.telsarix.v3esandroid.report.ReportActivity;
import com.telsarix.v3esandroid.setting.AboutActivity;
import com.telsarix.v3esandroid.setting.HelpActivity;
import com.telsarix.v3esandroid.setting.SettingActivity;
import com.telsarix.v3esandroid.setting.SettingAppBlockActivity;
import com.telsarix.v3esandroid.setting.SettingReserveActivity;
import com.telsarix.v3esandroid.setting.SettingReserveWeekendActivity;
import com.telsarix.v3esandroid.setting.SettingWebFilterActivity;

/**
 * Opens the app's screens from the main screen, its side menu and the settings. Scan, scan-log and
 * update starts with their busy checks stay in ActivityLauncher (MenuHandler uses both).
 */
public final class ScreenNavigator {
    private ScreenNavigator() {
    }

    /** The EULA again, when its version changed after the user agreed. */
    public static void openEula(Activity activity) {
        activity.startActivity(new Intent(activity, EulaActivity.class));
    }

    public static void openAntiTheft(Activity activity) {
        activity.startActivity(new Intent(activity, ATActivity.class));
    }

    /** Recent results: the threat log and scan-result tabs. */
    public static void openLogScan(Activity activity) {
        activity.startActivity(new Intent(activity, LogScanActivity.class));
    }

    /** The app checker (privacy adviser categories). */
    public static void openCategoryList(Activity activity) {
        activity.startActivity(new Intent(activity, CategoryListActivity.class));
    }

    /** The guard guide's weak-point switches live on the settings screen. */
    public static void openGuardScreen(Activity activity) {
        openSettings(activity);
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }

    public static void openAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    public static void openReport(Activity activity) {
        activity.startActivity(new Intent(activity, ReportActivity.class));
    }

    /** type 1 scan, 2 update (SettingReserveActivity.EXTRA_TYPE). */
    public static void openReserveSettings(Activity activity, int type) {
        activity.startActivity(new Intent(activity, SettingReserveActivity.class)
                .putExtra(SettingReserveActivity.EXTRA_TYPE, type));
    }

    public static void openReserveWeekendSettings(Activity activity, int type) {
        activity.startActivityForResult(new Intent(activity, SettingReserveWeekendActivity.class)
                .putExtra("extra_type", type), 23);
    }

    public static void openWebFilterSettings(Activity activity, int filterType) {
        activity.startActivity(SettingWebFilterActivity.createIntent(activity, filterType));
    }

    public static void openAppControlSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingAppBlockActivity.class));
    }
}
