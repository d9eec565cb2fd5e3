/*
 * Stores one string set under a fixed key in a private SharedPreferences file.
 */
package app.prefs

import android.content.Context

internal class StringSetPref(
    private val fileName: String,
    private val key: String,
    private val defaultValue: Set<String>
) {
    fun load(context: Context): Set<String> {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getStringSet(key, defaultValue) ?: defaultValue
    }

    fun save(context: Context, value: Set<String>) {
        val editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        editor.putStringSet(key, value)
        // apply updates memory at once and writes to disk asynchronously.
        editor.apply()
    }
}
