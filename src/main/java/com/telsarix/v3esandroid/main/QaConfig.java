/*
 * Keeps QA settings in a private SharedPreferences file named qa_config_pref: a server type, a
 * capture flag and an init-setting flag. getServerUrl maps a server type to a URL. Each setter
 * writes with commit(), which blocks until the write finishes, and its boolean result is not
 * checked.
 */
package com.telsarix.v3esandroid.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.telsarix.v3esandroid.odm.OdmProvider;

public class QaConfig
{
    private static final String KEY_QA_CONFIG_PREF = "qa_config_pref";
    private static final String KEY_SERVER_TYPE = "server_type";
    private static final String KEY_CAPTURE_ENABLED = "capture_enabled";
    private static final String KEY_INIT_SETTING = "init_setting";

    private static SharedPreferences getPrefs(Context ctx)
    {
        // These values live in their own file, apart from the main settings.
        return ctx.getSharedPreferences(KEY_QA_CONFIG_PREF, Context.MODE_PRIVATE);
    }

    public static final int SERVER_TYPE_DEFAULT = 100;
    public static final int SERVER_TYPE_200 = 200;
    public static final int SERVER_TYPE_300 = 300;
    public static final int SERVER_TYPE_400 = 400;
    /**
     * These URLs are read from OdmProvider once, when this class is initialized.
     */
    public static final String SERVER_URL_200 = OdmProvider.Companion.getPrimaryKey();
    public static final String SERVER_URL_300 = OdmProvider.Companion.getTenthKey();
    public static final String SERVER_URL_400 = OdmProvider.Companion.getTwelfthKey();
    
    public static int getServerType(Context ctx) {
        return getPrefs(ctx).getInt(KEY_SERVER_TYPE, SERVER_TYPE_DEFAULT);
    }

    public static void setServerType(Context ctx, int type) {
        getPrefs(ctx).edit().putInt(KEY_SERVER_TYPE, type).commit();
    }

    public static String getServerUrl(int type) {
        if (type == SERVER_TYPE_200)
            return SERVER_URL_200;
        else if (type == SERVER_TYPE_300)
            return SERVER_URL_300;
        else if (type == SERVER_TYPE_400)
            return SERVER_URL_400;
        // SERVER_TYPE_DEFAULT (100), which getServerType returns when nothing is stored, maps to
        // null here, as does any type not listed. A URL comes back only for 200, 300 or 400.
        return null;
    }

    public static void setCaptureEnabled(Context ctx, boolean enable) {
        getPrefs(ctx).edit().putBoolean(KEY_CAPTURE_ENABLED, enable).commit();
    }
    /**
     * Both flags read false until their setter has stored a value.
     */
    public static boolean isCaptureEnabled(Context ctx) {
        return getPrefs(ctx).getBoolean(KEY_CAPTURE_ENABLED, false);
    }

    public static void setInitSettingDone(Context ctx, boolean done) {
        getPrefs(ctx).edit().putBoolean(KEY_INIT_SETTING, done).commit();
    }
    public static boolean isInitSettingDone(Context ctx) {
        return getPrefs(ctx).getBoolean(KEY_INIT_SETTING, false);
    }
}
