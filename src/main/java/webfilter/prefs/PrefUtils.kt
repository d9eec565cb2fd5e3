/*
 * Checks and splits semicolon-separated preference strings, and maps the device language to a
 * locale code.
 */
package webfilter.prefs

import android.content.Context

object PrefUtils {

    @JvmStatic
    fun parsePrefState(prefStr: String): ValidationResult {
        if (prefStr.isEmpty()) {
            return ValidationResult.EMPTY_ALL
        }

        // 공백만 있으면 error, 문자열이 존재하면 OK
        prefStr.split(";").forEach { data ->
            if (data.trim().isEmpty()) {
                return ValidationResult.EMPTY_SOME_IP
            }
        }
        return ValidationResult.SUCCEED
    }

    @JvmStatic
    fun parsePrefList(prefStr: String): List<String> {
        val prefList = ArrayList<String>()
        // Trims each segment and drops the blank ones, so "a; ;b " yields [a, b].
        prefStr.split(";").forEach { data ->
            if (data.trim().isNotEmpty()) {
                prefList.add(data.trim())
            }
        }
        return prefList
    }

    fun getLocaleCode(context: Context): String {
        val language: String? = context.resources.configuration.locale.language
        // Only Korean and Japanese get their own codes; every other language falls back to en_US.
        val localeCode = when(language) {
            "ko" -> { "ko_KR" }
            "ja" -> { "ja_JP" }
            else -> { "en_US" }
        }
        return localeCode
    }
}
