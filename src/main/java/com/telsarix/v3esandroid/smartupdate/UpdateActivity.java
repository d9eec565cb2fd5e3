/*
 * Shows the progress of a manual update and lets the user cancel it. onCreate builds a Handler on
 * the main thread and shows the progress layout, then a delayed MSG_INIT registers the activity as
 * a SmartUpdateManager listener and starts the update. Listener callbacks never touch views
 * directly; they post messages, and handleUpdateMessage does all UI work on the main thread. The
 * state field records which layout is showing (progress, engine error or retry message), and the
 * back key acts on it. A finish result swaps in an error or message layout, or closes the screen
 * for code -7.
 */
package com.telsarix.v3esandroid.smartupdate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.enginesdk.AntiVirusEngine;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3esandroid.AppResources;

import java.lang.ref.WeakReference;

public class UpdateActivity extends AppCompatActivity implements SmartUpdateManager.UpdateListener, View.OnClickListener {
   private static final int MSG_PROGRESS = 1000;
   private static final int MSG_FINISH = 1001;
   private static final int MSG_INIT = 1002;
   private static final int MSG_RESULT = 1003;
   private static final int MSG_ENABLE_BUTTON = 1004;
   private static final int STATE_PROGRESS = 0;
   private static final int STATE_ENGINE_ERROR = 1;
   private static final int STATE_RETRY = 2;

   /**
    * Set in onCreate before MSG_INIT can run, because handleUpdateMessage and the cancel paths use
    * it without a null check.
    */
   private SmartUpdateManager updateManager = null;
   private int state = 0;
   private UpdateHandler handler = null;

   @Override
   public void finish() {
      super.finish();
      // Applies the exit animation on every close path, including MSG_FINISH and the close
      // buttons.
      overridePendingTransition(-1, AppResources.AnimIds.exitAnim);
   }

   @Override
   public void onProgress(int percent, int resultType) {
      // Callbacks whose resultType lacks bit value 1 are ignored; the percent travels in arg1.
      if ((resultType & 1) != 0)
         handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, percent, 0));
   }

   @Override
   public void onStart(int resultType) {
      if ((resultType & 1) != 0)
         handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, 5, 0));
   }

   // ==========================================================================
   // MEMBER - STATIC CLASSES
   // ==========================================================================
   static class UpdateHandler extends Handler {
      /**
       * A weak reference keeps pending delayed messages from holding a destroyed activity; once it
       * is collected, messages are dropped.
       */
      private final WeakReference<UpdateActivity> activityRef;

      UpdateHandler(UpdateActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public void handleMessage(Message msg) {
         UpdateActivity activity = activityRef.get();
         if (activity != null) {
            UpdateActivity.dispatchMessage(activity, msg);
         }
      }
   }

   static void dispatchMessage(UpdateActivity activity, Message msg) {
      activity.handleUpdateMessage(msg);
   }

   private void showResultToast(int resultCode) {
      // Codes other than 0, -1, -3 and -1051 show no toast; a duration of 0 is Toast.LENGTH_SHORT.
      switch (resultCode) {
         case 0:
            Toast.makeText(this, getString(AppResources.StringIds.toastSuccess), 0).show();
            break;
         case -1:
            Toast.makeText(this, getString(AppResources.StringIds.toastErrorMinus1), 0).show();
            break;
         case -3:
            Toast.makeText(this, getString(AppResources.StringIds.toastErrorMinus3), 0).show();
            break;
         case -1051:
            Toast.makeText(this, getString(AppResources.StringIds.toastError1051), 0).show();
            break;
      }
   }

   private void handleUpdateMessage(Message msg) {
      switch (msg.what) {
         case MSG_INIT:
            updateManager.addListener(this);
            updateManager.startUpdate(1, true);
            // If the manager is not running right after startUpdate, the screen closes; otherwise
            // the cancel button, disabled in showProgressView, is enabled.
            if (!updateManager.isRunning()) {
               finish();
            } else {
               Button btn = findViewById(AppResources.ViewIds.actionButton);
               btn.setEnabled(true);
            }
            break;

         case MSG_PROGRESS:
            try {
               ProgressBar bar = findViewById(AppResources.ViewIds.progressBar);
               // Progress only moves forward: with the bar at 40, a late 30 is ignored, as is the
               // 5 from onStart once past it.
               if (bar.getProgress() < msg.arg1) {
                  bar.setProgress(msg.arg1);
                  TextView text = findViewById(AppResources.ViewIds.progressText);
                  text.setText(String.format("%d%%", msg.arg1));
               }
            } catch (Exception e) {
            }
            break;

         case MSG_FINISH:
            finish();
            break;

         case MSG_RESULT:
            switch (msg.arg1) {
               case 1:
               case -6:
                  setContentView(AppResources.LayoutIds.layoutEngineError);
                  state = STATE_ENGINE_ERROR;
                  findViewById(AppResources.ViewIds.closeButton).setOnClickListener(this);
                  
                  String version = "Not Loaded";
                  // Stays "Not Loaded" if the engine lookup or cast throws.
                  try {
                     version = ((AntiVirusEngine) SDKManager.getInstance().getEngine(1)).getSignatureVersion();
                  } catch (Exception e) {
                  }
                  TextView text = findViewById(AppResources.ViewIds.engineVersionText);
                  if (text != null) {
                     text.setText(String.format(getResources().getString(AppResources.StringIds.engineVersionFormat), version));
                  }
                  // Code -6 uses the engine-error layout but swaps its title for the hint text.
                  if (msg.arg1 == -6) {
                     TextView errorTitle = findViewById(AppResources.ViewIds.errorText);
                     if (errorTitle != null)
                        errorTitle.setText(getResources().getText(AppResources.StringIds.engineHintText));
                  }
                  break;
               case -7:
                  // Code -7 keeps the current layout and closes after 200 ms.
                  handler.sendEmptyMessageDelayed(MSG_FINISH, 200L);
                  break;
               default:
                  setContentView(AppResources.LayoutIds.layoutMessage);
                  state = STATE_RETRY;
                  TextView msgText = findViewById(AppResources.ViewIds.messageText);
                  if (msgText != null) {
                     msgText.setText(String.format(getResources().getString(AppResources.StringIds.messageErrorCode), String.valueOf(msg.arg1)));
                  }
                  findViewById(AppResources.ViewIds.closeButton).setOnClickListener(this);
                  break;
            }
            break;

         case MSG_ENABLE_BUTTON:
            Button failBtn = findViewById(AppResources.ViewIds.actionButton);
            // Re-enables cancel after a failed attempt so the user can try again.
            if (failBtn != null)
               failBtn.setEnabled(true);
            break;
      }
   }

   private void showProgressView() {
      overridePendingTransition(AppResources.AnimIds.enterAnim, 0);
      setContentView(AppResources.LayoutIds.layoutProgress);
      state = STATE_PROGRESS;
      TextView progressText = findViewById(AppResources.ViewIds.progressText);
      progressText.setText("0%");
      findViewById(AppResources.ViewIds.actionButton).setOnClickListener(this);
      Button btn = findViewById(AppResources.ViewIds.actionButton);
      // The button stays disabled until MSG_INIT confirms the update is running, one second later.
      btn.setEnabled(false);
      handler.sendEmptyMessageDelayed(MSG_INIT, 1000L);
   }

   @Override
   public void onBackPressed() {
      if (state == STATE_PROGRESS) {
         Button cancelBtn = findViewById(AppResources.ViewIds.actionButton);
         // A disabled button means the update is not running yet or a cancel is in progress, so
         // back does nothing then; unlike onClick, a successful cancel here posts no MSG_FINISH.
         if (cancelBtn.isEnabled()) {
            cancelBtn.setEnabled(false);
            int cancelResult = updateManager.cancelUpdate();
            if (cancelResult != 0)
               handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTON, 200L);
            showResultToast(cancelResult);
         }
      } else {
         super.onBackPressed();
      }
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == AppResources.ViewIds.actionButton) {
         // Disabling first blocks a second cancel until MSG_ENABLE_BUTTON comes after a failure.
         if (v.isEnabled()) {
            v.setEnabled(false);
            int cancelResult = updateManager.cancelUpdate();
            if (cancelResult == 0)
               handler.sendEmptyMessage(MSG_FINISH);
            else
               handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTON, 200L);
            showResultToast(cancelResult);
         }
      } else if (v.getId() == AppResources.ViewIds.closeButton) {
         handler.sendEmptyMessage(MSG_FINISH);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The handler must exist before showProgressView, which posts MSG_INIT through it.
      handler = new UpdateHandler(this);
      updateManager = SmartUpdateManager.getInstance(this);
      showProgressView();
      setFinishOnTouchOutside(false);
   }

   @Override
   protected void onDestroy() {
      // A null token removes all pending messages, so a delayed MSG_INIT cannot start an update
      // after the activity is destroyed.
      handler.removeCallbacksAndMessages(null);
      SmartUpdateManager.getInstance(this).removeListener(this);
      super.onDestroy();
   }

   @Override
   public void onFinish(int code, int resultType) {
      // Same bit filter as onProgress; the finish code goes in arg1 for MSG_RESULT.
      if ((resultType & 1) != 0) {
         SmartUpdateManager.getInstance(this).setState(1);
         handler.sendMessage(handler.obtainMessage(MSG_RESULT, code, 0));
      }
   }
}
