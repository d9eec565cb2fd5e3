/*
 * Decides when an automatic engine update may run in the background, and starts it through
 * SmartUpdateManager. onReceive keeps two static flags, isScreenOff and isCharging, up to date
 * from screen and battery broadcasts, and tries an update only while both are true. The static
 * helpers can enqueue a periodic WorkManager job that runs SmartUpdateWorker while the device
 * charges, and can set a daily alarm that reports a missed update to CardManager. Throttling rests
 * on two SettingsStore timestamps: "smartupdatetry" limits attempts to one per hour, and
 * "smartupdatelist" makes an update due four hours after the last list update.
 */
package com.telsarix.v3esandroid.smartupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SmartUpdateReceiver extends BroadcastReceiver {
   private static final String SMART_UPDATE_TIME_ACTION = "com.telsarix.v3mobilesecurity.smartupdate.SMART_UPDATE_TIME";
   private static final String LAST_UPDATE_ALARM_ACTION = "com.telsarix.v3mobilesecurity.smartupdate.LAST_UPDATE_ALARM";
   private static final int UPDATE_REQUEST_CODE = 1002;
   private static final int ALARM_DELAY_MS = 1000;
   /**
    * Static flags last only as long as the process and start false, so no update is tried until a
    * battery broadcast reports charging.
    */
   private static boolean isScreenOff = false;
   private static boolean isCharging = false;
   /**
    * Used both as the unique work name and as the tag that enqueueSmartUpdateWork and
    * cancelSmartUpdateWork look up.
    */
   private static String WORK_NAME = "smart_update";
   private static String CHECK_UPDATE_NAME = "check_update";

   public static boolean isNetworkAvailable(Context context) {
      return NetworkUtils.getNetworkType(context) != -1;
   }

   public static boolean canAttemptUpdate(Context context) {
      SettingsStore settings = new SettingsStore(context);
      long currentTime = System.currentTimeMillis();
      long lastUpdateTry = settings.getLong("smartupdatetry", 0L);
      // The attempt time is stored before the network check, so a call with no network still uses
      // up the hour; with a last try at 10:00, calls return false until 11:00, where <= lets
      // equality pass.
      if (lastUpdateTry == 0L || lastUpdateTry + AppConstants.ONE_HOUR_MILLIS <= currentTime) {
         settings.putLong("smartupdatetry", currentTime);
         if (isNetworkAvailable(context)) {
            return true;
         }
      }
      return false;
   }

   public static boolean isSmartUpdateDue(Context context) {
      SettingsStore settings = new SettingsStore(context);
      long currentTime = System.currentTimeMillis();

      if (!settings.getBoolean("preference_smart_update", false)) {
         return false;
      }
      long lastUpdateList = settings.getLong("smartupdatelist", 0L);
      // A zero stored time is raised to 1, so a device that never updated counts as long overdue:
      // 1 plus four hours is far in the past, and the update is due.
      if (lastUpdateList == 0L) {
         lastUpdateList = 1L;
      }
      if (lastUpdateList != 0L && lastUpdateList + AppConstants.FOUR_HOURS_MILLIS < currentTime) {
         // Checking for a due update also records an attempt, which closes the one-hour gate in
         // tryScreenOffUpdate and canAttemptUpdate even if the network is down.
         settings.putLong("smartupdatetry", currentTime);
         return isNetworkAvailable(context);
      }
      return false;
   }

   public static void scheduleNextUpdateAlarm(Context context) {
      SettingsStore settings = new SettingsStore(context);
      long nextUpdateTime = settings.getLong("nextupdate", 0L);
      // A stored time of zero or less schedules nothing; reusing the request code and action gives
      // the same PendingIntent, so a new call replaces any earlier alarm instead of adding a
      // second one.
      if (nextUpdateTime > 0L) {
         Intent alarmIntent = new Intent(context, SmartUpdateReceiver.class);
         alarmIntent.setAction(LAST_UPDATE_ALARM_ACTION);
         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         PendingIntent pending = PendingIntent.getBroadcast(context, UPDATE_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
         alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP, nextUpdateTime, AppConstants.ONE_DAY_MILLIS, pending);
      }
   }

   public static void enqueueSmartUpdateWork(Context context) {
      AppLogger.log("regSmartUpdate");
      LiveData<List<WorkInfo>> serviceWorker = WorkManager.getInstance().getWorkInfosByTagLiveData(WORK_NAME);

      // New work is built only when getValue is null or empty; KEEP also leaves any existing work
      // of that name untouched, so repeated calls do not restart its four-hour period.
      if (serviceWorker.getValue() == null || serviceWorker.getValue().size() == 0) {
         AppLogger.log("worker called?");
         Constraints smartUpdateConstraint = 
            new Constraints.Builder().setRequiresCharging(true).build();
         Data smartUpdateInputData = 
            new Data.Builder().putInt(SmartUpdateWorker.WORKER_TYPE_KEY, SmartUpdateWorker.TYPE_SMART_UPDATE).build();
         PeriodicWorkRequest smartUpdateRequest = 
            new PeriodicWorkRequest.Builder(SmartUpdateWorker.class, 4, TimeUnit.HOURS)
               .setInputData(smartUpdateInputData)
               .setConstraints(smartUpdateConstraint)
               .addTag(WORK_NAME)
               .build();
         WorkManager.getInstance().enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, smartUpdateRequest);
      }
   }

   private static void tryScreenOffUpdate(Context context) {
      SettingsStore settings = new SettingsStore(context);
      long currentTime = System.currentTimeMillis();
      long lastUpdateTry = settings.getLong("smartupdatetry", 0L);
      // Uses the same one-hour gate as canAttemptUpdate but writes nothing itself; the && order
      // means isSmartUpdateDue, which records the attempt, is reached only while charging with the
      // screen off.
      if (lastUpdateTry == 0L || lastUpdateTry + AppConstants.ONE_HOUR_MILLIS <= currentTime) {
         if (isCharging && isScreenOff && isSmartUpdateDue(context)) {
            StaticService.refreshNotification(context);
            SmartUpdateManager.getInstance(context).startUpdate(2, false);
         }
      }
   }

   public static void cancelSmartUpdateWork(Context context) {
      WorkManager.getInstance().cancelAllWorkByTag(WORK_NAME);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Returns before any flag is updated, so screen and charging changes are lost while
      // authentication has not succeeded.
      if (!AuthState.isAuthSuccessful(context)) return;

      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
         isScreenOff = true;
         tryScreenOffUpdate(context);
      } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
         isScreenOff = false;
      } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
         int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
         // Either a charging or a full status counts as charging; any other status, including
         // unknown, clears the flag.
         if ((status == BatteryManager.BATTERY_STATUS_CHARGING) || 
             (status == BatteryManager.BATTERY_STATUS_FULL)) {
            isCharging = true;
            tryScreenOffUpdate(context);
         } else {
            isCharging = false;
         }
      } else if (intent.getAction().equals(SMART_UPDATE_TIME_ACTION)) {
         // The timed action skips the one-hour gate and relies only on the flags and
         // isSmartUpdateDue.
         if (isScreenOff && isCharging && isSmartUpdateDue(context)) {
            SmartUpdateManager.getInstance(context).startUpdate(2, false);
         }
      } else if (intent.getAction().equals(LAST_UPDATE_ALARM_ACTION)) {
         CardManager.getInstance();
         CardManager.reportUpdateFailure(true, 0, context);
      }
   }
}
