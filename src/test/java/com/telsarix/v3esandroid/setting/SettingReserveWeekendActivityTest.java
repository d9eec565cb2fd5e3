package com.telsarix.v3esandroid.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.List;

/**
 * Reserve schedule, weekly: the weekday picker shows the stored days (1 = Monday ... 7 = Sunday), keeps at least one
 * and saves the choice; the reserve screen starts it for its result and names the days; SettingWorker schedules them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingReserveWeekendActivityTest {
    private static final int[] ROWS_BY_CALENDAR_DAY = {0, R.id.rl_week_sunday, R.id.rl_week_monday, R.id.rl_week_tuesday,
            R.id.rl_week_wednesday, R.id.rl_week_thursday, R.id.rl_week_friday, R.id.rl_week_saturday};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AuthState.saveAuthResult(app, 0x34);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
    }

    private SettingReserveWeekendActivity open(SettingsStore store, String days) {
        store.putString("preference_reserv_scan_cycle_option_week", days);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingReserveWeekendActivity.class).putExtra("extra_type", 1);
        return Robolectric.buildActivity(SettingReserveWeekendActivity.class, i).setup().get();
    }

    private boolean checked(Activity a, int row) {
        return ((CheckBox) a.findViewById(row).findViewById(R.id.weekday_checkbox)).isChecked();
    }

    @Test
    public void storedDaysShowAndTheNewChoiceIsSaved() {
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        SettingReserveWeekendActivity a = open(store, "1");
        assertTrue(checked(a, R.id.rl_week_monday));

        a.findViewById(R.id.rl_week_friday).performClick();
        a.findViewById(R.id.rl_week_monday).performClick();
        a.findViewById(R.id.btn_save).performClick();

        assertEquals("5", store.getString("preference_reserv_scan_cycle_option_week", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theLastCheckedDayCannotBeCleared() {
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        SettingReserveWeekendActivity a = open(store, "3");
        a.findViewById(R.id.rl_week_wednesday).performClick();
        assertTrue(checked(a, R.id.rl_week_wednesday));
    }

    @Test
    public void reserveScreenStartsThePickerForItsResultAndNamesTheTickedDays() {
        SettingsStore store = new SettingsStore(app);
        store.putBoolean("preference_reserv_update_on", true);
        store.putInt("preference_reserv_update_cycle", 2);
        store.putString("preference_reserv_update_cycle_time", "4:15");
        store.putString("preference_reserv_update_cycle_option_week", "1");
        SettingReserveActivity reserve = Robolectric.buildActivity(SettingReserveActivity.class, new Intent(app, SettingReserveActivity.class)
                .putExtra(SettingReserveActivity.EXTRA_TYPE, SettingReserveActivity.TYPE_UPDATE)).setup().get();
        reserve.findViewById(R.id.reserve_weekday_select).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(reserve).getNextStartedActivityForResult();
        assertEquals(23, asked.requestCode);

        SettingReserveWeekendActivity picker = Robolectric.buildActivity(SettingReserveWeekendActivity.class, asked.intent).setup().get();
        assertTrue(checked(picker, R.id.rl_week_monday));
        picker.findViewById(R.id.rl_week_friday).performClick();
        picker.findViewById(R.id.btn_save).performClick();
        shadowOf(reserve).receiveResult(asked.intent, shadowOf(picker).getResultCode(), null);

        assertEquals(app.getString(R.string.weekday_monday) + ", " + app.getString(R.string.weekday_friday),
                ((TextView) reserve.findViewById(R.id.reserve_weekday_text)).getText().toString());
    }

    @Test
    public void weeklyUpdateTickedForTheDayAfterTomorrowRunsThenWhenTodaysTimeHasPassed() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.HOUR_OF_DAY, 0);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        expected.add(Calendar.DATE, 2);
        SettingsStore store = new SettingsStore(app);
        SettingReserveWeekendActivity picker = Robolectric.buildActivity(SettingReserveWeekendActivity.class,
                new Intent(app, SettingReserveWeekendActivity.class).putExtra("extra_type", 2)).setup().get();
        picker.findViewById(ROWS_BY_CALENDAR_DAY[expected.get(Calendar.DAY_OF_WEEK)]).performClick();
        picker.findViewById(R.id.btn_save).performClick();
        store.putString("preference_reserv_update_mod_on", "Y");
        store.putBoolean("preference_reserv_update_on", true);
        store.putInt("preference_reserv_update_cycle", 2);
        store.putString("preference_reserv_update_cycle_time", "0:0");

        new SettingWorker().scheduleReserveUpdate(app, true);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag("reserve_update").get();
        assertEquals(1, work.size());
        long delay = work.get(0).getInitialDelayMillis();
        assertTrue("delay " + delay, Math.abs(expected.getTimeInMillis() - now.getTimeInMillis() - delay) < 60_000);
    }
}
