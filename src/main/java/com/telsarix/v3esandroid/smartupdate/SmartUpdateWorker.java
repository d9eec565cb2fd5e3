/*
 * Runs one background update job picked by the "worker_type" input value: a smart update, a
 * reserved update or an update-time check. startWork first creates a SettableFuture and a
 * listener, then dispatches on the type. A branch either completes the future at once with failure
 * or success, or leaves it pending until the listener's onFinish reports success and unregisters
 * itself. An unknown or missing type, read as 0, completes with failure.
 */
package com.telsarix.v3esandroid.smartupdate;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.setting.SettingWorker;
import com.google.common.util.concurrent.ListenableFuture;

public class SmartUpdateWorker extends ListenableWorker {
   public static final String WORKER_TYPE_KEY = "worker_type";
   public static final String RESERVE_UPDATE_NAME = "reserve_update";
   public static final int TYPE_SMART_UPDATE = 2;
   public static final int TYPE_CHECK_UPDATE = 4;
   public static final int TYPE_RESERVE_UPDATE = 6;
   private SmartUpdateManager.UpdateListener updateListener;
   /**
    * Whichever path ends the job completes this future; a later set on a future that is already
    * done has no effect.
    */
   private SettableFuture<ListenableWorker.Result> resultCompleter;
   /**
    * Read once in the constructor; a missing key gives 0, which startWork treats as failure.
    */
   private int workerType;

   public SmartUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
      super(context, params);
      workerType = params.getInputData().getInt(WORKER_TYPE_KEY, 0);
   }

   private void startReserveUpdate() {
      AppLogger.log("startReserveUpdate start in worker");
      Context context = this.getApplicationContext();

      if (!AuthState.isAuthSuccessful(context)) {
         resultCompleter.set(ListenableWorker.Result.failure());
         return;
      }
      StaticService.refreshNotification(context);
      // The listener is registered before startUpdate so that callbacks made during that call
      // reach this worker.
      SmartUpdateManager.getInstance(context).addListener(updateListener);
      AppLogger.log("startReserveUpdate called in worker");

      int result = SmartUpdateManager.getInstance(context).startUpdate(64, false);
      // A non-zero result means the update did not start; its onFinish, called from inside
      // startUpdate, has already removed the listener and completed the work.
      if (result != 0) {
         AppLogger.log("startReserveUpdate end in worker with error : " + result);

         // The next reserved update is scheduled whether or not this one started.
         new SettingWorker().scheduleReserveUpdate(context, false);
         
         SmartUpdateManager.getInstance(getApplicationContext()).removeListener(updateListener);
         resultCompleter.set(ListenableWorker.Result.failure());
      } else {
         new SettingWorker().scheduleReserveUpdate(context, false);
      }
   }

   private void startSmartUpdate() {
      AppLogger.log("startSmartUpdate start in worker");
      Context context = this.getApplicationContext();
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

      if (!AuthState.isAuthSuccessful(context)) {
         resultCompleter.set(ListenableWorker.Result.failure());
         return;
      }
      // Besides the due check, isSmartUpdateDue also records the attempt time in settings.
      if (!SmartUpdateReceiver.isSmartUpdateDue(context)) {
         resultCompleter.set(ListenableWorker.Result.failure());
         return;
      }
      // Runs only while the screen is not interactive; a missing PowerManager lets the update go
      // ahead.
      if (pm != null && pm.isInteractive()) {
         resultCompleter.set(ListenableWorker.Result.failure());
         return;
      }
      StaticService.refreshNotification(context);
      SmartUpdateManager.getInstance(context).addListener(updateListener);
      AppLogger.log("startSmartUpdate called in worker");
      int result = SmartUpdateManager.getInstance(context).startUpdate(2, false);
      // When the result is 0, the future stays pending until the listener's onFinish completes it.
      if (result != 0) {
         AppLogger.log("startSmartUpdate end in worker with error : " + result);
         SmartUpdateManager.getInstance(getApplicationContext()).removeListener(updateListener);
         resultCompleter.set(ListenableWorker.Result.failure());
      }
   }
   
   private void checkUpdateTime() {
      AppLogger.log("checkUpdateTime start");
      // Completes synchronously and always reports success.
      CardManager.reportUpdateFailure(false, 0, getApplicationContext());
      AppLogger.log("checkUpdateTime end");
      resultCompleter.set(ListenableWorker.Result.success());
   }

   @Override
   @NonNull
   public ListenableFuture<ListenableWorker.Result> startWork() {
      resultCompleter = SettableFuture.create();
      updateListener = new SmartUpdateManager.UpdateListener() {
         @Override
         public void onStart(int resultType) {
            AppLogger.log("OnUpdateStart in worker in msdk");
         }

         @Override
         public void onFinish(int code, int resultType) {
            // The finish code is ignored: any finished update ends the work as success.
            AppLogger.log("OnUpdateFinish in worker in msdk");
            SmartUpdateManager.getInstance(SmartUpdateWorker.this.getApplicationContext()).removeListener(updateListener);
            SmartUpdateWorker.this.resultCompleter.set(ListenableWorker.Result.success());
         }

         @Override
         public void onProgress(int percent, int resultType) {
         }
      };

      switch (workerType) {
         case TYPE_CHECK_UPDATE:
            checkUpdateTime();
            break;
         case TYPE_SMART_UPDATE:
            startSmartUpdate();
            break;
         case TYPE_RESERVE_UPDATE:
            startReserveUpdate();
            break;
         default:
            resultCompleter.set(ListenableWorker.Result.failure());
            return resultCompleter;
      }

      // Each branch has completed resultCompleter, or its update listener completes it in onFinish.
      return resultCompleter;
   }
}
