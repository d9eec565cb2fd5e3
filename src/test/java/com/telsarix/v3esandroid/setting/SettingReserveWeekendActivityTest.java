package com.telsarix.v3esandroid.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reserve schedule, weekly: the weekday picker shows the stored days, keeps at least one, and saves the choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingReserveWeekendActivityTest {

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
        SettingReserveWeekendActivity a = open(store, "2");
        assertTrue(checked(a, R.id.rl_week_monday));

        a.findViewById(R.id.rl_week_friday).performClick();
        a.findViewById(R.id.rl_week_monday).performClick();
        a.findViewById(R.id.btn_save).performClick();

        assertEquals("6", store.getString("preference_reserv_scan_cycle_option_week", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theLastCheckedDayCannotBeCleared() {
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        SettingReserveWeekendActivity a = open(store, "4");
        a.findViewById(R.id.rl_week_wednesday).performClick();
        assertTrue(checked(a, R.id.rl_week_wednesday));
    }
}
