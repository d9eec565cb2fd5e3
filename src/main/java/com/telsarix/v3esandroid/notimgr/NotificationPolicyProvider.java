package com.telsarix.v3esandroid.notimgr;

import android.content.Context;

import com.telsarix.v3esandroid.settingmgr.SettingsStore;

/**
 * Which kinds of notice are on: slot 0 update, 1 scan, 2 report, 3 alarm, and the monitor flag.
 * The setters that take a Context also save the flag in the settings; setStateFor and cancelNotice
 * change only the state held in memory.
 */
public class NotificationPolicyProvider {
    public static final int SLOT_UPDATE = 0;
    public static final int SLOT_SCAN = 1;
    public static final int SLOT_REPORT = 2;
    public static final int SLOT_ALARM = 3;
    private static final String[] KEYS = {
            "noti_policy_update", "noti_policy_scan", "noti_policy_report", "noti_policy_alarm"};
    private static final String KEY_MONITOR = "noti_policy_monitor";
    private static final NotificationPolicyProvider INSTANCE = new NotificationPolicyProvider();

    private final boolean[] states = new boolean[KEYS.length];
    private boolean monitor;

    private NotificationPolicyProvider() {
    }

    public static NotificationPolicyProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void setStateFor(int slot, boolean enabled) {
        states[slot] = enabled;
    }

    private synchronized void save(Context context, int slot, boolean enabled) {
        states[slot] = enabled;
        new SettingsStore(context).putBoolean(KEYS[slot], enabled);
    }

    public void setUpdateEnabled(Context context, boolean enabled) {
        save(context, SLOT_UPDATE, enabled);
    }

    public void setScanEnabled(Context context, boolean enabled) {
        save(context, SLOT_SCAN, enabled);
    }

    public void setReportEnabled(Context context, boolean enabled) {
        save(context, SLOT_REPORT, enabled);
    }

    public void setAlarmEnabled(Context context, boolean enabled) {
        save(context, SLOT_ALARM, enabled);
    }

    public synchronized void enableMonitor(Context context) {
        monitor = true;
        new SettingsStore(context).putBoolean(KEY_MONITOR, true);
    }

    public synchronized void disableMonitor(Context context) {
        monitor = false;
        new SettingsStore(context).putBoolean(KEY_MONITOR, false);
    }

    /** Turns the slot's notice off in memory. */
    public synchronized void cancelNotice(int slot) {
        states[slot] = false;
    }

    /** Turns every slot and the monitor off and removes the saved flags. */
    public synchronized void clearAll(Context context) {
        SettingsStore store = new SettingsStore(context);
        for (int i = 0; i < KEYS.length; i++) {
            states[i] = false;
            store.remove(KEYS[i]);
        }
        monitor = false;
        store.remove(KEY_MONITOR);
    }
}
