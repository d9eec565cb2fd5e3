package com.telsarix.v3esandroid.antitheft.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telsarix.v3esandroid.databinding.AlarmCancelBinding;

/** The alarm lock overlay (layout alarm_cancel): a rippling alarm and its close button. */
public class LockScreenView {
    private final AlarmCancelBinding binding;
    private boolean insetsApplied = false;

    public LockScreenView(Context context, LayoutInflater inflater) {
        binding = AlarmCancelBinding.inflate(inflater);
        binding.rippleBackground.startRippleAnimation();
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        binding.cancelButton.setOnClickListener(listener);
    }

    public View getView() {
        return binding.getRoot();
    }

    public boolean isInsetsApplied() {
        return insetsApplied;
    }

    public void setInsetsApplied(boolean applied) {
        insetsApplied = applied;
    }

    public void stopRipple() {
        binding.rippleBackground.stopRippleAnimation();
    }
}
