/*
 * Shows a fixed delete-error message as a dialog-styled activity with its own enter and exit
 * animations. Taps outside the window do not close it, and the OK button finishes the activity
 * through the overridden finish so the exit animation plays.
 */
package com.telsarix.v3esandroid.main.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.AppResources;

public class FileDeleteErrDialog extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();
        // This must run after super.finish() so that the exit animation applies to this closing
        // transition.
        this.overridePendingTransition(-1, AppResources.AnimIds.dialog_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(AppResources.AnimIds.dialog_enter, 0);
        setContentView(AppResources.LayoutIds.file_delete_err_dialog);
        // Without this, a tap outside the window would close the dialog without going through the
        // OK button.
        this.setFinishOnTouchOutside(false);
        Button button = (Button) findViewById(AppResources.ViewIds.btn_ok);
        // A layout without btn_ok simply gets no click handler instead of crashing.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }

    }

}
