/*
 * Hosts the settings screen. onCreate sets the layout and toolbar, paints the window background
 * and places a new SettingFragment in the container. onActivityResult logs each result; for
 * request 7000, when PermissionChecker reports accessibility enabled, it opens the web filter
 * settings with the open transition. finish adds the close transition.
 */
package com.telsarix.v3esandroid.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.AppResources.ViewIds;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.main.ScreenNavigator;
import com.telsarix.v3esandroid.permission.PermissionChecker;

public class SettingActivity extends AppCompatActivity
{
    private SettingFragment settingFragment = null;

    private void initToolbar() {
        final Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        this.setSupportActionBar(toolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppResources.StringIds.setting_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void finish() {
        super.finish();
        this.overridePendingTransition(AppResources.AnimIds.close_enter, AppResources.AnimIds.close_exit);
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppLogger.logMessage("requestCode = " + requestCode);
        AppLogger.logMessage("resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 13 and 14 fall through with no action beyond the logging and the super call.
        if (requestCode != 13) {
            if (requestCode != 14) {
                if (requestCode == 7000 && PermissionChecker.isAccessibilityEnabled(this)) {
                    ScreenNavigator.openWebFilterSettings(this, 1);
                    SettingActivity.this
                            .overridePendingTransition(AppResources.AnimIds.open_enter, AppResources.AnimIds.open_exit);
                }
            }
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.LayoutIds.activity_setting);
        this.initToolbar();
        this.getWindow().setBackgroundDrawableResource(AppResources.ColorIds.setting_background);
        this.settingFragment = new SettingFragment();
        // Each onCreate, including after recreation, replaces whatever fragment the container
        // holds with a new SettingFragment.
        this.getSupportFragmentManager().beginTransaction().replace(ViewIds.setting_container, settingFragment).commit();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // This menu id finishes the screen, and the event still goes on to the superclass.
        if (item.getItemId() == 16908332) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
