package com.telsarix.v3esandroid.antitheft.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telsarix.v3esandroid.antitheft.listener.CallEndListener;
import com.telsarix.v3esandroid.databinding.CallingBinding;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;

/** The incoming-call overlay (layout calling): shows who calls and answers the Twilio invite. */
public class IncomingCallView implements Call.Listener {
    private final Context context;
    private final CallingBinding binding;
    private CallInvite invite;
    private Call call;
    private boolean connected = false;
    private CallEndListener listener;

    public IncomingCallView(Context context, LayoutInflater inflater) {
        this.context = context;
        binding = CallingBinding.inflate(inflater);
        binding.backgroundAtArarm.startRippleAnimation();
        binding.atCallingAccept.setOnClickListener(v -> acceptCall());
    }

    private void acceptCall() {
        if (invite != null && call == null) {
            call = invite.accept(context, this);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void rejectCall() {
        if (invite != null && call == null) {
            invite.reject(context);
        }
        invite = null;
    }

    public void endCall() {
        if (call != null) {
            call.disconnect();
        } else {
            rejectCall();
        }
    }

    public View getView() {
        return binding.getRoot();
    }

    public void setInvite(CallInvite invite) {
        this.invite = invite;
        binding.atCallingText.setText(invite.getFrom());
    }

    public void setListener(CallEndListener listener) {
        this.listener = listener;
    }

    private void finished() {
        connected = false;
        call = null;
        invite = null;
        binding.backgroundAtArarm.stopRippleAnimation();
        if (listener != null) {
            listener.onHide();
        }
    }

    @Override
    public void onConnectFailure(Call call, CallException e) {
        finished();
    }

    @Override
    public void onRinging(Call call) {
    }

    @Override
    public void onConnected(Call call) {
        connected = true;
    }

    @Override
    public void onReconnecting(Call call, CallException e) {
    }

    @Override
    public void onReconnected(Call call) {
    }

    @Override
    public void onDisconnected(Call call, CallException e) {
        finished();
    }
}
