package com.telsarix.v3esandroid.guardguide;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Tells whether the device has a secure screen lock (PIN, pattern, password or a locked SIM).
 */
public class SystemLockChecker {
    public static boolean isSecureLockEnabled(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }
}
