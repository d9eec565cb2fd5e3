/*
 * Keeps an on/off flag for each package name in SharedPreferences, with a ConcurrentHashMap in
 * front of it. Each key is the resource key prefix followed directly by the package name, with no
 * separator. A read fills the cache on its first lookup, falling back to a default taken from
 * resources. A write updates the cache before persisting, so later reads see the new value at
 * once. The preferences file name, key prefix and default are read from string resources on first
 * use and then kept for the life of the instance.
 */
package detection

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.telsarix.mobileurldetection.R
import java.util.concurrent.ConcurrentHashMap

class SafeUrlPreferences {
    companion object {
        /**
         * This returns true only when the resource text is exactly "true"; any other text gives
         * false.
         */
        private fun readDefaultEnabled(context: Context): Boolean = context.getString(R.string.default_enabled) == "true"
        private fun readPrefsName(context: Context): String = context.getString(R.string.prefs_name)
        private fun readKeyPrefix(context: Context): String = context.getString(R.string.key_prefix)
    }

    /**
     * An empty string means "not loaded yet"; getPrefs and getKeyPrefix fill these fields on their
     * first call.
     */
    private var prefsName: String = ""
    private var keyPrefix: String = ""
    /**
     * A null value means the resource default has not been read yet.
     */
    private var cachedDefaultEnabled: Boolean? = null

    private fun getPrefs(context: Context): SharedPreferences {
        if (prefsName == "") {
            prefsName = readPrefsName(context)
        }
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    private fun getDefaultEnabled(context: Context): Boolean {
        if (cachedDefaultEnabled == null) {
            cachedDefaultEnabled = readDefaultEnabled(context)
        }
        return cachedDefaultEnabled ?: readDefaultEnabled(context)
    }

    private fun getKeyPrefix(context: Context): String {
        if (keyPrefix == "") {
            keyPrefix = readKeyPrefix(context)
        }
        return keyPrefix
    }

    /**
     * Entries are added by the first read or by any write, and are never removed.
     */
    private val packageSafeCache = ConcurrentHashMap<String, Boolean>()

    fun isEnabled(context: Context, appType: BrowserType): Boolean {
        return isEnabledForPackage(context, appType.packageName)
    }

    // 저장된 값이 없으면 리소스의 기본값을 사용
    fun isEnabledForPackage(context: Context, packageName: String): Boolean {
        // Once a package is cached, later reads return the cached value without opening
        // SharedPreferences again.
        if(packageSafeCache[packageName] == null) {
            packageSafeCache[packageName] =
                getPrefs(context).getBoolean(getKeyPrefix(context) + packageName, getDefaultEnabled(context))
        }
        return packageSafeCache[packageName] ?: this.getDefaultEnabled(context)
    }

    /** Whether the browser app is installed (only installed browsers are put under the VPN). */
    fun isInstalled(context: Context, packageName: String): Boolean = try {
        // Flags 0 request no extra package details, since only whether the lookup succeeds matters
        // here.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun setEnabled(context: Context, appType: BrowserType, enabled: Boolean) {
        setEnabledForPackage(context, appType.packageName, enabled)
    }

    fun setEnabledForPackage(context: Context, packageName: String, enabled: Boolean) {
        // The cache is set first, so reads see the new value even before the asynchronous apply()
        // write finishes.
        packageSafeCache[packageName] = enabled
        getPrefs(context).edit()
            .putBoolean(getKeyPrefix(context) + packageName, enabled)
            .apply()
    }
}
