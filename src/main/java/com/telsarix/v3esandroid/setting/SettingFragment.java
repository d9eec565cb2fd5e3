/*
 * Drives the app's main settings screen: it inflates a preference hierarchy, styles each entry as
 * editable or locked from flags in SettingsStore, and reacts to taps. onCreatePreferences must run
 * first, because it stores the host SettingActivity and the SettingsStore that every other method
 * reads, and only then wires the click listener onto each entry through initPreferences. Taps
 * arrive in onPreferenceClick, which sends checkbox entries to handleCheckBoxChange and other
 * entries to screens, permission prompts or toasts. onResume calls refreshPreferences so that
 * summaries, layouts and check states re-read stored values and the device-admin state after
 * another screen has changed them.
 */
package com.telsarix.v3esandroid.setting;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver;
import com.telsarix.v3esandroid.antivirus.AntiVirusManager;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.common.dialog.CustomDialog;
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings;
import com.telsarix.v3esandroid.main.ActivityLauncher;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.main.ScreenNavigator;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.permission.PermissionDialog;
import com.telsarix.v3esandroid.permission.PermissionType;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateReceiver;
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings;

import java.util.Locale;

/**
 * Acts as its own click listener for every wired entry, so one switch on the preference key in
 * onPreferenceClick and handleCheckBoxChange decides what each tap does.
 */
public class SettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Host activity cast in onCreatePreferences; null until then, so any method reading it must
     * not run before that callback.
     */
    private SettingActivity settingActivity = null;
    /**
     * Store created in onCreatePreferences from the host activity; all editability flags,
     * reservation schedules and feature switches are read through it.
     */
    private SettingsStore settingManager = null;
    /**
     * Kept as a field because the admin release dialog and refreshPreferences change its check
     * state and summary after initPreferences has found it.
     */
    private CheckBoxPreference adminPreference = null;
    /**
     * Sub-entry whose enabled state follows the notification icon checkbox; the confirm dialog's
     * callback disables it when the icon is turned off.
     */
    private CheckBoxPreference preinstallNotiPreference = null;
    /**
     * Reused by updateRootedPreference on every resume to restyle and re-check the entry from
     * stored values.
     */
    private CheckBoxPreference rootedPreference = null;

    // Builds the summary of a reserved scan (type 1) or reserved update (type 2) schedule.
    private String buildReservationSummary(int type) {
        // The five keys are chosen per type so the same formatting code serves both schedules; any
        // type other than 1 or 2 returns the not-set text before any key is read.
        String onKey;
        String cycleKey;
        String timeKey;
        String dayKey;
        String weekKey;
        if (type == 1) {
            onKey = "preference_reserv_scan_on";
            cycleKey = "preference_reserv_scan_cycle";
            timeKey = "preference_reserv_scan_cycle_time";
            dayKey = "preference_reserv_scan_cycle_option_day";
            weekKey = "preference_reserv_scan_cycle_option_week";
        } else if (type != 2) {
            return getString(AppResources.StringIds.reserve_not_set);
        } else {
            onKey = "preference_reserv_update_on";
            cycleKey = "preference_reserv_update_cycle";
            timeKey = "preference_reserv_update_cycle_time";
            dayKey = "preference_reserv_update_cycle_option_day";
            weekKey = "preference_reserv_update_cycle_option_week";
        }
        // A schedule counts as set only when its switch is on and a time string is stored; either
        // missing gives the not-set text.
        boolean isOn = this.settingManager.getBoolean(onKey, false);
        String time = this.settingManager.getString(timeKey, "");
        if (!isOn || TextUtils.isEmpty(time)) {
            return getString(AppResources.StringIds.reserve_not_set);
        }
        // The stored time is split on ':' into 24-hour hour and minute, e.g. "13:05" gives hour 13
        // and minute 5; a value without both parts would fail to parse here.
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        // Hours 0 to 11 are labelled with the morning text and 12 to 23 with the afternoon text;
        // the hour == 0 test gives the same result as hour < 12.
        String amPm = hour == 0 ? getString(AppResources.StringIds.time_am) : hour < 12 ? getString(AppResources.StringIds.time_am) : getString(AppResources.StringIds.time_pm);
        // Converts to a 12-hour clock: 13:05 becomes 1 with the afternoon label, 00:30 becomes 12
        // with the morning label, and 12:00 stays 12 with the afternoon label.
        if (hour > 12) {
            hour -= 12;
        }
        if (hour == 0) {
            hour = 12;
        }
        // Locale.US.getLanguage() is "en", so any English locale takes the English ordering below,
        // not only the US one.
        String language = Locale.getDefault().getLanguage();
        // The time format resource receives hour then minute; English places the am/pm label after
        // the time, other languages place it before.
        String timeText = language.equals(Locale.US.getLanguage()) ? String.format(getString(AppResources.StringIds.reserve_time_format) + " %s", Integer.valueOf(hour), Integer.valueOf(minute), amPm) : String.format("%s " + getString(AppResources.StringIds.reserve_time_format), amPm, Integer.valueOf(hour), Integer.valueOf(minute));
        // Cycle 1 is daily with no detail, 2 is weekly with the chosen days, 3 is monthly with the
        // day number; any other value leaves both label and detail empty.
        int cycle = this.settingManager.getInt(cycleKey, 0);
        String cycleLabel = "";
        String cycleDetail = "";
        if (cycle == 1) {
            cycleLabel = getString(AppResources.StringIds.cycle_daily);
        } else if (cycle == 2) {
            cycleLabel = getString(AppResources.StringIds.cycle_weekly);
            cycleDetail = buildWeekendSummary(this.settingManager.getString(weekKey, ""));
        } else if (cycle == 3) {
            cycleLabel = getString(AppResources.StringIds.cycle_monthly);
            // Monthly detail is the stored day number followed by the day unit text, e.g. day 15
            // gives "15" plus the unit.
            cycleDetail = String.format("%d%s", Integer.valueOf(this.settingManager.getInt(dayKey, 0)), getString(AppResources.StringIds.day_unit));
        }
        String summary;
        // English joins parts with commas and drops the empty detail for daily schedules; other
        // languages join all three with spaces, so a daily schedule there keeps an empty middle
        // part between two spaces.
        if (language.equals(Locale.US.getLanguage())) {
            if (cycle == 1) {
                summary = String.format("%s, %s", cycleLabel, timeText);
            } else {
                summary = String.format("%s, %s, %s", cycleLabel, cycleDetail, timeText);
            }
        } else {
            summary = String.format("%s %s %s", cycleLabel, cycleDetail, timeText);
        }
        AppLogger.debug("SMB", "strReserve = " + summary);
        return summary;
    }

    /**
     * Applies one guard option through GuardGuideSettings, mirrors the new value on the checkbox,
     * then asks CardManager to re-evaluate guard status; the re-check runs for every key,
     * including one matching no case.
     */
    private void applyGuardSetting(CheckBoxPreference preference, String guard, boolean value) {
        GuardGuideSettings guardGuideSettings = new GuardGuideSettings(this.settingActivity.getApplicationContext());
        switch (guard) {
            case "preference_system_lock":
                guardGuideSettings.applySystemLock(value, true);
                preference.setChecked(value);
                break;
            case "preference_dev_mode_on":
                guardGuideSettings.applyDevMode(value, true);
                preference.setChecked(value);
                break;
            case "preference_unknown_src_on":
                guardGuideSettings.applyUnknownSource(value, true);
                preference.setChecked(value);
                break;
            case "preference_rooted":
                guardGuideSettings.applyRootCheck(value, true);
                preference.setChecked(value);
                break;
            default:
                break;
        }
        // Runs after the switch so the guard status is computed from the value just applied.
        CardManager.getInstance().checkGuardStatus(true, null, this.settingActivity.getApplicationContext());
    }

    /**
     * Turns a comma-separated list of day numbers into localized day names joined by ", ", e.g.
     * "2, 4" gives the names for days 2 and 4 separated by a comma; an empty input returns "".
     */
    private String buildWeekendSummary(String strSettingWeekend) {
        StringBuffer strBufferWeekend = new StringBuffer();
        String strWeekend = "";
        if (!TextUtils.isEmpty(strSettingWeekend)) {
            for (String day : strSettingWeekend.split(",")) {
                // Each entry is trimmed before parsing, so spaces around commas are accepted; a
                // non-numeric entry makes parseInt throw.
                int dayNumber = Integer.parseInt(day.trim());
                // Day 5 is handled in the else branch and days 1 to 4, 6 and 7 in the switch;
                // numbers outside 1 to 7 match no case and add nothing.
                if (dayNumber != 5) {
                    switch (dayNumber) {
                        case 1:
                            strBufferWeekend.append(getString(AppResources.StringIds.day_of_week_1) + ", ");
                            continue;
                        case 2:
                            strBufferWeekend.append(getString(AppResources.StringIds.day_of_week_2) + ", ");
                            continue;
                        case 3:
                            strBufferWeekend.append(getString(AppResources.StringIds.day_of_week_3) + ", ");
                            continue;
                        case 4:
                            strBufferWeekend.append(getString(AppResources.StringIds.day_of_week_4) + ", ");
                            continue;
                        case 6:
                            strBufferWeekend.append(getString(AppResources.StringIds.day_of_week_6) + ", ");
                            continue;
                        case 7:
                            strBufferWeekend.append(getString(AppResources.StringIds.day_of_week_7) + ", ");
                            continue;
                    }
                } else {
                    strBufferWeekend.append(getString(AppResources.StringIds.day_of_week_5) + ", ");
                }
            }
            strWeekend = strBufferWeekend.toString();
            AppLogger.debug("SMB", "strSettingWeekend = " + strSettingWeekend + ", strWeekend = " + strWeekend);
            // Every appended name ends with ", ", so cutting the last two characters removes the
            // trailing separator.
            strWeekend = strWeekend.substring(0, strWeekend.length() - 2);
        }
        return strWeekend;
    }

    /**
     * Checks the two permissions app control needs and prompts for what is missing; returns true
     * only when nothing is missing, so callers open the screen only then.
     */
    private boolean checkAppControlPermissions() {
        // Despite its name, this is true when usage access is NOT granted.
        boolean hasUsageAccess = !PermissionChecker.isPermissionGranted(this.settingActivity, PermissionType.USAGE_ACCESS);
        // True when overlay permission is NOT granted, counted only on API level 29 and above; on
        // older releases overlay never blocks.
        boolean hasOverlay = !PermissionChecker.isPermissionGranted(this.settingActivity, PermissionType.OVERLAY) && Build.VERSION.SDK_INT >= 29;
        // When both are missing one permission panel is opened instead of two stacked dialogs;
        // otherwise only the single missing permission gets its dialog.
        if (hasUsageAccess && hasOverlay) {
            ActivityLauncher.startPermissionPanel(this.settingActivity);
        } else if (hasUsageAccess) {
            PermissionDialog.INSTANCE.showPermissionDialog(PermissionType.USAGE_ACCESS, this.settingActivity);
        } else if (hasOverlay) {
            PermissionDialog.INSTANCE.showPermissionDialog(PermissionType.OVERLAY, this.settingActivity);
        }
        return !hasUsageAccess && !hasOverlay;
    }

    /**
     * Filter type 0 needs VPN start permission and type 1 needs the accessibility service; other
     * types need nothing. Returns false after showing the matching permission dialog, true when
     * the caller may open the web filter screen.
     */
    private boolean checkWebFilteringPermission(int filterType) {
        if (filterType != 0) {
            if (filterType == 1 && !PermissionChecker.isAccessibilityEnabled(this.settingActivity)) {
                PermissionDialog.INSTANCE.showPermissionDialog(PermissionType.ACCESSIBILITY, this.settingActivity);
                return false;
            }
        } else if (!PermissionChecker.isPermissionGranted(this.settingActivity, PermissionType.VPN_START)) {
            PermissionDialog.INSTANCE.showPermissionDialog(PermissionType.VPN_START, this.settingActivity);
            return false;
        }
        return true;
    }

    /**
     * Called from onPreferenceClick after the checkbox has already toggled, so checked is the
     * state the tap switched to; several branches undo that toggle by calling setChecked with the
     * opposite value.
     */
    private void handleCheckBoxChange(final CheckBoxPreference checkBoxPreference) {
        String key = checkBoxPreference.getKey();
        boolean checked = checkBoxPreference.isChecked();
        switch (key) {
            case "preference_noti_icon_state":
                // The icon option is editable only when its policy string equals "M"; with no
                // stored value the default "Y" keeps it locked, so the tap is reverted and a toast
                // shown.
                if (!this.settingManager.getString("preference_noti_icon_state_use", "Y").equals("M")) {
                    checkBoxPreference.setChecked(checked ^ true);
                    Toast.makeText(this.settingActivity, getString(AppResources.StringIds.setting_not_editable), 0).show();
                    break;
                }
                // Turning the icon off is not applied at once: the box is re-checked and only the
                // dialog's confirm button unchecks it, so cancelling leaves the icon on.
                if (!checked) {
                    checkBoxPreference.setChecked(true);
                    showConfirmDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            checkBoxPreference.setChecked(false);
                            StaticService.refreshNotification(SettingFragment.this.settingActivity);
                            SettingFragment.this.preinstallNotiPreference.setLayoutResource(AppResources.LayoutIds.preference_sub_disabled);
                            SettingFragment.this.preinstallNotiPreference.setEnabled(false);
                            dialogInterface.dismiss();
                        }
                    });
                    break;
                }
                // Turning the icon on refreshes the notification, starts a scan through
                // AntiVirusManager and re-enables the dependent sub-entry.
                StaticService.refreshNotification(this.settingActivity);
                AntiVirusManager.getInstance(this.settingActivity, 2).startScan(2);
                this.preinstallNotiPreference.setLayoutResource(AppResources.LayoutIds.preference_sub_enabled);
                this.preinstallNotiPreference.setEnabled(true);
                break;
            case "preference_data_network":
                if (checked) {
                    checkBoxPreference.setSummary(AppResources.StringIds.data_network_on);
                    break;
                }
                checkBoxPreference.setSummary(AppResources.StringIds.data_network_off);
                break;
            case "preference_system_lock":
                applyGuardSetting(checkBoxPreference, "preference_system_lock", checked);
                break;
            case "preference_dev_mode_on":
                applyGuardSetting(checkBoxPreference, "preference_dev_mode_on", checked);
                break;
            // The admin box never keeps the tapped state here: checking it is reverted and the
            // admin screen opened, and refreshPreferences on return sets it from the real
            // DevicePolicyManager state.
            case "preference_admin":
                if (checked) {
                    this.adminPreference.setChecked(false);
                    openAdminSettings();
                    break;
                }
                // Unchecking is reverted to checked until the user confirms release in
                // showAdminDialog.
                this.adminPreference.setChecked(true);
                showAdminDialog();
                break;
            case "preference_unknown_src_on":
                // This option cannot be turned on from here: every tap shows a notice and forces
                // the box back to unchecked.
                Toast.makeText(getContext(), getString(AppResources.StringIds.unknown_source_notice), 1).show();
                checkBoxPreference.setChecked(false);
                return;
            case "preference_rooted":
                // Unlike the icon option, the default here is "M", so the rooted check is editable
                // when no policy value is stored.
                if (!this.settingManager.getString("preference_rooted_use", "M").equals("M")) {
                    checkBoxPreference.setChecked(checked ^ true);
                    Toast.makeText(this.settingActivity, getString(AppResources.StringIds.setting_not_editable), 0).show();
                    break;
                }
                applyGuardSetting(checkBoxPreference, "preference_rooted", checked);
                break;
            case "preference_smart_update":
                // Here a missing policy value defaults to "", which like the "Y" default in
                // initPreferences is not "M", so both treat the option as locked.
                if (!this.settingManager.getString("preference_smart_update_use", "").equals("M")) {
                    checkBoxPreference.setChecked(checked ^ true);
                    Toast.makeText(this.settingActivity, getString(AppResources.StringIds.setting_not_editable), 0).show();
                    break;
                }
                if (checked) {
                    // Cancelling before enqueueing re-schedules the smart update work instead of
                    // adding a second copy; an update is started at once only when
                    // canAttemptUpdate allows it.
                    SmartUpdateReceiver.cancelSmartUpdateWork(this.settingActivity.getApplicationContext());
                    SmartUpdateReceiver.enqueueSmartUpdateWork(this.settingActivity.getApplicationContext());
                    if (SmartUpdateReceiver.canAttemptUpdate(this.settingActivity.getApplicationContext())) {
                        SmartUpdateManager.getInstance(this.settingActivity).startUpdate(2, false);
                    }
                    break;
                }
                SmartUpdateReceiver.cancelSmartUpdateWork(this.settingActivity.getApplicationContext());
                break;
            default:
                break;
        }
    }

    /**
     * Must run after addPreferencesFromResource, since every findPreference here expects its key
     * in the inflated hierarchy and the casts and calls would fail on a missing key.
     */
    private void initPreferences() {
        CheckBoxPreference notiIconPreference = (CheckBoxPreference) findPreference("preference_noti_icon_state");
        notiIconPreference.setOnPreferenceClickListener(this);
        // Editable or locked look follows the same "M" test that handleCheckBoxChange applies, so
        // the styling matches whether a tap will be accepted.
        if (this.settingManager.getString("preference_noti_icon_state_use", "Y").equals("M")) {
            notiIconPreference.setLayoutResource(AppResources.LayoutIds.preference_checkbox_editable);
            notiIconPreference.setWidgetLayoutResource(AppResources.LayoutIds.widget_checkbox_editable);
        } else {
            notiIconPreference.setLayoutResource(AppResources.LayoutIds.preference_locked);
            notiIconPreference.setWidgetLayoutResource(AppResources.LayoutIds.widget_checkbox_locked);
        }
        this.adminPreference = (CheckBoxPreference) findPreference("preference_admin");
        this.adminPreference.setOnPreferenceClickListener(this);
        this.preinstallNotiPreference = (CheckBoxPreference) findPreference("preference_preinstall_noti");
        this.preinstallNotiPreference.setOnPreferenceClickListener(this);
        // The dependent notification entry starts enabled only while the icon checkbox is checked.
        if (notiIconPreference.isChecked()) {
            this.preinstallNotiPreference.setLayoutResource(AppResources.LayoutIds.preference_sub_enabled);
            this.preinstallNotiPreference.setEnabled(true);
        } else {
            this.preinstallNotiPreference.setLayoutResource(AppResources.LayoutIds.preference_sub_disabled);
            this.preinstallNotiPreference.setEnabled(false);
        }
        CheckBoxPreference dataNetworkPreference = (CheckBoxPreference) findPreference("preference_data_network");
        dataNetworkPreference.setOnPreferenceClickListener(this);
        if (dataNetworkPreference.isChecked()) {
            dataNetworkPreference.setSummary(AppResources.StringIds.data_network_on);
        } else {
            dataNetworkPreference.setSummary(AppResources.StringIds.data_network_off);
        }
        CheckBoxPreference smartUpdatePreference = (CheckBoxPreference) findPreference("preference_smart_update");
        smartUpdatePreference.setOnPreferenceClickListener(this);
        if (this.settingManager.getString("preference_smart_update_use", "Y").equals("M")) {
            smartUpdatePreference.setLayoutResource(AppResources.LayoutIds.preference_sub_enabled);
            smartUpdatePreference.setWidgetLayoutResource(AppResources.LayoutIds.widget_checkbox_editable);
        } else {
            smartUpdatePreference.setLayoutResource(AppResources.LayoutIds.preference_sub_disabled);
            smartUpdatePreference.setWidgetLayoutResource(AppResources.LayoutIds.widget_checkbox_locked);
        }
        // The reserve entry's layout depends on the string stored under its own key, while its
        // summary comes from the schedule keys read in buildReservationSummary.
        Preference reserveScanPreference = findPreference("preference_reserv_scan_mod_on");
        reserveScanPreference.setOnPreferenceClickListener(this);
        reserveScanPreference.setSummary(buildReservationSummary(1));
        if (this.settingManager.getString("preference_reserv_scan_mod_on", "N").equals("M")) {
            reserveScanPreference.setLayoutResource(AppResources.LayoutIds.preference_reserve_scan_editable);
        } else {
            reserveScanPreference.setLayoutResource(AppResources.LayoutIds.preference_reserve_scan_locked);
        }
        Preference reserveUpdatePreference = findPreference("preference_reserv_update_mod_on");
        reserveUpdatePreference.setOnPreferenceClickListener(this);
        reserveUpdatePreference.setSummary(buildReservationSummary(2));
        if (this.settingManager.getString("preference_reserv_update_mod_on", "N").equals("M")) {
            reserveUpdatePreference.setLayoutResource(AppResources.LayoutIds.preference_reserve_update_editable);
        } else {
            reserveUpdatePreference.setLayoutResource(AppResources.LayoutIds.preference_reserve_update_locked);
        }
        findPreference("preference_app_control").setOnPreferenceClickListener(this);
        // The app control and web filtering entries get their summary and layout from the update
        // methods, which refreshPreferences also calls on resume.
        updateAppControlPreference();
        findPreference("preference_web_filtering").setOnPreferenceClickListener(this);
        updateWebFilteringPreference();
        CheckBoxPreference unknownSourcePreference = (CheckBoxPreference) findPreference("preference_unknown_src_on");
        unknownSourcePreference.setOnPreferenceClickListener(this);
        // Always drawn as locked and unchecked, matching handleCheckBoxChange, which refuses to
        // turn this option on.
        unknownSourcePreference.setLayoutResource(AppResources.LayoutIds.preference_locked);
        unknownSourcePreference.setChecked(false);
        unknownSourcePreference.setSummary(AppResources.StringIds.unknown_source_summary);
        this.rootedPreference = (CheckBoxPreference) findPreference("preference_rooted");
        this.rootedPreference.setOnPreferenceClickListener(this);
        updateRootedPreference();
        ((CheckBoxPreference) findPreference("preference_system_lock")).setOnPreferenceClickListener(this);
        ((CheckBoxPreference) findPreference("preference_dev_mode_on")).setOnPreferenceClickListener(this);
        findPreference("preference_about").setOnPreferenceClickListener(this);
        Preference reportPreference = findPreference("preference_report");
        // The report entry only gets a listener when the stored flag is true; otherwise it is
        // removed from the about category and cannot be reached.
        if (this.settingManager.getBoolean("preference_report", false)) {
            reportPreference.setOnPreferenceClickListener(this);
            return;
        }
        ((PreferenceCategory) findPreference("preference_category_about")).removePreference(reportPreference);
    }

    /**
     * Restyles the rooted entry from its policy string ("M", the default, means editable) and sets
     * the check from the stored flag, which defaults to true.
     */
    private void updateRootedPreference() {
        String rootedUse = this.settingManager.getString("preference_rooted_use", "M");
        boolean rooted = this.settingManager.getBoolean("preference_rooted", true);
        if (rootedUse.equals("M")) {
            this.rootedPreference.setLayoutResource(AppResources.LayoutIds.preference_checkbox_editable);
            this.rootedPreference.setWidgetLayoutResource(AppResources.LayoutIds.widget_checkbox_editable);
        } else {
            this.rootedPreference.setLayoutResource(AppResources.LayoutIds.preference_locked);
            this.rootedPreference.setWidgetLayoutResource(AppResources.LayoutIds.widget_checkbox_locked);
        }
        this.rootedPreference.setChecked(rooted);
    }

    /**
     * Reports whether ATAdminReceiver is an active device admin; a null DevicePolicyManager counts
     * as inactive.
     */
    private boolean isDeviceAdminActive() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.settingActivity.getSystemService("device_policy");
        if (devicePolicyManager == null) {
            return false;
        }
        return devicePolicyManager.isAdminActive(new ComponentName(this.settingActivity, ATAdminReceiver.class));
    }

    /**
     * The admin box stays unchecked while this screen is shown; its final state is read back in
     * refreshPreferences when this fragment resumes.
     */
    private void openAdminSettings() {
        startActivity(new Intent(this.settingActivity, AdminSettingActivity.class));
    }

    /**
     * Re-reads everything other screens may change: reservation schedules, device-admin state, app
     * control, web filtering and the rooted option.
     */
    private void refreshPreferences() {
        updateReservationPreferences();
        if (isDeviceAdminActive()) {
            this.adminPreference.setSummary(AppResources.StringIds.admin_active);
            this.adminPreference.setChecked(true);
        } else {
            this.adminPreference.setSummary(AppResources.StringIds.admin_inactive);
            this.adminPreference.setChecked(false);
        }
        updateAppControlPreference();
        updateWebFilteringPreference();
        updateRootedPreference();
    }

    /**
     * Installs the layout's toolbar as the activity's action bar with an up arrow; the up press is
     * handled in onOptionsItemSelected by finishing the activity.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(AppResources.ViewIds.toolbar);
        this.settingActivity.setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        ActionBar supportActionBar = this.settingActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(AppResources.StringIds.setting_title);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Two-button dialog for turning off the notification icon: the given listener is attached only
     * to the confirm button, and the cancel button gets none, so it just closes.
     */
    private void showConfirmDialog(DialogInterface.OnClickListener onClickListener) {
        CustomDialog customDialog = new CustomDialog(this.settingActivity, CustomDialog.ButtonType.eTwoButton, false, true);
        String message = getString(AppResources.StringIds.noti_icon_off_message);
        customDialog.setIcon(AppResources.DrawableIds.dialog_notice_icon);
        customDialog.setTitleText(getString(AppResources.StringIds.noti_icon_off_title));
        customDialog.setDescription(message);
        customDialog.setButton(-2, getString(AppResources.StringIds.noti_icon_off_confirm), onClickListener);
        customDialog.setButton(-1, getString(AppResources.StringIds.dialog_cancel), null);
        customDialog.displayDialog();
    }

    /**
     * Looks up the same ATAdminReceiver component as isDeviceAdminActive and removes it only when
     * active, so a null manager or inactive admin does nothing.
     */
    private void removeDeviceAdmin() {
        ComponentName componentName = new ComponentName(this.settingActivity, ATAdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.settingActivity.getSystemService("device_policy");
        if (devicePolicyManager != null && devicePolicyManager.isAdminActive(componentName)) {
            devicePolicyManager.removeActiveAdmin(componentName);
        }
    }

    /**
     * Non-cancelable release dialog built from a custom layout; each button is wired only if
     * found, and each updates adminPreference so its check state follows the choice.
     */
    private void showAdminDialog() {
        ViewGroup viewGroup = (ViewGroup) this.settingActivity.findViewById(android.R.id.content);
        View inflate = LayoutInflater.from(this.settingActivity).inflate(AppResources.LayoutIds.dialog_admin_release, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.settingActivity);
        builder.setCancelable(false).setView(inflate);
        final AlertDialog dialog = builder.create();
        Button button = (Button) inflate.findViewById(AppResources.ViewIds.admin_release_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the admin first, then marks the entry unchecked and inactive without
                    // waiting for refreshPreferences.
                    SettingFragment.this.removeDeviceAdmin();
                    dialog.dismiss();
                    SettingFragment.this.adminPreference.setChecked(false);
                    SettingFragment.this.adminPreference.setSummary(AppResources.StringIds.admin_inactive);
                    Toast.makeText(SettingFragment.this.settingActivity, SettingFragment.this.getString(AppResources.StringIds.admin_released), 0).show();
                }
            });
        }
        Button button2 = (Button) inflate.findViewById(AppResources.ViewIds.admin_cancel_button);
        if (button2 != null) {
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps the box checked because the admin stays active.
                    dialog.dismiss();
                    SettingFragment.this.adminPreference.setChecked(true);
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Three cases: feature off gives a locked entry with the not-used summary; type one under an
     * MDM profile owner gives a locked entry with its own summary; otherwise only the summary
     * changes by filter type.
     */
    private void updateWebFilteringPreference() {
        Preference preference = findPreference("preference_web_filtering");
        if (WebFilterSettings.isWebFilterUsed(this.settingActivity)) {
            if (!WebFilterSettings.isFilterTypeOne(this.settingActivity)) {
                preference.setSummary(AppResources.StringIds.web_filtering_used_summary);
            } else if (DeviceInfo.isMdmProfileOwner(this.settingActivity)) {
                preference.setLayoutResource(AppResources.LayoutIds.preference_locked);
                preference.setOnPreferenceClickListener(this);
                preference.setSummary(AppResources.StringIds.web_filtering_profile_owner_summary);
            } else {
                preference.setSummary(AppResources.StringIds.web_filtering_type_one_summary);
            }
        } else {
            preference.setLayoutResource(AppResources.LayoutIds.preference_locked);
            preference.setOnPreferenceClickListener(this);
            preference.setSummary(AppResources.StringIds.feature_not_used);
        }
    }

    /**
     * When app control is on, the summary names white-list or black-list mode from the stored
     * flag; when off, the entry is locked with the not-used summary.
     */
    private void updateAppControlPreference() {
        Preference preference = findPreference("preference_app_control");
        if (this.settingManager.getBoolean("preference_app_control_use_yn", false)) {
            if (this.settingManager.getBoolean("preference_app_control_white_list_yn", false)) {
                preference.setSummary(AppResources.StringIds.app_control_white_list);
            } else {
                preference.setSummary(AppResources.StringIds.app_control_black_list);
            }
        } else {
            preference.setLayoutResource(AppResources.LayoutIds.preference_locked);
            preference.setOnPreferenceClickListener(this);
            preference.setSummary(AppResources.StringIds.feature_not_used);
        }
    }

    /**
     * Same reservation summary and layout logic as in initPreferences, re-run on resume so
     * schedules edited in the reserve screen show on return.
     */
    private void updateReservationPreferences() {
        Preference reserveScanPreference = findPreference("preference_reserv_scan_mod_on");
        reserveScanPreference.setSummary(buildReservationSummary(1));
        if (this.settingManager.getString("preference_reserv_scan_mod_on", "N").equals("M")) {
            reserveScanPreference.setLayoutResource(AppResources.LayoutIds.preference_reserve_scan_editable);
        } else {
            reserveScanPreference.setLayoutResource(AppResources.LayoutIds.preference_reserve_scan_locked);
        }
        Preference reserveUpdatePreference = findPreference("preference_reserv_update_mod_on");
        reserveUpdatePreference.setSummary(buildReservationSummary(2));
        if (this.settingManager.getString("preference_reserv_update_mod_on", "N").equals("M")) {
            reserveUpdatePreference.setLayoutResource(AppResources.LayoutIds.preference_reserve_update_editable);
        } else {
            reserveUpdatePreference.setLayoutResource(AppResources.LayoutIds.preference_reserve_update_locked);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes the whole host activity rather than popping back within it.
        if (menuItem.getItemId() == android.R.id.home) {
            this.settingActivity.finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells androidx to reject the new value, so any preference given this
        // listener would never store a change.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Checkbox entries go to handleCheckBoxChange; all others are dispatched here by key.
        if (preference instanceof CheckBoxPreference) {
            handleCheckBoxChange((CheckBoxPreference) preference);
        } else {
            String key = preference.getKey();
            switch (key) {
                case "preference_reserv_update_mod_on":
                    // Type 2 opens the update schedule and type 1 the scan schedule, the same
                    // numbers buildReservationSummary uses; when the stored flag is not "M" only a
                    // toast is shown.
                    if (this.settingManager.getString("preference_reserv_update_mod_on", "N").equals("M")) {
                        ScreenNavigator.openReserveSettings(requireActivity(), 2);
                        requireActivity().overridePendingTransition(AppResources.AnimIds.open_enter, AppResources.AnimIds.open_exit);
                        break;
                    }
                    Toast.makeText(this.settingActivity, getString(AppResources.StringIds.setting_not_editable), 0).show();
                    break;
                case "preference_reserv_scan_mod_on":
                    if (this.settingManager.getString("preference_reserv_scan_mod_on", "N").equals("M")) {
                        ScreenNavigator.openReserveSettings(requireActivity(), 1);
                        requireActivity().overridePendingTransition(AppResources.AnimIds.open_enter, AppResources.AnimIds.open_exit);
                        break;
                    }
                    Toast.makeText(this.settingActivity, getString(AppResources.StringIds.setting_not_editable), 0).show();
                    break;
                case "preference_about":
                    ScreenNavigator.openAbout(requireActivity());
                    requireActivity().overridePendingTransition(AppResources.AnimIds.open_enter, AppResources.AnimIds.open_exit);
                    break;
                case "preference_app_control":
                    // Opens app control only when the feature is on and checkAppControlPermissions
                    // reports nothing missing; otherwise the user sees a permission prompt or a
                    // not-used toast.
                    if (this.settingManager.getBoolean("preference_app_control_use_yn", false)) {
                        if (checkAppControlPermissions()) {
                            ScreenNavigator.openAppControlSettings(requireActivity());
                            requireActivity().overridePendingTransition(AppResources.AnimIds.open_enter, AppResources.AnimIds.open_exit);
                        }
                        break;
                    }
                    Toast.makeText(this.settingActivity, getString(AppResources.StringIds.feature_not_used_notice), 0).show();
                    break;
                case "preference_report":
                    ScreenNavigator.openReport(requireActivity());
                    requireActivity().overridePendingTransition(AppResources.AnimIds.open_enter, AppResources.AnimIds.open_exit);
                    break;
                case "preference_web_filtering":
                    if (WebFilterSettings.isWebFilterUsed(requireContext())) {
                        // Filter type defaults to 1 when none is stored; it picks both the
                        // permission to check and the screen variant to open.
                        int filterType = WebFilterSettings.getFilterType(requireContext(), 1);
                        // Type one under an MDM profile owner is blocked with a notice; every
                        // other combination goes through the permission check first.
                        if (!DeviceInfo.isMdmProfileOwner(this.settingActivity) || !WebFilterSettings.isFilterTypeOne(requireContext())) {
                            if (checkWebFilteringPermission(filterType)) {
                                ScreenNavigator.openWebFilterSettings(requireActivity(), filterType);
                                requireActivity().overridePendingTransition(AppResources.AnimIds.open_enter, AppResources.AnimIds.open_exit);
                            }
                        } else {
                            Toast.makeText(this.settingActivity, getString(AppResources.StringIds.web_filtering_profile_owner_notice), 0).show();
                        }
                    } else {
                        Toast.makeText(this.settingActivity, getString(AppResources.StringIds.feature_not_used_notice), 0).show();
                    }
                    requireActivity().overridePendingTransition(AppResources.AnimIds.open_enter, AppResources.AnimIds.open_exit);
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPreferences();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The host must be a SettingActivity, or the cast fails; the activity and store are set
        // before initPreferences because every method it calls reads them.
        this.settingActivity = (SettingActivity) requireActivity();
        this.settingManager = new SettingsStore(this.settingActivity);
        addPreferencesFromResource(AppResources.RemoteConfigDefaults.setting_preferences);
        initPreferences();
    }
}
