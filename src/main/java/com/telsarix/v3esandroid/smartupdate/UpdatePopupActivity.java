/*
 * Shows one of three update prompts, picked by the "updatepop" extra, and returns the user's
 * choice to the caller through setResult. A missing extra shows the update prompt; an unrecognised
 * type sets no layout. Each known type writes an engine-update entry through LogWriter when it is
 * shown. The error type also shows the "updatepopcode" extra, which defaults to -1, in its
 * message.
 */
package com.telsarix.v3esandroid.smartupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.antivirus.scanlog.LogWriter;

public class UpdatePopupActivity extends AppCompatActivity implements View.OnClickListener {
   public static final String EXTRA_POPUP_TYPE = "updatepop";
   public static final String EXTRA_POPUP_CODE = "updatepopcode";

   public static final int POPUP_TYPE_UPDATE = 1;
   public static final int POPUP_TYPE_NOTICE = 2;
   public static final int POPUP_TYPE_ERROR = 3;

   public static final int RESULT_UPDATE_NOW = 1000;
   public static final int RESULT_LATER = 1002;
   public static final int RESULT_CANCEL = 1003;

   @Override
   public void finish() {
      super.finish();
      overridePendingTransition(-1, AppResources.AnimIds.exitAnim);
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == AppResources.ViewIds.updateNowButton) {
         setResult(RESULT_UPDATE_NOW);
         finish();

      } else if (v.getId() == AppResources.ViewIds.laterButton) {
         setResult(RESULT_LATER);
         finish();

      } else if (v.getId() == AppResources.ViewIds.cancelButton) {
         setResult(RESULT_CANCEL);
         finish();

      } else if (v.getId() == AppResources.ViewIds.closeButton) {
         // The close button on the error layout returns the same result as "update now".
         setResult(RESULT_UPDATE_NOW);
         finish();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent intent = getIntent();
      int popupType = intent.getIntExtra(EXTRA_POPUP_TYPE, POPUP_TYPE_UPDATE);
      int popupCode = intent.getIntExtra(EXTRA_POPUP_CODE, -1);

      overridePendingTransition(AppResources.AnimIds.enterAnim, 0);

      switch (popupType) {
         case POPUP_TYPE_UPDATE:
            setContentView(AppResources.LayoutIds.layoutUpdatePrompt);
            RelativeLayout updateBtn = findViewById(AppResources.ViewIds.updateNowButton);
            // Buttons missing from a layout are skipped, not treated as an error.
            if (updateBtn != null)
               updateBtn.setOnClickListener(this);
            RelativeLayout laterBtn = findViewById(AppResources.ViewIds.laterButton);
            if (laterBtn != null)
               laterBtn.setOnClickListener(this);
            LogWriter.saveEngineUpdate(-3, 5, "", -19);
            break;

         case POPUP_TYPE_NOTICE:
            setContentView(AppResources.LayoutIds.layoutErrorPrompt);
            RelativeLayout noticeBtn = findViewById(AppResources.ViewIds.updateNowButton);
            if (noticeBtn != null)
               noticeBtn.setOnClickListener(this);
            RelativeLayout cancelBtn = findViewById(AppResources.ViewIds.cancelButton);
            if (cancelBtn != null)
               cancelBtn.setOnClickListener(this);
            LogWriter.saveEngineUpdate(-2, 5, "", -1001);
            break;

         case POPUP_TYPE_ERROR:
            setContentView(AppResources.LayoutIds.layoutMessage);
            TextView msgText = findViewById(AppResources.ViewIds.messageText);
            if (msgText != null) {
               // The code is passed as a string into the error-code format text.
               msgText.setText(String.format(getResources().getString(AppResources.StringIds.messageErrorCode), String.valueOf(popupCode)));
            }
            findViewById(AppResources.ViewIds.closeButton).setOnClickListener(this);
            LogWriter.saveEngineUpdate(-2, 5, "", popupCode);
            break;
      }
   }
}
