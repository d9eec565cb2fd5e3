package com.telsarix.v3esandroid.antitheft.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.antitheft.AlarmMessage;
import com.telsarix.v3esandroid.antitheft.AntiTheftHelper;
import com.telsarix.v3esandroid.databinding.AtLockBinding;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.google.gson.Gson;

/**
 * The remote lock screen (layout at_lock) showing the newest stored lock message; back does not
 * leave it. AntiTheftManager opens it with extra_real_call while a call holds the lock.
 */
public class ATLockActivity extends AppCompatActivity {
    public static final String EXTRA_REAL_CALL = "extra_real_call";
    private AtLockBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AtLockBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        SettingsStore store = new SettingsStore(this);
        int cnt = store.getInt(AntiTheftHelper.MESSAGE_DATA_POSITION_KEY, 0);
        String json = cnt > 0 ? store.getString(AntiTheftHelper.MESSAGE_DATA_KEY + cnt, "") : "";
        if (json.isEmpty()) {
            return;
        }
        AlarmMessage m = new Gson().fromJson(json, AlarmMessage.class);
        binding.atLockTitle.setText(m.getTitle());
        binding.atLockTime.setText(DateFormat.format("yyyy-MM-dd HH:mm", m.getTime()));
        binding.atLockMessage.setText(m.getMessage());
    }

    @Override
    public void onBackPressed() {
        // The lock screen is left only by unlocking the device, not by back.
    }
}
