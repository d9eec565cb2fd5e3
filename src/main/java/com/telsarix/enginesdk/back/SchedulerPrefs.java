/*
 * Stores scheduler state under separate keys in one private SharedPreferences file: service class
 * name, license, period and persisted flag. All methods are static and share one lazily created
 * SharedPreferences instance. Writes use apply, so they reach disk asynchronously, but a read
 * right after still sees the new in-memory value. Getters return null, 0 or false when a key was
 * never saved or after clearState.
 */
package com.telsarix.enginesdk.back;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

class SchedulerPrefs {

    private static final String PREFS_NAME = "SchedulerSavedState";

    /**
     * volatile so the double-checked locking in getPrefs publishes the fully created instance to
     * other threads.
     */
    private static volatile SharedPreferences prefs;


    @Nullable
    static String getSavedClass(Context context) {
        return getPrefs(context).getString("class", null);
    }

    @SuppressLint("ApplySharedPref")
    static void saveClass(Context context, String class_name) {
        getPrefs(context).edit()
                .putString("class", class_name)
                .apply();
    }

    @SuppressLint("ApplySharedPref")
    static void clearState(Context context) {
        // Removes every key at once, including license, period and persisted flag, not only the
        // class name.
        getPrefs(context).edit().clear().apply();
    }

    /**
     * The context passed on the first call decides which instance is kept; later calls ignore
     * their context.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (SchedulerPrefs.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    @Nullable
    static String getLicense(Context context) {
        return getPrefs(context).getString("license", null);
    }

    @SuppressLint("ApplySharedPref")
    static void saveLicense(Context context, String license) {
        getPrefs(context).edit()
                .putString("license", license)
                .apply();
    }

    static long getPeriod(Context context) {
        return getPrefs(context).getLong("period", 0L);
    }

    @SuppressLint("ApplySharedPref")
    static void savePeriod(Context context, long period_millies) {
        getPrefs(context).edit()
                .putLong("period", period_millies)
                .apply();
    }

    @SuppressLint("ApplySharedPref")
    static void savePersisted(Context context, boolean persisted) {
        getPrefs(context).edit()
                .putBoolean("persisted", persisted)
                .apply();
    }

    static boolean isPersisted(Context context) {
        return getPrefs(context).getBoolean("persisted", false);
    }

}
