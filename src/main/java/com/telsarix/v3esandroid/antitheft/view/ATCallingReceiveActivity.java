package com.telsarix.v3esandroid.antitheft.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.databinding.CallingBinding;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;

/**
 * The calling screen (layout calling) for a Twilio invite in extra "call_data"; msg_id
 * "RM_CALL_CANCEL" (the caller hung up) closes it.
 */
public class ATCallingReceiveActivity extends AppCompatActivity implements Call.Listener {
    private CallingBinding binding;
    private CallInvite callInvite;
    private Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CallingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.atCallingAccept.setOnClickListener(v -> {
            if (callInvite != null && call == null) {
                call = callInvite.accept(this, this);
            }
        });
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if ("RM_CALL_CANCEL".equals(intent.getStringExtra("msg_id"))) {
            finish();
            return;
        }
        CallInvite invite = intent.getParcelableExtra("call_data");
        if (invite == null) {
            finish();
            return;
        }
        callInvite = invite;
        binding.atCallingText.setText(invite.getFrom());
        binding.backgroundAtArarm.startRippleAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.backgroundAtArarm.stopRippleAnimation();
        if (call != null) {
            call.disconnect();
        }
    }

    @Override
    public void onConnectFailure(Call call, CallException e) {
        finish();
    }

    @Override
    public void onRinging(Call call) {
    }

    @Override
    public void onConnected(Call call) {
    }

    @Override
    public void onReconnecting(Call call, CallException e) {
    }

    @Override
    public void onReconnected(Call call) {
    }

    @Override
    public void onDisconnected(Call call, CallException e) {
        finish();
    }
}
