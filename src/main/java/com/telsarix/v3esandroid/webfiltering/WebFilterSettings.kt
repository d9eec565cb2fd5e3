/*
 * Reads and writes the web-filter settings in SettingsStore: a "Y"/"N" use flag and an integer
 * filter type that falls back to -1 when unset. Each call opens a new SettingsStore, and the
 * helper predicates compare stored values exactly.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import com.telsarix.v3esandroid.settingmgr.SettingsStore

object WebFilterSettings {

    /**
     * Only the exact string "Y" counts; "y", "N", a missing key (read as "N") or null all give
     * false.
     */
    @JvmStatic
    fun isWebFilterUsed(context: Context) =
        getUseFlag(context) == "Y"

    @JvmStatic
    fun getUseFlag(context: Context): String? =
        SettingsStore(context).getString("preference_web_filter_use_yn", "N")

    @JvmStatic
    fun isFilterTypeZero(context: Context) =
        getFilterType(context) == 0

    @JvmStatic
    fun isFilterTypeOne(context: Context) =
        getFilterType(context) == 1

    @JvmStatic
    fun setUseFlag(context: Context, value: String) {
        SettingsStore(context).putString("preference_web_filter_use_yn", value)
    }

    /**
     * Calling without a value writes -1, which neither isFilterTypeZero nor isFilterTypeOne
     * accepts.
     */
    @JvmStatic
    fun setFilterType(context: Context, value: Int = -1) {
        SettingsStore(context).putInt("preference_web_filter_type", value)
    }

    /**
     * With no stored type this returns the default of -1, so isSupported stays false until a type
     * is set.
     */
    @JvmStatic
    fun getFilterType(context: Context, default: Int = -1) =
        SettingsStore(context).getInt("preference_web_filter_type", default)

    /** Web filtering has a known type: 0 (VPN) or 1 (accessibility). StaticService. */
    @JvmStatic
    fun isSupported(context: Context) = isFilterTypeZero(context) || isFilterTypeOne(context)

    /** The server turned web filtering on ("Y"). StaticService. */
    @JvmStatic
    fun isEnabled(context: Context) = isWebFilterUsed(context)
}
