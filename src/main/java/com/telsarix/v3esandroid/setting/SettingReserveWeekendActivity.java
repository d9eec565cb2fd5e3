/*
 * Lets the user pick weekdays for a scheduled run and stores them as a list of day numbers under
 * one of two SettingsStore keys. The int extra "extra_type" chooses the key and defaults to 1.
 * onCreate builds the seven WeekOptionBox wrappers in initView, then loadWeekOptions ticks them
 * from the stored string. Each day-row click flips one box, and reselectIfNoneChecked undoes a
 * flip that would leave nothing checked. Save writes the boxes back through saveWeekOptions and
 * returns RESULT_OK; back returns RESULT_CANCELED without writing, and neither closes while no day
 * is checked.
 */
package com.telsarix.v3esandroid.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.Calendar;

public class SettingReserveWeekendActivity
    extends AppCompatActivity
{
    /**
     * Read once in onCreate. 1 selects the scan key in both loadWeekOptions and saveWeekOptions,
     * and any other value selects the update key, so the screen always reads and writes the same
     * entry.
     */
    private int mode;

    /**
     * op1 to op7 are Sunday to Saturday, in Calendar order. The load and save mappings depend on
     * this order. All seven stay null until initView runs.
     */
    private SettingReserveWeekendActivity.WeekOptionBox op1;
    private SettingReserveWeekendActivity.WeekOptionBox op2;
    private SettingReserveWeekendActivity.WeekOptionBox op3;
    private SettingReserveWeekendActivity.WeekOptionBox op4;
    private SettingReserveWeekendActivity.WeekOptionBox op5;
    private SettingReserveWeekendActivity.WeekOptionBox op6;
    private SettingReserveWeekendActivity.WeekOptionBox op7;

    /**
     * Created in onCreate before loadWeekOptions, which reads from it straight away.
     */
    private SettingsStore settings = null;

    // 1개 이상 선택
    private void reselectIfNoneChecked(SettingReserveWeekendActivity.WeekOptionBox weekOptBox)
    {
        // Called right after a toggle. If that toggle cleared the last checked box, toggling the
        // same box again re-checks it, so clicks cannot leave zero days. A zero count produced by
        // loading is left to the save and back checks.
        if(countChecked() == 0)
        {
            weekOptBox.toggle();
            Toast.makeText(this, getResources().getString(R.string.msg_select_week_day), Toast.LENGTH_SHORT).show();
        }
    }

    private int countChecked()
    {
        // Each box adds 0 or 1, so the result is 0 to 7.
        int count = (op1.isChecked() ? 1 : 0) +
                    (op2.isChecked() ? 1 : 0) +
                    (op3.isChecked() ? 1 : 0) +
                    (op4.isChecked() ? 1 : 0) +
                    (op5.isChecked() ? 1 : 0) +
                    (op6.isChecked() ? 1 : 0) +
                    (op7.isChecked() ? 1 : 0);
        return count;
    }

    private void loadWeekOptions()
    {
        String strWeek = "";
        // 1: 예약 검사, 그 외: 예약 업데이트
        if(mode == 1)
        {
            strWeek = settings.getString(PreferenceKeys.PREFERENCE_RESERV_SCAN_CYCLE_OPTION_WEEK, "");
        } else
        {
            strWeek = settings.getString(PreferenceKeys.PREFERENCE_RESERV_UPDATE_CYCLE_OPTION_WEEK, "");
        }

        // Every flag starts false and all seven are applied below, so any day missing from the
        // string ends up unchecked. An empty or missing value therefore shows no day, which save
        // and back reject until one is ticked.
        boolean od1 = false, od2 = false, od3 = false, od4 = false, od5 = false, od6 = false, od7 = false;

        // Stored form is day numbers 1 (Monday) to 7 (Sunday) joined by commas, e.g. "3,7" for
        // Wednesday and Sunday, as SettingReserveActivity and SettingWorker read them; % 7 + 1 turns
        // them into Calendar's numbers. trim() allows spaces around commas. A non-numeric piece
        // makes parseInt throw NumberFormatException, and repeats just set the same flag again.
        if(!TextUtils.isEmpty(strWeek))
        {
            for(String oldval : strWeek.split(","))
            {
                // Stored 7 gives 7 % 7 + 1 = 1 (Calendar.SUNDAY, op1), and stored 3 gives 4
                // (WEDNESDAY, op4). Values wrap: 8 also lands on Monday, while -1 gives -1 % 7 + 1
                // = 0, which matches no case and is ignored.
                int day = Integer.parseInt(oldval.trim()) % 7 + 1;

                // Calendar.SUNDAY to SATURDAY are 1 to 7, the same order as op1 to op7.
                switch(day)
                {
                    case Calendar.SUNDAY:     od1 = true;       break;     // 일요일
                    case Calendar.MONDAY:     od2 = true;       break;     // 월요일
                    case Calendar.TUESDAY:    od3 = true;       break;     // 화요일
                    case Calendar.WEDNESDAY:  od4 = true;       break;     // 수요일
                    case Calendar.THURSDAY:   od5 = true;       break;     // 목요일
                    case Calendar.FRIDAY:     od6 = true;       break;     // 금요일
                    case Calendar.SATURDAY:   od7 = true;       break;     // 토요일
                }
            }
        }

        op1.setChecked(od1);
        op2.setChecked(od2);
        op3.setChecked(od3);
        op4.setChecked(od4);
        op5.setChecked(od5);
        op6.setChecked(od6);
        op7.setChecked(od7);
    }

    /**
     * Returns false and writes nothing when no box is checked, so the stored value stays as it
     * was. Otherwise it overwrites the key chosen by mode.
     */
    private boolean saveWeekOptions()
    {
        // Entries are appended in Sunday-to-Saturday order whatever the click order, each followed
        // by a comma, as 1 (Monday) to 7 (Sunday). For example, Monday and Friday give "1,5," and
        // then "1,5".
        String strWeek = "";
        // op1 (Sunday) is stored as 7, and Monday to Saturday take 1 to 6. This reverses the % 7 +
        // 1 step in loadWeekOptions.
        strWeek += op1.isChecked()? "7,": "";
        strWeek += op2.isChecked()? "1,": "";
        strWeek += op3.isChecked()? "2,": "";
        strWeek += op4.isChecked()? "3,": "";
        strWeek += op5.isChecked()? "4,": "";
        strWeek += op6.isChecked()? "5,": "";
        strWeek += op7.isChecked()? "6,": "";
        if(strWeek.equals(""))
            return false;

        // Drops the trailing comma after the last entry. The empty case has already returned, so
        // the string holds at least two characters; for example "7," becomes "7".
        strWeek = strWeek.substring(0, strWeek.length() - 1);
        AppLogger.i("SMB", "strWeek = " + strWeek);

        if(mode == 1)
            settings.putString(PreferenceKeys.PREFERENCE_RESERV_SCAN_CYCLE_OPTION_WEEK, strWeek);
        else
            settings.putString(PreferenceKeys.PREFERENCE_RESERV_UPDATE_CYCLE_OPTION_WEEK, strWeek);

        return true;
    }


    /**
     * view 초기화
     */
    private void initView()
    {
        // option 1
        op1 = new SettingReserveWeekendActivity.WeekOptionBox(findViewById(R.id.rl_week_sunday), R.string.week_sunday);

        // option 2
        op2 = new SettingReserveWeekendActivity.WeekOptionBox(findViewById(R.id.rl_week_monday), R.string.week_monday);

        // option 3
        op3 = new SettingReserveWeekendActivity.WeekOptionBox(findViewById(R.id.rl_week_tuesday), R.string.week_tuesday);

        // option 4
        op4 = new SettingReserveWeekendActivity.WeekOptionBox(findViewById(R.id.rl_week_wednesday), R.string.week_wednesday);

        // option 5
        op5 = new SettingReserveWeekendActivity.WeekOptionBox(findViewById(R.id.rl_week_thursday), R.string.week_thursday);

        // option 6
        op6 = new SettingReserveWeekendActivity.WeekOptionBox(findViewById(R.id.rl_week_friday), R.string.week_friday);

        // option 7
        op7 = new SettingReserveWeekendActivity.WeekOptionBox(findViewById(R.id.rl_week_saturday), R.string.week_saturday);
    }


    /**
     * Plays the close exit animation after every finish, whether it comes from back or from save.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(-1, AppResources.AnimIds.close_exit);
    }

    /**
     * Does not call super, so the screen closes only through finish below, and only with at least
     * one day checked. The stored setting is not touched on this path.
     */
    @Override
    public void onBackPressed()
    {
        if(countChecked() == 0)
        {
            Toast.makeText(this, getResources().getString(R.string.msg_select_week_day), Toast.LENGTH_SHORT).show();
        } else
        {
            // The selection was not written.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The back button runs the same checks as onBackPressed. Save closes only when saveWeekOptions
     * reports that it wrote a value.
     */
    public void onClick(View v)
    {
        if(v.getId() == R.id.btn_back) onBackPressed();
        else if(v.getId() == R.id.btn_save)
        {
            if(saveWeekOptions())
            {
                // The selection was written to settings.
                setResult(RESULT_OK);
                finish();
            } else
            {
                Toast.makeText(this, getResources().getString(R.string.msg_select_week_day), Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId() == R.id.rl_week_sunday)
        {
            // The ids compared here are the row ids initView built the boxes from, so each branch
            // flips that day's box and then undoes the flip if it left nothing checked.
            op1.toggle();
            reselectIfNoneChecked(op1);
        } else if(v.getId() == R.id.rl_week_monday)
        {
            op2.toggle();
            reselectIfNoneChecked(op2);
        } else if(v.getId() == R.id.rl_week_tuesday)
        {
            op3.toggle();
            reselectIfNoneChecked(op3);
        } else if(v.getId() == R.id.rl_week_wednesday)
        {
            op4.toggle();
            reselectIfNoneChecked(op4);
        } else if(v.getId() == R.id.rl_week_thursday)
        {
            op5.toggle();
            reselectIfNoneChecked(op5);
        } else if(v.getId() == R.id.rl_week_friday)
        {
            op6.toggle();
            reselectIfNoneChecked(op6);
        } else if(v.getId() == R.id.rl_week_saturday)
        {
            op7.toggle();
            reselectIfNoneChecked(op7);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AppResources.AnimIds.open_enter, 0);

        // The layout must be set before initView looks up the day rows. initView must run before
        // loadWeekOptions, which calls into op1 to op7.
        setContentView(R.layout.activity_setting_reserve_weekend);
        settings = new SettingsStore(this);
        // With no extra, the value is 1, so the scan key is used.
        mode = getIntent().getIntExtra("extra_type", 1);

        // view 초기화
        initView();
        // 저장된 설정값 불러옴
        loadWeekOptions();
    }

    /**
     * Wraps the CheckBox inside one day row. The checked state lives only in that view, so
     * countChecked and saveWeekOptions read the widgets directly.
     */
    private class WeekOptionBox
    {
        private CheckBox checkBox;

        WeekOptionBox(View view, int title_string_res)
        {
            // Each row must contain a CheckBox with id weekday_checkbox. Because the lookup is
            // limited to the row, all seven rows can reuse that id.
            checkBox = (CheckBox) view.findViewById(R.id.weekday_checkbox);
            // The int overload loads the label from a string resource.
            checkBox.setText(title_string_res);
        }

        boolean isChecked()
        {
            return checkBox.isChecked();
        }

        void setChecked(boolean bvalue)
        {
            checkBox.setChecked(bvalue);
        }

        void toggle()
        {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }
}
