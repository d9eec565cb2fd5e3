package com.telsarix.v3esandroid.antitheft.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.antitheft.receiver.AlarmClosedReceiver;
import com.telsarix.v3esandroid.databinding.AlarmCancelBinding;

/**
 * The alarm screen below Android Q (layout alarm_cancel). Its close button tells AntiTheftManager
 * (ALARM_VIEW_CLOSED); an intent with extra_finish_alarm closes it.
 */
public class ATAlarmActivity extends AppCompatActivity {
    public static final String EXTRA_FINISH_ALARM = "extra_finish_alarm";
    private AlarmCancelBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_FINISH_ALARM, false)) {
            finish();
            return;
        }
        binding = AlarmCancelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.rippleBackground.startRippleAnimation();
        binding.cancelButton.setOnClickListener(v -> {
            binding.rippleBackground.stopRippleAnimation();
            sendBroadcast(new Intent(AlarmClosedReceiver.ACTION_ALARM_VIEW_CLOSED).setPackage(getPackageName()));
            finish();
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_FINISH_ALARM, false)) {
            finish();
        }
    }
}
