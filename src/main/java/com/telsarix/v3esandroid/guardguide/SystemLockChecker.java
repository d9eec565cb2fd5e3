package com.telsarix.v3esandroid.guardguide;

import android.app.KeyguardManager;
import android.content.Context;

/** Whether the device has a secure screen lock (PIN, pattern or password). */
public final class SystemLockChecker {
    private SystemLockChecker() {
    }

    public static boolean isSecureLockEnabled(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isDeviceSecure();
/**
 * Tells whether the device has a secure screen lock (PIN, pattern, password or a locked SIM).
 */
public class SystemLockChecker {
    public static boolean isSecureLockEnabled(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }
}
