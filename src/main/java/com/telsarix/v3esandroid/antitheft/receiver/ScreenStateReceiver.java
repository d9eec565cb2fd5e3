package com.telsarix.v3esandroid.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.v3esandroid.antitheft.AntiTheftManager;

/**
 * Screen events while the device is locked remotely. Without a system keyguard (enableKeyguard
 * false) the app's own lock screen is shown when the screen comes on; once the user gets past the
 * lock, the alarm counts as confirmed.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    private final AntiTheftManager manager;
    private final boolean enableKeyguard;

    public ScreenStateReceiver(AntiTheftManager manager, boolean enableKeyguard) {
        this.manager = manager;
        this.enableKeyguard = enableKeyguard;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                if (!enableKeyguard) {
                    manager.showLockScreen();
                }
                break;
            case Intent.ACTION_USER_PRESENT:
            case "action.UNSECURE_USER_PRESENT":
                manager.onAlarmConfirmed();
                break;
            default:
                break;
        }
    }
}
