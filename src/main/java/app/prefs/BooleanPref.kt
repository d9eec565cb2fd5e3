/*
 * Reads and writes one boolean under a fixed key in a private SharedPreferences file, and returns
 * the default when the key is absent.
 */
package app.prefs

import android.content.Context

class BooleanPref(
    private val fileName: String,
    private val key: String,
    private val defaultValue: Boolean
) {
    fun load(context: Context): Boolean {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getBoolean(key, defaultValue)
    }

    fun save(context: Context, value: Boolean) {
        val editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        editor.putBoolean(key, value)
        // apply writes to disk in the background.
        editor.apply()
    }
}
