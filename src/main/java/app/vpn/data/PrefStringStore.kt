/*
 * Wraps one key of a private SharedPreferences file as a nullable string that can be read, written
 * or removed; writes use apply(), which updates memory at once and saves to disk asynchronously.
 */
package app.vpn.data

import android.content.Context
import android.content.SharedPreferences

/**
 * preferenc 에 cert 파일 정보를 등록 혹인 삭제하는 class
 */
internal class PrefStringStore(context: Context, private val fileName: String, private val key: String) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * Returns null when the key is absent or holds an empty string, so storing "" reads back as
     * null.
     */
    fun load() : String? {
        return when {
            prefs.contains(key) ->
                prefs
                    .getString(key,"")
                    ?.takeIf { it.isNotEmpty() }
            else -> null
        }
    }

    fun store(value : String) {
        prefs.edit()
            .putString(key, value)
            .apply()
    }

    fun clear() {
        prefs.edit()
            .remove(key)
            .apply()
    }
}
