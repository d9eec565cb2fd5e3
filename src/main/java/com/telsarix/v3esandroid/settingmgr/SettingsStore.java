package com.telsarix.v3esandroid.settingmgr;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's settings: a wrapper over the default SharedPreferences, the same file the settings
 * screen (SettingFragment, a PreferenceFragmentCompat) writes, so both read the same values.
 * Keys are listed in PreferenceKeys and in the callers' literals. Writes are applied at once to
 * the in-memory copy and saved in the background.
 */
public class SettingsStore {
    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    // The same reads and writes under the names some callers use.

    public String getStringValue(String key, String defValue) {
        return getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        putString(key, value);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public long getLongValue(String key, long defValue) {
        return getLong(key, defValue);
    }

    public void setLongValue(String key, long value) {
        putLong(key, value);
    }
}
