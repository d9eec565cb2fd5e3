package com.telsarix.v3esandroid.appblock.applist

import android.annotation.SuppressLint
import android.content.Context
import com.telsarix.v3esandroid.appblock.AppBlockConfig

/**
 * The general locked-app list (AppBlockManager.TYPE_GENERAL): the packages the server told this
 * device to lock, kept in a private preferences file so that it outlives the process.
 */
class AppListCache private constructor(context: Context) : AppList(context) {
    val lockedAppList: MutableList<String> = ArrayList()

    init {
        AppBlockConfig.ownPackageName = context.packageName
        load()
    }

    /** Reads the stored list, one package a line, replacing what is held. */
    fun load() {
        val stored = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
            .getString(KEY_LOCKED, null)
        lockedAppList.clear()
        stored?.split('\n')?.filter { it.isNotEmpty() }?.let { lockedAppList.addAll(it) }
    }

    fun save() {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
            .putString(KEY_LOCKED, lockedAppList.joinToString("\n"))
            .apply()
    }

    /** The packages this list locks. */
    override fun getDefaultPackages(): HashSet<String> {
        return HashSet(lockedAppList)
    }

    override fun matchesPackage(pkgName: String): Boolean {
        return lockedAppList.contains(pkgName)
    }

    override fun isActive(): Boolean {
        return true
    }

    companion object {
        private const val PREF_FILE = "app_lock_list"
        private const val KEY_LOCKED = "locked_packages"

        @SuppressLint("StaticFieldLeak")
        private var instance: AppListCache? = null

        fun getInstance(context: Context): AppListCache {
            synchronized(AppListCache::class.java) {
                if (instance == null) {
                    instance = AppListCache(context.applicationContext)
                }
                return instance!!
            }
        }

        /** Reads the list afresh from storage and makes it the shared instance. */
        fun create(context: Context): AppListCache? {
            synchronized(AppListCache::class.java) {
                instance = AppListCache(context.applicationContext)
                return instance
            }
        }
    }
}
