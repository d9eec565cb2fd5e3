/*
 * Holds shared durations, request codes, preference keys and file names, along with static helpers
 * for screen units, diagnostics, time labels and PendingIntents. readSuDownLog gathers a
 * diagnostic string from the engine directory: a file's contents followed by a directory listing.
 * formatElapsedTime turns a timestamp into a relative label and falls back to formatDateTime for
 * anything older than a week. The three PendingIntent builders follow one pattern. Each one
 * attaches, on API 34 and above, an ActivityOptions bundle that allows background activity starts,
 * and each requests an immutable PendingIntent through PendingIntentCompat. No helper keeps any
 * state between calls.
 */
package com.telsarix.v3esandroid.main;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.core.app.PendingIntentCompat;

import com.telsarix.v3esandroid.AppResources.StringIds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class AppConstants {
    /**
     * Millisecond durations: one day is 24 × 3,600,000 = 86,400,000, and one week is 7 × that =
     * 604,800,000.
     */
    public static long ONE_DAY_MILLIS = 86_400_000;
    public static long ONE_HOUR_MILLIS = 3_600_000;
    public static long ONE_MINUTE_MILLIS = 60_000;
    public static long TEN_SECONDS_MILLIS = 10_000;
    public static long ONE_WEEK_MILLIS = 604_800_000;
    /**
     * These products are evaluated in int arithmetic before widening to long. The largest, 12 × 60
     * × 60 × 1000 = 43,200,000, stays far below Integer.MAX_VALUE (2,147,483,647).
     */
    public static long FOUR_HOURS_MILLIS = 4 * 60 * 60 * 1000;
    public static long EIGHT_HOURS_MILLIS = 8 * 60 * 60 * 1000;
    public static long TWELVE_HOURS_MILLIS = 12 * 60 * 60 * 1000;

    /**
     * Each request-code constant's name repeats its own value. ActivityLauncher passes the same
     * numbers 3, 5, 8, 16 and 24 as literals.
     */
    public static final int REQUEST_CODE_0 = 0;
    public static final int REQUEST_CODE_1 = 1;
    public static final int REQUEST_CODE_3 = 3;
    public static final int REQUEST_CODE_5 = 5;
    public static final int REQUEST_CODE_6 = 6;
    public static final int REQUEST_CODE_7 = 7;
    public static final int REQUEST_CODE_8 = 8;
    public static final int REQUEST_CODE_9 = 9;
    public static final int REQUEST_CODE_10 = 10;
    public static final int REQUEST_CODE_11 = 11;
    public static final int REQUEST_CODE_12 = 12;
    public static final int REQUEST_CODE_13 = 13;
    public static final int REQUEST_CODE_14 = 14;
    public static final int REQUEST_CODE_15 = 15;
    public static final int REQUEST_CODE_16 = 16;
    public static final int REQUEST_CODE_17 = 17;
    public static final int REQUEST_CODE_18 = 18;
    public static final int REQUEST_CODE_19 = 19;
    public static final int REQUEST_CODE_20 = 20;
    public static final int REQUEST_CODE_21 = 21;
    public static final int REQUEST_CODE_22 = 22;
    public static final int REQUEST_CODE_23 = 23;
    public static final int REQUEST_CODE_24 = 24;
    public static final int REQUEST_CODE_25 = 25;
    public static final int REQUEST_CODE_26 = 26;
    public static final int REQUEST_CODE_27 = 27;
    public static final int REQUEST_CODE_28 = 28;
    public static final int REQUEST_CODE_29 = 29;
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_CODE_1002 = 1002;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int STATUS_MINUS_1 = -1;
    public static final int STATUS_1 = 1;
    public static final int STATUS_0 = 0;
    public static final int RESULT_1 = 1;

    public static final int ERROR_0 = 0;
    public static final int ERROR_MINUS_1 = -1;
    public static final int ERROR_MINUS_2 = -2;
    public static final int ERROR_MINUS_3 = -3;
    public static final int ERROR_MINUS_4 = -4;
    public static final int ERROR_MINUS_5 = -5;
    public static final int ERROR_MINUS_6 = -6;
    public static final int ERROR_MINUS_7 = -7;
    public static final int ERROR_MINUS_8 = -8;
    public static final int ERROR_MINUS_9 = -9;
    public static final int ERROR_MINUS_10 = -10;
    public static final int ERROR_MINUS_1000 = -1000;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;

    public static final int STATE_MINUS_1 = -1;
    public static final int STATE_0 = 0;
    public static final int STATE_MINUS_2 = -2;
    public static final int STATE_1000 = 1000;
    public static final int SIZE_1200 = 1200;

    public static final String KEY_SUPPORT_CELLULAR = "pref_support_celular";
    public static final String KEY_DEV_ADMIN_APK = "devadminapk";
    public static final String SCHEME_FILE = "file";
    public static final String KEY_GA = "ga";
    public static final String KEY_FLOATING_HELP = "floating_help";
    public static final String KEY_ACTIVATION_CODE = "activationcode";
    public static final String MIME_APK = "application/vnd.android.package-archive";
    public static final String PATH_V3ES = "/V3ES";
    public static final String KEY_AUTO_URL_VERSION = "autourlversion";
    public static final String KEY_DEVICE_ADMIN_STATE = "device_admin_state";
    public static final String KEY_MSDK_ENGINE_VERSION = "msdk_engine_version";
    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    public static final String KEY_NEW_INSTALLED_OVER_TARGET30 = "new_installed_over_target30";
    public static final String KEY_PERMISSION_ASKED = "permission_asked";
    public static final String KEY_PERMISSION_ASKED_NOTIFICATION = "permission_asked_notification";
    public static final String KEY_UPDATE = "update";
    public static final String KEY_PATCH = "patch";
    public static final String KEY_ASSET = "asset";
    public static final String FILE_BUILD_INFO = "bldinfo.ini";
    public static final String KEY_BUILD = "Build";
    public static final String KEY_STATE = "State";
    public static final String KEY_BUILD_NUMBER = "BuildNumber";
    public static final String KEY_LAST_UPDATE = "lastupdate";
    public static final String KEY_LAST_SCAN = "lastscan";
    public static final String KEY_NEXT_UPDATE = "nextupdate";
    public static final String KEY_PREF_SMART_UPDATE = "preference_smart_update";
    public static final String KEY_SMART_UPDATE_TRY = "smartupdatetry";
    public static final String KEY_SMART_UPDATE_LIST = "smartupdatelist";
    public static final String KEY_PREF_SCAN_DETAIL = "preference_scan_detail";
    public static final String KEY_PREF_SCAN_PUA = "preference_scan_pua";
    public static final String KEY_PRE_INSTALL_SCAN = "preinstallscan";
    public static final String KEY_PRE_INSTALL_SCAN_INIT = "preinstallscaninit";
    public static final String KEY_PREF_SCAN_CLOUD = "preference_scan_cloud";
    public static final String KEY_DONT_CHECK_PREINSTALL = "dontcheckpreinst";
    public static final String KEY_GUIDE_WIZARD = "guidewizard";
    public static final String KEY_INIT_SCAN_COMPLETED = "initscancompleted";
    public static final String KEY_INIT_SCAN_SUCCESS = "initscansuccess";
    public static final String KEY_INIT_SCAN_CALLED = "initscancalled";
    public static final String KEY_DOWNLOAD_SCAN = "downloadscan";
    public static final float SCALE_FACTOR = 0.8f;
    public static final String KEY_LICENSE = "license";
    public static final String KEY_PRODUCT_VERSION = "productversion";
    public static final String KEY_VERSION_CODE = "versioncode";
    public static final String KEY_PRODUCT_INIT = "product_init";
    public static final String KEY_PRODUCT_DB_INIT = "product_dbinit";
    public static final String FILE_V3_MOBILE = "v3mobilep.v3d";
    public static final String FILE_AMS_DSR = "ams.dsr";
    public static final String FILE_DSC_SVR = "dsc.svr";

    /**
     * applyDimension multiplies dp by the display density, and the cast truncates toward zero.
     * Example: 10 dp at density 2.75 gives 27.5, returned as 27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds one diagnostic string from three parts: the .su.down file's text (or a not-exist
     * note), the separator " | " plus a newline, then the output of ls -l on the engine directory.
     * It never returns null. On any exception it returns whatever had been appended so far.
     */
    public static String readSuDownLog(Context context)
    {
        String msg = "";
        InputStream fileInputStream = null;
        BufferedReader reader = null;
        try
        {
            String filesDirPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
            String suDownPath = filesDirPath + "/telsarix/engine/SUarez/.su.down";
            File f = new File(suDownPath);

            if (f.exists())
            {
                fileInputStream = new FileInputStream(f);
                reader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line;

                // readLine strips line terminators and lines are appended with no separator, so a
                // file holding lines "a" and "b" becomes "ab".
                while((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }

                msg = sb.toString();
            }
            else
                msg += "su.down file not exist";

            // Closing the BufferedReader also closes the wrapped InputStreamReader and
            // FileInputStream. The following close on an already closed FileInputStream has no
            // effect. Both are released here because reader is reused next for the process output.
            if(reader != null)
                reader.close();

            if(fileInputStream != null)
                fileInputStream.close();

            msg += " | \n";

            String enginePath = filesDirPath + "/telsarix/engine";
            // Runtime.exec(String) splits the command on whitespace, so the path stays a single
            // argument only while filesDirPath contains no spaces. Only standard output is read;
            // anything ls writes to standard error is not collected.
            final Process exec = Runtime.getRuntime().exec("ls -l " + enginePath);
            reader = new BufferedReader(new InputStreamReader(exec.getInputStream(), "UTF-8"));

            String line;
            // Reading to end of stream waits until ls closes its output. Its lines are joined
            // without separators, like the file contents above.
            while ((line = reader.readLine()) != null) {
                msg += line;
            }
            reader.close();
            exec.destroy();
        }
        catch (Exception e)
        {
            // Cleanup after a failure. reader may hold either the file reader or the process
            // reader, depending on where the exception occurred. Close errors are swallowed so
            // that the partial message is still returned.
            try {
                if(reader != null)
                    reader.close();
            } catch (IOException ioException) {
            }

            try {
                if(fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException ioException) {
            }

        }

        return msg;
    }

    /**
     * Opens the system accessibility settings screen. On API 34 and above the options bundle sets
     * MODE_BACKGROUND_ACTIVITY_START_ALLOWED, so the creator's ability to start activities from
     * the background can apply when the PendingIntent is sent; below 34 the options are null. The
     * final false asks PendingIntentCompat for an immutable PendingIntent, adding FLAG_IMMUTABLE
     * to the given flags where the platform supports it.
     */
    public static PendingIntent createAccessibilityPendingIntent(Context context, String channelID, int priority, int requestCode, int flags)
    {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        Bundle bac = null;
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityOptions ac = ActivityOptions.makeBasic();
            ac.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            bac = ac.toBundle();
        }
        return PendingIntentCompat.getActivity(context,
                requestCode, intent,
                flags, bac, false);
    }

    /**
     * Turns an epoch-millisecond timestamp into a label relative to now. A value of 0 yields "-".
     * A timestamp in the future clamps to 0 elapsed and so reads as just now.
     */
    public static String formatElapsedTime(long mills_time, Context ctx)
    {
        long remained_time = 0;
        String message = "-";

        if (mills_time != 0)
        {
            remained_time = System.currentTimeMillis() - mills_time;
            if (remained_time < 0)
                remained_time = 0;
            if (remained_time >= ONE_DAY_MILLIS)
            {
                int nDayCount = 0;
                // Repeated subtraction counts whole days, the same as integer division. Example:
                // 3.5 days ago (302,400,000 ms) gives nDayCount 3 and the days suffix. Exactly one
                // whole day uses the single-day string, and 8 or more days switch to the absolute
                // date from formatDateTime.
                while (remained_time >= ONE_DAY_MILLIS)
                {
                    remained_time -= ONE_DAY_MILLIS;
                    nDayCount++;
                }

                if (nDayCount == 1)
                    message = ctx.getResources().getString((StringIds.elapsed_one_day));
                else if (nDayCount <= 7)
                    message = nDayCount + ctx.getResources().getString((StringIds.elapsed_days_suffix));
                else
                    message = formatDateTime(mills_time);
            } else {
                // Under a day, these literals equal ONE_MINUTE_MILLIS and ONE_HOUR_MILLIS, and
                // division truncates. So 59,999 ms reads just now, 150,000 ms reads 2 minutes, and
                // 7,199,999 ms reads 1 hour.
                if (remained_time < 60000L)
                    message = ctx.getResources().getString(StringIds.elapsed_just_now);
                else  if (remained_time < 3600000L)
                    message = Long.toString(remained_time / 60000L) + ctx.getResources().getString(StringIds.elapsed_minutes_suffix);
                else
                    message = Long.toString(remained_time / 3600000L) + ctx.getResources().getString(StringIds.elapsed_hours_suffix);
            }
        }

        return message;
    }

    public static String formatDateTime(long mills_time)
    {
        // Formats a short date and short time in the device's default locale and time zone. A new
        // DateFormat is created on each call, so no DateFormat instance is shared between threads.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        return df.format(new Date(mills_time));
    }

    public static PendingIntent createLauncherPendingIntent(Context ctx, int requestCode, int flags) {
        // The component is set explicitly by class name, so the intent resolves to
        // LauncherActivity directly. Its options bundle and immutability match
        // createAccessibilityPendingIntent.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(ctx, "com.telsarix.v3esandroid.main.LauncherActivity"));
        Bundle bac = null;
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityOptions ac = ActivityOptions.makeBasic();
            ac.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            bac = ac.toBundle();
        }
        return PendingIntentCompat.getActivity(ctx,
                requestCode, intent,
                flags, bac, false);
    }

    public static PendingIntent createLauncherPendingIntentWithExtra(Context ctx, String channelID, int priority, int requestCode, int flags) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(ctx, "com.telsarix.v3esandroid.main.LauncherActivity"));
        // Replaces ACTION_MAIN with the current time as the action. Intent.filterEquals compares
        // actions but ignores extras, so calls made in different milliseconds yield distinct
        // PendingIntents instead of matching an existing one with the same request code. Two calls
        // in the same millisecond still match.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // channelID serves as the extra's key and priority as its int value.
        intent.putExtra(channelID, priority);

        Bundle bac = null;
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityOptions ac = ActivityOptions.makeBasic();
            ac.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            bac = ac.toBundle();
        }
        return PendingIntentCompat.getActivity(ctx,
                requestCode, intent,
                flags, bac, false);
    }
}
