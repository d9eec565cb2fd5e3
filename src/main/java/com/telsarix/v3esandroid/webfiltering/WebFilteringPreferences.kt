/*
 * Saves the web filtering type as a string under one key of a private preference file, so a chosen
 * LogCategory survives restarts. The type is written by its enum name and read back with valueOf,
 * with NONE as the fallback when nothing is stored. A separate boolean key is still written by the
 * deprecated on/off setter.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import android.content.SharedPreferences

/**
 * Web filtering 설정값을 SharedPreferences에 저장/로드하는 유틸.
 */
object WebFilteringPreferences {

    private const val PREF_NAME = "setting_pref"
    @Deprecated("web_filtering_type 사용으로 대체, 이 변수를 제거하면 후에 앱들이 통합되며 잘못 추가될 것을 우려하여 남겨둠")
    private const val KEY_ON_OFF = "web_filtering_on_off"
    private const val KEY_TYPE = "web_filtering_type"

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /** 웹 필터링 동작 설정 저장 */
    @JvmStatic
    fun setFilteringType(context: Context, enabled: detection.LogCategory) {
        val value = enabled.name
        getPreferences(context).edit()
            .putString(KEY_TYPE, value)
            .apply()
    }

    /** 웹 필터링 동작 설정 로드 (기본값: NONE) */
    fun getFilteringType(context: Context): detection.LogCategory {
        return try {
            val saved = getPreferences(context).getString(KEY_TYPE, detection.LogCategory.NONE.toString())
            detection.LogCategory.valueOf(saved ?: detection.LogCategory.NONE.toString())
        } catch (e: ClassCastException) {
            // 문자열이 아닌 값이 저장되어 있으면 삭제 후 다시 로드
            getPreferences(context).edit().remove(KEY_TYPE).apply()
            // After the value of the wrong type is removed, the retry finds no stored string and
            // returns the NONE default. apply() updates the in-memory preferences at once, so the
            // retry already sees the removal.
            getFilteringType(context)
        }
    }

    @Deprecated("setWebFilteringEnableType 사용으로 대체")
    fun setOnOff(context: Context, enabled: Boolean) {
        getPreferences(context).edit()
            .putBoolean(KEY_ON_OFF, enabled)
            .apply()
    }
}
