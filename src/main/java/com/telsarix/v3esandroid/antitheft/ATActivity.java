/*
 * Shows the checklist of permissions and system settings that anti-theft relies on, one row each,
 * where a SettingItemView shows either a done state or a required, tappable state. onCreate binds
 * texts and hides rows that do not apply; onResume re-runs every check through AntiTheftHelper.
 * Tapping a required row requests the permission or opens the matching system screen. The location
 * settings check answers asynchronously in onResult, and awaitingLocationResult decides whether a
 * fix-it dialog is shown. The static isActive flag and handler let other code see that the screen
 * is open and close it via requestFinish.
 */
package com.telsarix.v3esandroid.antitheft;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.AppResources.AnimIds;
import com.telsarix.v3esandroid.AppResources.DrawableIds;
import com.telsarix.v3esandroid.AppResources.LayoutIds;
import com.telsarix.v3esandroid.AppResources.StringIds;
import com.telsarix.v3esandroid.AppResources.ViewIds;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.common.dialog.CustomDialog;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.odm.OdmProvider;
import com.telsarix.v3esandroid.systemguide.SystemGuideToastActivity;
import com.telsarix.v3esandroid.systemguide.SystemGuideToggleActivity;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationSettingsResult;

import java.lang.ref.WeakReference;

public class ATActivity extends AppCompatActivity implements ResultCallback<LocationSettingsResult> {
    /**
     * The what code that WeakHandler forwards to handleMessage to close the screen.
     */
    private static final int MSG_FINISH = 100;
    /**
     * True between onCreate and onDestroy of the latest instance.
     */
    public static boolean isActive = false;
    public static boolean hasPendingCheck = false;
    private ATActivity.SettingItemView fineLocationItem;
    private ATActivity.SettingItemView locationSettingsItem;
    private ATActivity.SettingItemView microphoneItem;
    private ATActivity.SettingItemView systemGuideToastItem;
    private ATActivity.SettingItemView authItem;
    private ATActivity.SettingItemView phoneStateItem;
    /**
     * True only while a check started by the user may show a resolution dialog; onResult clears it
     * once the dialog is launched.
     */
    private boolean awaitingLocationResult = false;
    /**
     * Client returned by the latest location settings check; finish disconnects it.
     */
    private GoogleApiClient pendingLocationResult;
    /**
     * Static so requestFinish can reach the current screen without holding a reference to it; the
     * handler keeps the activity only weakly, and onDestroy clears it.
     */
    private static ATActivity.WeakHandler handler;

    public ATActivity() {
    }

    /**
     * User-driven check: the flag is set before the call so that a result needing resolution opens
     * the system dialog.
     */
    private void requestLocationSettings() {
        this.awaitingLocationResult = true;
        this.pendingLocationResult = AntiTheftHelper.requestLocationSettings(this, this);
    }

    public static void requestFinish() {
        // The handler routes it to handleMessage, which calls finish.
        handler.sendEmptyMessage(MSG_FINISH);
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Each row is marked done when its condition holds and required otherwise; for example, with
     * microphone permission granted the microphone row shows the done icon and stops taking taps.
     */
    private void refreshPermissionItems() {
        if (this.fineLocationItem != null) {
            if (AntiTheftHelper.hasLocationPermission(this)) {
                this.fineLocationItem.disable();
            } else {
                this.fineLocationItem.enable();
            }
        }

        // Starts a silent check: the flag is cleared right after the call, so a result arriving
        // later only updates the location settings row and shows no dialog.
        this.pendingLocationResult = AntiTheftHelper.requestLocationSettings(this, this);
        this.awaitingLocationResult = false;
        if (this.microphoneItem != null) {
            if (AntiTheftHelper.hasRecordAudioPermission(this)) {
                this.microphoneItem.disable();
            } else {
                this.microphoneItem.enable();
            }
        }

        if (this.systemGuideToastItem != null) {
            // The system guide row tracks whether device admin is active.
            if (AntiTheftHelper.isAdminActive(this)) {
                this.systemGuideToastItem.disable();
            } else {
                this.systemGuideToastItem.enable();
            }
        }

        if (this.authItem != null) {
            // The auth row tracks notification policy access.
            if (AntiTheftHelper.isNotificationPolicyGranted(this)) {
                this.authItem.disable();
            } else {
                this.authItem.enable();
            }
        }

        if (this.phoneStateItem != null) {
            if (AntiTheftHelper.hasPhoneStatePermission(this)) {
                this.phoneStateItem.disable();
            } else {
                this.phoneStateItem.enable();
            }
        }

    }

    private void setupToolbar() {
        // Uses the layout's toolbar as the action bar with an up arrow, which
        // onOptionsItemSelected handles.
        Toolbar toolbar = (Toolbar)this.findViewById(AppResources.ViewIds.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(AppResources.StringIds.at_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private void openAppSettings() {
        // Opens this app's details page in system settings, where denied permissions can be
        // granted by hand.
        Uri uri = Uri.parse("package:" + this.getPackageName());
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
        this.startActivity(intent);
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult result) {
        Status status = result.getStatus();
        if (this.locationSettingsItem == null) {
            return;
        }
        // These are Google Play services status codes: 0 is success and 8502 means the settings
        // cannot be changed, so both show the row as done; any other code leaves the row as it
        // was.
        switch(status.getStatusCode()) {
            case 0:
            case 8502:
                this.locationSettingsItem.disable();
                break;
            // Code 6 means the settings can be fixed through a system dialog.
            case 6:
                // Resolution required: ask the user to change the location settings if a check was requested
                if (status.hasResolution()) {
                    this.locationSettingsItem.enable();
                    if (this.awaitingLocationResult) {
                        try {
                            // The dialog's outcome returns to onActivityResult with request code
                            // 1014; a failure to send it is ignored and the row stays required.
                            status.startResolutionForResult(this, 1014);
                        } catch (IntentSender.SendIntentException e) {
                        }

                        // Cleared even when sending failed, so later results do not reopen the
                        // dialog on their own.
                        this.awaitingLocationResult = false;
                    }
                } else {
                    // Without a resolution the user cannot fix it from here, so the row is not
                    // offered as a tap target.
                    this.locationSettingsItem.disable();
                }
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Disconnects the client from the latest location check once the screen closes.
        if (this.pendingLocationResult != null) {
            this.pendingLocationResult.disconnect();
        }

        // Replaces the default closing animation with the app's finish animations.
        this.overridePendingTransition(AnimIds.finish_enter, AnimIds.finish_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_at);
        // The flag and the handler are set before the rows are built, so requestFinish can reach
        // this screen as soon as onCreate has run.
        isActive = true;
        handler = new ATActivity.WeakHandler(this);
        this.setupToolbar();
        AntiTheftHelper.checkVoipRegistration(this);
        this.fineLocationItem = new ATActivity.SettingItemView(this.findViewById(ViewIds.row_fine_location));
        this.locationSettingsItem = new ATActivity.SettingItemView(this.findViewById(ViewIds.row_location_settings));
        this.microphoneItem = new ATActivity.SettingItemView(this.findViewById(ViewIds.row_microphone));
        this.systemGuideToastItem = new ATActivity.SettingItemView(this.findViewById(ViewIds.row_system_guide_toast));
        this.authItem = new ATActivity.SettingItemView(this.findViewById(ViewIds.row_auth));
        this.phoneStateItem = new ATActivity.SettingItemView(this.findViewById(ViewIds.row_phone_state));
        // On API level 34 and above the system guide row uses its own description text.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 34) {
            this.systemGuideToastItem.bind(DrawableIds.ic_system_guide, StringIds.setting_system_guide_title, StringIds.setting_system_guide_desc_v34);
        } else {
            this.systemGuideToastItem.bind(DrawableIds.ic_system_guide, StringIds.setting_system_guide_title, StringIds.setting_system_guide_desc);
        }

        this.phoneStateItem.bind(DrawableIds.ic_phone_state, StringIds.setting_phone_state_title, StringIds.setting_phone_state_desc);
        // On ODM devices the location and microphone rows are hidden (8 is View.GONE) and not
        // bound, though refreshPermissionItems still updates their states.
        if (OdmProvider.Companion.isOdmDevice()) {
            this.fineLocationItem.setRowVisibility(8);
            this.locationSettingsItem.setRowVisibility(8);
            this.microphoneItem.setRowVisibility(8);
        } else {
            this.fineLocationItem.bind(DrawableIds.ic_location_permission, StringIds.setting_location_permission_title, StringIds.setting_location_desc);
            this.locationSettingsItem.bind(DrawableIds.ic_location_settings, StringIds.setting_location_settings_title, StringIds.setting_location_desc);
            this.microphoneItem.bind(DrawableIds.ic_microphone, StringIds.setting_microphone_title, StringIds.setting_microphone_desc);
        }

        if (sdkInt >= 29) {
            // Runs after the branch above and overrides the fine location description on API 29
            // and above, even when that row is hidden.
            this.fineLocationItem.bind(DrawableIds.ic_location_permission, StringIds.setting_location_permission_title, StringIds.setting_location_desc_v29);
        }

        // When the app is the MDM profile owner the auth row is hidden instead of bound.
        if (DeviceInfo.isMdmProfileOwner(this)) {
            this.authItem.setRowVisibility(8);
        } else {
            this.authItem.bind(DrawableIds.ic_auth, StringIds.setting_auth_title, StringIds.setting_auth_desc);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static handler drops the last path from requestFinish to this instance.
        isActive = false;
        if (handler != null) {
            handler = null;
        }

    }

    /**
     * Called through WeakHandler; only MSG_FINISH is acted on, and the return value is not used
     * there.
     */
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_FINISH) {
            this.finish();
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug("requestCode = " + requestCode);
        AppLogger.debug("resultCode = " + resultCode);
        // When the user accepts the location change, the check runs again with the prompt flag
        // set.
        if (requestCode == 1014 && resultCode == RESULT_OK) {
            this.requestLocationSettings();
        }

    }

    // Asks for the permission again while a rationale may be shown; otherwise sends the user to the app settings
    public void onClick(View view) {
        // Each row id maps to one action; taps on other views do nothing.
        if (view.getId() == ViewIds.row_fine_location) {
            // Asks the system again only when rationales may be shown for both fine and coarse
            // location; if either returns false, the app settings page opens instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION") && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 1001);
            } else {
                this.openAppSettings();
                // Here and in the branches below the toast explains what to enable.
                Toast.makeText(this, StringIds.toast_location_permission, Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == ViewIds.row_location_settings) {
            this.requestLocationSettings();
        } else if (view.getId() == ViewIds.row_microphone) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 1002);
            } else {
                this.openAppSettings();
                Toast.makeText(this, StringIds.toast_microphone_permission, Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == ViewIds.row_phone_state) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 1003);
            } else {
                this.openAppSettings();
                Toast.makeText(this, StringIds.toast_phone_permission, Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == ViewIds.row_system_guide_toast) {
            // Opens the device admin activation screen and then the guide toast over it; any
            // failure, such as no matching activity, is dropped so the tap does nothing.
            Intent intent = AntiTheftHelper.createDeviceAdminIntent(this);

            try {
                this.startActivity(intent);
                SystemGuideToastActivity.Companion.start(this);
            } catch (Exception e) {
            }
        } else if (view.getId() == ViewIds.row_auth) {
            // Goes through the startActivity override below, so a missing notification policy
            // screen shows a dialog; the toggle guide starts either way.
            this.startActivity(AntiTheftHelper.createNotificationPolicyIntent(this));
            SystemGuideToggleActivity.Launcher.start(this);
        }

    }

    /**
     * Every startActivity call from this screen passes through here, so a missing target activity
     * does not crash it; only the notification policy action gets a dialog, and other misses are
     * silent.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The one-button dialog closes itself through dismissDialog.
            if ("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS".equals(intent.getAction())) {
                (new CustomDialog(this, CustomDialog.ButtonType.eOneButton, false, true)).setIcon(DrawableIds.ic_dialog).setTitleText(this.getString(StringIds.dialog_notification_policy_title)).setDescription(this.getString(StringIds.dialog_notification_policy_message)).setButton(-2, this.getString(StringIds.dialog_button), (dialog, which) -> dismissDialog(dialog, which)).displayDialog();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks every row on each return, for example after the user grants a permission in
        // app settings.
        this.refreshPermissionItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back; the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the activity through a WeakReference so a pending message does not keep a destroyed
     * screen in memory; if the activity was collected, the message is dropped.
     */
    static class WeakHandler extends Handler {
        private final WeakReference<ATActivity> activityRef;

        WeakHandler(ATActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ATActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }

        }
    }

    /**
     * Wraps one row layout; the five child views are looked up once here and used by every later
     * call.
     */
    private class SettingItemView {
        private View rowView;
        private ImageView iconView;
        private TextView titleView;
        private TextView summaryView;
        private ImageView statusIcon;
        private ImageView checkIcon;

        SettingItemView(View view) {
            this.rowView = view;
            this.iconView = view.findViewById(ViewIds.iv_icon);
            this.titleView = view.findViewById(ViewIds.tv_title);
            this.summaryView = view.findViewById(ViewIds.tv_summary);
            this.statusIcon = view.findViewById(ViewIds.iv_status);
            this.checkIcon = view.findViewById(ViewIds.iv_check);
        }

        /**
         * Marks the requirement as not met: required icon, visible check mark and a row that
         * accepts taps.
         */
        void enable() {
            this.statusIcon.setImageResource(DrawableIds.ic_status_required);
            this.checkIcon.setVisibility(View.VISIBLE);
            this.rowView.setClickable(true);
            this.rowView.setFocusable(true);
        }

        /**
         * Marks the requirement as met and stops the row from taking taps, so its click action
         * cannot run again.
         */
        void disable() {
            this.statusIcon.setImageResource(DrawableIds.ic_status_done);
            // The check icon keeps its space so the row layout does not shift.
            this.checkIcon.setVisibility(View.INVISIBLE);
            this.rowView.setClickable(false);
            this.rowView.setFocusable(false);
        }

        /**
         * Sets icon, title and summary from resource ids; it may be called again to replace them,
         * as onCreate does for fine location.
         */
        void bind(int iconRes, int titleRes, int summaryRes) {
            this.iconView.setImageResource(iconRes);
            this.titleView.setText(titleRes);
            this.summaryView.setText(summaryRes);
        }

        void setRowVisibility(int visibility) {
            this.rowView.setVisibility(visibility);
        }
    }
}
