/*
 * Offers the user a choice between setting a screen lock and cancelling; both buttons close the
 * screen.
 */
package com.telsarix.v3esandroid.antitheft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.AppResources.LayoutIds;
import com.telsarix.v3esandroid.AppResources.ViewIds;

public class ATSystemSettingActivity extends AppCompatActivity implements View.OnClickListener {
    public ATSystemSettingActivity() {
    }

    /**
     * Tries the set new password screen first and, if starting it throws, falls back to the
     * general security settings; the screen finishes in either case.
     */
    private void openSecuritySettings() {
        try {
            this.startActivity(new Intent("android.app.action.SET_NEW_PASSWORD"));
        } catch (Exception e) {
            this.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
        }

        this.finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.btn_set_password) {
            this.openSecuritySettings();
        } else if (view.getId() == ViewIds.btn_cancel) {
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_at_system_setting);
        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        Button setPasswordButton = (Button)this.findViewById(ViewIds.btn_set_password);
        Button cancelButton = (Button)this.findViewById(ViewIds.btn_cancel);
        setPasswordButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
