/*
 * Asks the user to grant device administrator rights to ATAdminReceiver. The activate button shows
 * a notice and, through a Handler message delayed 500 ms, opens the system ACTION_ADD_DEVICE_ADMIN
 * screen. When that screen returns RESULT_OK, the button is disabled and a second delayed message
 * closes this screen. The Handler holds the activity only weakly, and onDestroy drops queued
 * messages so neither step runs after the screen is gone.
 */
package com.telsarix.v3esandroid.setting;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3esandroid.AppResources.AnimIds;
import com.telsarix.v3esandroid.AppResources.LayoutIds;
import com.telsarix.v3esandroid.AppResources.StringIds;
import com.telsarix.v3esandroid.AppResources.ViewIds;
import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

public class AdminSettingActivity extends AppCompatActivity implements View.OnClickListener
{
    private Button adminButton;
    /**
     * Request code for startActivityForResult. It shares the value 1001 with closeWhat, but
     * onActivityResult and processMessage compare them separately, so they do not collide.
     */
    private final int adminRequestCode = 1001;
    private final int closeWhat = 1001;
    private final int openAdminWhat = 1002;

    /**
     * Static and holding a WeakReference, so queued messages do not keep a destroyed activity
     * reachable. A message that arrives after the activity is collected is ignored.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<AdminSettingActivity> activityRef;

        ActivityHandler(AdminSettingActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            AdminSettingActivity activity = activityRef.get();
            if (activity != null)
            {
                activity.processMessage(message);
            }
        }
    }
    private final ActivityHandler handler = new ActivityHandler(this);

    /**
     * Message what values other than closeWhat and openAdminWhat are ignored.
     */
    private void processMessage(Message msg) {
        switch(msg.what) {
            case closeWhat:
                onBackPressed();
                break;
            case openAdminWhat:
                requestDeviceAdmin();
                break;
        }
    }

    /**
     * If no activity handles the admin request, the exception is recorded to Crashlytics and this
     * screen stays open.
     */
    private void requestDeviceAdmin() {
        ComponentName componentName = new ComponentName(this, ATAdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);

        try {
            startActivityForResult(intent, adminRequestCode);
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void initView()
    {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        Button killButton;
        killButton = (Button)findViewById(ViewIds.admin_close_button);
        // The null checks skip any button the layout lacks, leaving it without a listener.
        if(killButton != null)
            killButton.setOnClickListener(this);
        adminButton = (Button)findViewById(ViewIds.admin_activate_button);
        if(adminButton != null)
            adminButton.setOnClickListener(this);
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted grant reacts; a cancelled request leaves the button enabled so the user
        // can try again. The 500 ms delay lets the toast appear before the screen closes.
        if(requestCode == adminRequestCode && resultCode == RESULT_OK)
        {
            Toast.makeText(this, StringIds.device_admin_activated, Toast.LENGTH_LONG).show();
            adminButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(closeWhat, 500);
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == ViewIds.admin_close_button)
        {
            onBackPressed();
        }
        else if(v.getId() == ViewIds.admin_activate_button)
        {
            Toast.makeText(this, StringIds.device_admin_request_notice, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(openAdminWhat, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The opening transition is set here, paired with the closing one in finish.
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
        setContentView(LayoutIds.activity_admin_setting);
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes pending close or open-admin messages so they cannot fire after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
