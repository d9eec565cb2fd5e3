/*
 * Edits one scheduled job, a scan or an update chosen by the EXTRA_TYPE intent extra, and stores
 * it in SettingsStore under keys picked per type. onCreate picks a layout for the display and
 * binds the keys and labels. It then wires the views and applies the stored enabled flag, which
 * selects the daily, weekly or monthly mode. Each mode switch first saves the pickers' time and
 * day, then selectType writes the stored cycle and reloads the pickers from storage, so the stored
 * keys are the state the methods share. Leaving through back saves once more and asks
 * SettingWorker to schedule the job.
 */
package com.telsarix.v3esandroid.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.AppResources.ViewIds;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.main.ScreenNavigator;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.Calendar;
import java.util.Locale;

public class SettingReserveActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Values of EXTRA_TYPE; any value other than TYPE_SCAN is handled as the update case.
     */
    public static final int TYPE_SCAN = 1;
    public static final int TYPE_UPDATE = 2;
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * Preference keys filled by initTypeAndLabels for the scan or update type; every read and
     * write below needs them set first.
     */
    private String onKey;
    private String cycleKey;
    private String weekOptionKey;
    private String dayOptionKey;
    private SettingsStore settings = null;
    private int reserveType;
    private String cycleTimeKey;
    ConstraintLayout scheduleLayout;
    CheckBox enableCheckBox;
    TextView disabledText;
    LinearLayout typeContainer;
    ToggleButton dailyToggle;
    ToggleButton weeklyToggle;
    ToggleButton monthlyToggle;
    TimePicker timePicker;
    NumberPicker dayPicker;
    TextView weekdaysText;
    final int referenceDpi = 640;
    final float referenceDp = 640.0f;
    /**
     * Display height in dp and densityDpi, both read in onCreate; the 640 starting values are
     * overwritten before use.
     */
    float dpHeight = 640.0f;
    float dpi = 640.0f;
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.dpi = displayMetrics.densityDpi;
        // Pixels divided by density give dp; for example, 2560 px at density 4.0 is 640 dp.
        this.dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        final float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        final StringBuilder sb = new StringBuilder();
        sb.append("heightPixels = ");
        sb.append(displayMetrics.heightPixels);
        sb.append(", widthPixels = ");
        sb.append(displayMetrics.widthPixels);
        sb.append(", density = ");
        sb.append(displayMetrics.density);
        sb.append(", mDpi = ");
        sb.append(this.dpi);
        sb.append(", dpHeight = ");
        sb.append(this.dpHeight);
        sb.append(", dpWidth = ");
        sb.append(dpWidth);
        AppLogger.logMessage(sb.toString());
        // Short 640 dpi screens get the compact layout.
        if (this.dpi == 640.0f && this.dpHeight < 640.0f) {
            // For example, a 2392 px tall display at density 4.0 is 598 dp high, below 640, so at
            // 640 dpi the small layout is used.
            this.setContentView(AppResources.LayoutIds.activity_setting_reserve_small);
        } else {
            this.setContentView(AppResources.LayoutIds.activity_setting_reserve);
        }
        // The store must exist before initTypeAndLabels and applyEnabledState use the keys.
        // initView must run before applyEnabledState, which touches the check box and pickers.
        this.settings = new SettingsStore(this);
        this.initTypeAndLabels();
        this.setupToolbar();
        this.initView();
        this.applyEnabledState();
    }

    private void initTypeAndLabels() {
        // A missing extra defaults to TYPE_SCAN.
        this.reserveType = this.getIntent().getIntExtra(EXTRA_TYPE, TYPE_SCAN);
        final TextView textView = this.findViewById(ViewIds.reserve_title_text);
        final TextView textView2 = this.findViewById(ViewIds.reserve_description_text);
        final TextView textView3 = this.findViewById(ViewIds.reserve_notice_text);
        this.disabledText = this.findViewById(ViewIds.reserve_disabled_text);
        // Only 1 selects the scan keys; every other type value takes the update keys and texts.
        if (this.reserveType == 1) {
            this.onKey = "preference_reserv_scan_on";
            this.cycleKey = "preference_reserv_scan_cycle";
            this.cycleTimeKey = "preference_reserv_scan_cycle_time";
            this.weekOptionKey = "preference_reserv_scan_cycle_option_week";
            this.dayOptionKey = "preference_reserv_scan_cycle_option_day";
            textView.setText(AppResources.StringIds.reserve_scan_header);
            textView2.setText(AppResources.StringIds.reserve_scan_description);
            textView3.setText(AppResources.StringIds.reserve_scan_notice);
            this.disabledText.setText(AppResources.StringIds.reserve_scan_notice);
        } else {
            this.onKey = "preference_reserv_update_on";
            this.cycleKey = "preference_reserv_update_cycle";
            this.cycleTimeKey = "preference_reserv_update_cycle_time";
            this.weekOptionKey = "preference_reserv_update_cycle_option_week";
            this.dayOptionKey = "preference_reserv_update_cycle_option_day";
            textView.setText(AppResources.StringIds.reserve_update_header);
            textView2.setText(AppResources.StringIds.reserve_update_description);
            textView3.setText(AppResources.StringIds.reserve_update_notice);
            this.disabledText.setText(AppResources.StringIds.reserve_update_notice);
        }
    }

    private void applyEnabledState() {
        // Defaults to false, so a type that was never stored shows the disabled notice.
        final boolean on = this.settings.getBoolean(this.onKey, false);
        if (on) {
            this.enableCheckBox.setChecked(true);
            this.scheduleLayout.setVisibility(View.VISIBLE);
            this.disabledText.setVisibility(View.GONE);
            // A stored cycle of 0 means none has been chosen: the current time is seeded and the
            // mode starts as daily (1).
            int n = this.settings.getInt(this.cycleKey, 0);
            if (n == 0) {
                this.setDefaultTime();
                n = 1;
            } else {
                // With a cycle stored but no time, the current time is seeded so restoreTimeAndDay
                // has an "H:M" string to parse.
                final String string = this.settings.getString(this.cycleTimeKey, "");
                AppLogger.logTagged("SMB", "settingTime = " + string);
                if (string.equals("")) {
                    this.setDefaultTime();
                }
            }
            // selectType also writes n back as the stored cycle and reloads the pickers.
            this.selectType(n);
        } else {
            this.enableCheckBox.setChecked(false);
            this.scheduleLayout.setVisibility(View.GONE);
            // The notice text is hidden while the job is off; selectType shows it again for
            // monthly.
            this.findViewById(ViewIds.reserve_notice_text).setVisibility(View.GONE);
            this.disabledText.setVisibility(View.VISIBLE);
        }
    }

    private void restoreTimeAndDay() {
        // Time is stored as "H:M" with no padding, so "7:5" gives hour 7 and minute 5. An empty
        // string leaves the time picker unchanged.
        final String string = this.settings.getString(this.cycleTimeKey, "");
        if (!string.equals("")) {
            final String[] split = string.split(":");
            final int int1 = Integer.parseInt(split[0]);
            final int int2 = Integer.parseInt(split[1]);
            this.timePicker.setHour(int1);
            this.timePicker.setMinute(int2);
        }
        // The day is applied only while the day picker is visible, which selectType sets for
        // monthly before calling here.
        if (this.dayPicker.getVisibility() == 0) {
            // Stored days run 1 to 31 while the picker indexes run 0 to 30, so a stored 15 sets
            // index 14. A stored 0 falls back to a field of the current Calendar.
            int int3 = this.settings.getInt(this.dayOptionKey, 0);
            if (int3 == 0) {
                int3 = Calendar.getInstance().get(5);
            }
            this.dayPicker.setValue(int3 - 1);
        }
    }

    // Weekday codes: 1 = Monday ... 7 = Sunday.
    private void updateWeekdayLabel() {
        // Reads a comma list of weekday codes such as "1,3,7" and shows their names in stored
        // order, for example Monday, Wednesday, Sunday.
        final String string = this.settings.getString(this.weekOptionKey, "");
        if (string.length() > 0) {
            final String[] split = string.split(",");
            String string2 = "";
            for (final String s : split) {
                // Codes outside 1 to 7 add nothing to the label, and a non-numeric entry throws
                // NumberFormatException.
                switch (Integer.parseInt(s.trim())) {
                    case 7: {
                        final StringBuilder sb = new StringBuilder();
                        sb.append(string2);
                        sb.append(this.getString(AppResources.StringIds.weekday_sunday));
                        sb.append(", ");
                        string2 = sb.toString();
                        continue;
                    }
                    case 6: {
                        final StringBuilder sb2 = new StringBuilder();
                        sb2.append(string2);
                        sb2.append(this.getString(AppResources.StringIds.weekday_saturday));
                        sb2.append(", ");
                        string2 = sb2.toString();
                        continue;
                    }
                    case 5: {
                        final StringBuilder sb3 = new StringBuilder();
                        sb3.append(string2);
                        sb3.append(this.getString(AppResources.StringIds.weekday_friday));
                        sb3.append(", ");
                        string2 = sb3.toString();
                        continue;
                    }
                    case 4: {
                        final StringBuilder sb4 = new StringBuilder();
                        sb4.append(string2);
                        sb4.append(this.getString(AppResources.StringIds.weekday_thursday));
                        sb4.append(", ");
                        string2 = sb4.toString();
                        continue;
                    }
                    case 3: {
                        final StringBuilder sb5 = new StringBuilder();
                        sb5.append(string2);
                        sb5.append(this.getString(AppResources.StringIds.weekday_wednesday));
                        sb5.append(", ");
                        string2 = sb5.toString();
                        continue;
                    }
                    case 2: {
                        final StringBuilder sb6 = new StringBuilder();
                        sb6.append(string2);
                        sb6.append(this.getString(AppResources.StringIds.weekday_tuesday));
                        sb6.append(", ");
                        string2 = sb6.toString();
                        continue;
                    }
                    case 1: {
                        final StringBuilder sb7 = new StringBuilder();
                        sb7.append(string2);
                        sb7.append(this.getString(AppResources.StringIds.weekday_monday));
                        sb7.append(", ");
                        string2 = sb7.toString();
                        continue;
                    }
                }
            }
            AppLogger.logTagged("SMB", "strSettingWeekend = " + string + ", strWeekend = " + string2);
            // Drops the ", " left after the last name.
            this.weekdaysText.setText(string2.substring(0, string2.length() - 2));
        } else {
            // Nothing stored yet: default to today's weekday.
            int i = -1;
            // Calendar numbers Sunday as 1 through Saturday as 7; the chain below maps these to
            // the stored codes, so Sunday becomes 7 and Monday 1.
            int j = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (j != 1) {
                if (j != 2) {
                    if (j != 3) {
                        if (j != 4) {
                            if (j != 5) {
                                if (j != 6) {
                                    if (j == 7) {
                                        i = 6;
                                    }
                                } else {
                                    i = 5;
                                }
                            } else {
                                i = 4;
                            }
                        } else {
                            i = 3;
                        }
                    } else {
                        i = 2;
                    }
                } else {
                    i = 1;
                }
            } else {
                i = 7;
            }
            // Stores the single code, then calls itself once; the stored string is now non-empty,
            // so the second call builds the label.
            this.settings.putString(this.weekOptionKey, String.valueOf(i));
            this.updateWeekdayLabel();
        }
    }

    private void saveTimeAndDay() {
        // Saved as "H:M" without zero padding, so 9:05 becomes "9:5", the form restoreTimeAndDay
        // splits on ':'.
        final String string = String.format("%d:%d", this.timePicker.getHour(), this.timePicker.getMinute());
        this.settings.putString(this.cycleTimeKey, string);
        if (this.dayPicker.getVisibility() == View.VISIBLE) {
            // Picker index 0 to 30 maps back to day 1 to 31.
            final int nDay = this.dayPicker.getValue() + 1;
            this.settings.putInt(this.dayOptionKey, nDay);
            AppLogger.logTagged("SMB", "nDay = " + nDay);
        }
    }

    private void setDefaultTime() {
        final Calendar instance = Calendar.getInstance();
        // Two fields of the current Calendar, written in the same "H:M" form that
        // restoreTimeAndDay parses.
        final int value = instance.get(11);
        final int value2 = instance.get(12);
        this.settings.putString(this.cycleTimeKey, String.format("%d:%d", value, value2));
    }

    /**
     * Mode 1 is daily, 2 weekly and 3 monthly; any other value changes nothing. Each case sets the
     * toggles, the background and the visible rows, stores n under cycleKey and reloads the
     * pickers from storage.
     */
    private void selectType(final int n) {
        switch (n) {
            case 3: {
                this.typeContainer.setBackgroundResource(AppResources.DrawableIds.reserve_type_monthly_bg);
                this.dailyToggle.setChecked(false);
                this.weeklyToggle.setChecked(false);
                this.monthlyToggle.setChecked(true);
                this.findViewById(ViewIds.reserve_weekday_layout).setVisibility(View.GONE);
                this.findViewById(ViewIds.reserve_time_layout).setVisibility(View.VISIBLE);
                this.findViewById(ViewIds.reserve_notice_text).setVisibility(View.VISIBLE);
                ((TextView)this.findViewById(ViewIds.reserve_cycle_text)).setText(this.getString(AppResources.StringIds.reserve_cycle_monthly));
                if (this.reserveType == 1) {
                    ((TextView)this.findViewById(ViewIds.reserve_notice_text)).setText(this.getString(AppResources.StringIds.reserve_scan_monthly_notice));
                } else {
                    ((TextView)this.findViewById(ViewIds.reserve_notice_text)).setText(this.getString(AppResources.StringIds.reserve_update_monthly_notice));
                }
                // The day picker must be visible before restoreTimeAndDay runs, since that method
                // applies the day only while the picker is visible.
                this.dayPicker.setVisibility(View.VISIBLE);
                this.settings.putInt(this.cycleKey, 3);
                this.restoreTimeAndDay();
                break;
            }
            case 2: {
                this.typeContainer.setBackgroundResource(AppResources.DrawableIds.reserve_type_weekly_bg);
                this.dailyToggle.setChecked(false);
                this.weeklyToggle.setChecked(true);
                this.monthlyToggle.setChecked(false);
                this.findViewById(ViewIds.reserve_weekday_layout).setVisibility(View.VISIBLE);
                this.findViewById(ViewIds.reserve_time_layout).setVisibility(View.VISIBLE);
                this.findViewById(ViewIds.reserve_notice_text).setVisibility(View.GONE);
                ((TextView)this.findViewById(ViewIds.reserve_cycle_text)).setText(this.getString(AppResources.StringIds.reserve_cycle_default));
                this.dayPicker.setVisibility(View.GONE);
                // Weekly fills the weekday label first, which stores today's code when none is
                // saved.
                this.updateWeekdayLabel();
                this.restoreTimeAndDay();
                // Weekly stores the cycle after reloading the pickers, while the other cases store
                // it first. restoreTimeAndDay does not read cycleKey, so the order does not change
                // the outcome.
                this.settings.putInt(this.cycleKey, 2);
                break;
            }
            case 1: {
                this.typeContainer.setBackgroundResource(AppResources.DrawableIds.reserve_type_daily_bg);
                this.dailyToggle.setChecked(true);
                this.weeklyToggle.setChecked(false);
                this.monthlyToggle.setChecked(false);
                this.findViewById(ViewIds.reserve_weekday_layout).setVisibility(View.GONE);
                this.findViewById(ViewIds.reserve_time_layout).setVisibility(View.VISIBLE);
                this.findViewById(ViewIds.reserve_notice_text).setVisibility(View.GONE);
                ((TextView)this.findViewById(ViewIds.reserve_cycle_text)).setText(this.getString(AppResources.StringIds.reserve_cycle_default));
                // Hidden so that the following restoreTimeAndDay skips the day value.
                this.dayPicker.setVisibility(View.GONE);
                this.settings.putInt(this.cycleKey, 1);
                this.restoreTimeAndDay();
                break;
            }
        }
    }

    private void setupToolbar() {
        final Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        this.setSupportActionBar(toolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            if (this.reserveType == 1) {
                actionBar.setTitle(AppResources.StringIds.reserve_scan_title);
            } else {
                actionBar.setTitle(AppResources.StringIds.reserve_update_title);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Must run before applyEnabledState and selectType, which use the fields bound here.
     */
    private void initView() {
        this.typeContainer = this.findViewById(ViewIds.reserve_type_layout);
        this.weekdaysText = ((TextView)this.findViewById(ViewIds.reserve_weekday_text));
        (this.enableCheckBox = this.findViewById(ViewIds.reserve_enable_check)).setOnClickListener(this);
        this.scheduleLayout = this.findViewById(ViewIds.reserve_schedule_layout);
        this.dailyToggle = (ToggleButton)this.findViewById(ViewIds.reserve_daily_toggle);
        this.weeklyToggle = (ToggleButton)this.findViewById(ViewIds.reserve_weekly_toggle);
        this.monthlyToggle = (ToggleButton)this.findViewById(ViewIds.reserve_monthly_toggle);
        this.dailyToggle.setOnClickListener(this);
        this.weeklyToggle.setOnClickListener(this);
        this.monthlyToggle.setOnClickListener(this);
        this.findViewById(ViewIds.reserve_weekday_select).setOnClickListener(this);
        this.timePicker = this.findViewById(ViewIds.reserve_time_picker);
        this.dayPicker = this.findViewById(ViewIds.reserve_day_picker);
        // Builds 31 labels, 1 to 31, each followed by the day_suffix string, so picker index i
        // shows day i+1.
        final String[] displayedValues = new String[31];
        for (int i = 0; i < 31; ++i) {
            final Locale locale = Locale.getDefault();
            displayedValues[i] = String.format(locale, "%d%s", i + 1, this.getString(AppResources.StringIds.day_suffix));
        }
        this.dayPicker.setMinValue(0);
        this.dayPicker.setMaxValue(30);
        this.dayPicker.setDisplayedValues(displayedValues);
        // Wrapping lets the wheel move from day 31 straight to day 1.
        this.dayPicker.setWrapSelectorWheel(true);
    }

    public void finish() {
        super.finish();
        this.overridePendingTransition(AppResources.AnimIds.close_enter, AppResources.AnimIds.close_exit);
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 23 with RESULT_OK refreshes the weekday label from storage.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            this.updateWeekdayLabel();
        }
    }

    @Override
    public void onBackPressed() {
        AppLogger.logTagged("SMB", "hour = " + this.timePicker.getHour() + ", min = " + this.timePicker.getMinute());
        // Back is the save point: the current time and day are written, RESULT_OK is set for the
        // caller, and the matching SettingWorker schedule is requested before the screen closes.
        this.saveTimeAndDay();
        this.setResult(RESULT_OK);
        final SettingWorker settingWorker = new SettingWorker();
        if (this.reserveType == 1) {
            settingWorker.scheduleReserveScan(this.getApplicationContext(), true);
        } else {
            settingWorker.scheduleReserveUpdate(this.getApplicationContext(), true);
        }
        super.onBackPressed();
    }

    public void onClick(final View view) {
        if (view.getId() == ViewIds.reserve_daily_toggle) {
            // Each mode toggle saves the pickers before selectType reloads them from storage, so
            // the time edited in the current mode carries over to the new one.
            this.saveTimeAndDay();
            this.selectType(1);
        } else if (view.getId() == ViewIds.reserve_weekly_toggle) {
            this.saveTimeAndDay();
            this.selectType(2);
        } else if (view.getId() == ViewIds.reserve_monthly_toggle) {
            this.saveTimeAndDay();
            this.selectType(3);
        } else if (view.getId() == ViewIds.reserve_enable_check) {
            // The new check state is stored first because applyEnabledState reads it back from
            // storage to show or hide the schedule.
            final boolean checked = this.enableCheckBox.isChecked();
            this.settings.putBoolean(this.onKey, checked);
            // Turning the job off saves the current time and day, so they are restored when it is
            // turned on again.
            if (!checked) {
                this.saveTimeAndDay();
            }
            this.applyEnabledState();
        } else if (view.getId() == ViewIds.reserve_weekday_select) {
            this.saveTimeAndDay();
            // Saves the pickers first so they can be restored from storage when this screen
            // updates again.
            ScreenNavigator.openReserveWeekendSettings(this, this.reserveType);
        }
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        // This menu id runs onBackPressed, so the toolbar button also saves and schedules; the
        // event still reaches the superclass.
        if (item.getItemId() == 16908332) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
