package com.telsarix.v3esandroid.antitheft;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * What anti-theft does when the SIM/service state changes (ATUsimStateReceiver): the device is
 * locked, provided the app is an active device admin.
 */
public class AntiTheftAction {
    public void execute(Context context) {
        if (!AntiTheftHelper.isAdminActive(context)) {
            return;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null) {
            dpm.lockNow();
        }
    }
}
