package com.telsarix.v3esandroid.guardguide;

import android.content.Context;
import android.provider.Settings;

import com.telsarix.enginesdk.RootCheckEngine;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.remotecheck.RequestInfo;
import com.telsarix.enginesdk.remotecheck.ResultCallback;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import static com.telsarix.v3esandroid.settingmgr.PreferenceKeys.PREFERENCE_DEV_MODE_ON;
import static com.telsarix.v3esandroid.settingmgr.PreferenceKeys.PREFERENCE_ROOTED;
import static com.telsarix.v3esandroid.settingmgr.PreferenceKeys.PREFERENCE_SYSTEM_LOCK;
import static com.telsarix.v3esandroid.settingmgr.PreferenceKeys.PREFERENCE_UNKNOWN_SRC_ON;

/**
 * The guard guide: four device weak points the app watches, each switched on or off by its
 * setting (all on unless turned off): unknown sources allowed (card 109), rooting (110, checked by
 * the engine SDK's root-check engine), no secure screen lock (111) and developer options on (112).
 * CardManager.checkGuardStatus turns the weak points found into cards.
 */
public class GuardGuideSettings {
    /** SDKManager.getEngine id of the root-check engine. */
    private static final int ENGINE_ROOT_CHECK = 2;

    private final Context context;
    private final SettingsStore settings;

    public GuardGuideSettings(Context context) {
        this.context = context;
        this.settings = new SettingsStore(context);
    }

    public void savePreference(String key, boolean value) {
        settings.putBoolean(key, value);
    }

    // ---- settings: is the weak point watched ----

    /** Root detection is on. */
    public boolean isRooted() {
        return settings.getBoolean(PREFERENCE_ROOTED, true);
    }

    public boolean isSystemLockEnabled() {
        return settings.getBoolean(PREFERENCE_SYSTEM_LOCK, true);
    }

    public boolean isUnknownSourceEnabled() {
        return settings.getBoolean(PREFERENCE_UNKNOWN_SRC_ON, true);
    }

    public boolean isDevModeOn() {
        return settings.getBoolean(PREFERENCE_DEV_MODE_ON, true);
    }

    // ---- the device: is the weak point there (only when watched) ----

    /** Watched and the device lets apps from unknown sources be installed. */
    public boolean isUnknownSourceTrusted() {
        return isUnknownSourceEnabled()
                && Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0;
    }

    /** Not watched, or the device has a secure screen lock. */
    public boolean isSystemLockPassed() {
        return !isSystemLockEnabled() || SystemLockChecker.isSecureLockEnabled(context);
    }

    /** Watched and the developer options are on. */
    public boolean isDevModeAllowed() {
        return isDevModeOn()
                && Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /**
     * Runs the engine SDK's root check once; the callback gets the result (ItemRecord.getResult()
     * non-zero: rooted). Without a loaded root-check engine the callback gets onCancel().
     */
    public void requestRootCheck(ResultCallback callback) {
        try {
            RootCheckEngine engine = (RootCheckEngine) SDKManager.getInstance().getEngine(ENGINE_ROOT_CHECK);
            if (engine == null) {
                callback.onCancel();
                return;
            }
            engine.check(new RequestInfo.RequestInfoBuilder(context).build(), callback);
        } catch (IllegalStateException | UnsupportedOperationException e) {
            // SDKManager not initialized, or the engine refuses the check
            callback.onCancel();
        }
    }

    // ---- changing a setting: stored; turned off, its card goes ----

    public void applyRootCheck(boolean value, boolean isListenerCall) {
        apply(PREFERENCE_ROOTED, value, 110, isListenerCall);
    }

    public void applySystemLock(boolean value, boolean isListenerCall) {
        apply(PREFERENCE_SYSTEM_LOCK, value, 111, isListenerCall);
    }

    public void applyDevMode(boolean value, boolean isListenerCall) {
        apply(PREFERENCE_DEV_MODE_ON, value, 112, isListenerCall);
    }

    public void applyUnknownSource(boolean value, boolean isListenerCall) {
        apply(PREFERENCE_UNKNOWN_SRC_ON, value, 109, isListenerCall);
    }

    private void apply(String key, boolean value, int cardType, boolean isListenerCall) {
        savePreference(key, value);
        if (!value) {
            CardManager.getInstance().deleteCardsByType(cardType, isListenerCall);
        }
    }

    /** Checks the four weak points again and updates their cards. */
    public void refreshStates(boolean isListenerCall) {
        CardManager.getInstance().checkGuardStatus(isListenerCall, null, context);
    }

    public interface SettingChangeCallback {
        void onResult(boolean result);
    }
}
