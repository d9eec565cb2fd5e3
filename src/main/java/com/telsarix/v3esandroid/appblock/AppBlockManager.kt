/*
 * Keeps one process-wide registry, obtained through getInstance, that pairs each app list with its
 * lock screen factory. Callers register a list once, then look it up by type constant, by a
 * package it matches, or take any entry, and fetch its factory; lists can be removed by type or
 * directly. Every lookup walks the keys of one HashMap, so when several lists qualify, the one
 * returned follows the map's iteration order.
 */
package com.telsarix.v3esandroid.appblock

import android.annotation.SuppressLint
import android.content.Context
import com.telsarix.v3esandroid.appblock.applist.AppList
import com.telsarix.v3esandroid.appblock.applist.AppListCache
import com.telsarix.v3esandroid.appblock.applist.LineAppList

class AppBlockManager constructor(context: Context?) {
    /**
     * Each list holds at most one factory, and a later registration does not replace it.
     */
    private val listFactories: MutableMap<AppList, LockScreenFactory> = HashMap<AppList, LockScreenFactory>()

    /**
     * The first registration wins: if the list is already present, its stored factory is returned
     * and the new one is dropped, so callers should use the returned value.
     */
    fun registerFactory(list: AppList, factory: LockScreenFactory): LockScreenFactory {
        var factory = factory
        if (listFactories.containsKey(list)) {
            factory = listFactories[list]!!
        } else {
            listFactories.put(list, factory)
        }
        return factory
    }

    val anyList: AppList?
        get() {
            // Returns the first key in HashMap order, or null when nothing is registered.
            for (list in listFactories.keys) {
                return list
            }
            return null
        }

    fun getListByType(type: Int): AppList? {
        for (list in listFactories.keys) {
            // TYPE_GENERAL matches an AppListCache and TYPE_LINE a LineAppList; any other type
            // yields null.
            if ((type == TYPE_GENERAL) && (list is AppListCache)) return list
            else if ((type == TYPE_LINE) && (list is LineAppList)) return list
        }
        return null
    }

    fun getListForPackage(pkgName: String): AppList? {
        for (list in listFactories.keys) {
            if (list.matchesPackage(pkgName)) return list
        }
        return null
    }

    fun getFactory(list: AppList?): LockScreenFactory? {
        // A null list returns null without touching the map.
        return listFactories.get(list ?: return null)
    }

    fun containsPackage(pkgName: String): Boolean {
        if (listFactories == null) return false

        for (key in listFactories.keys) {
            if (key.matchesPackage(pkgName)) return true
        }
        return false
    }

    val isEnabled: Boolean
        get() = true

    fun removeByType(type: Int): Boolean {
        var ret = false
        for (list in listFactories.keys) {
            if ((type == TYPE_GENERAL) && (list is AppListCache)) {
                ret = listFactories.remove(list) != null
                // Stops after the first removal, since iterating the key set further after
                // removing from the map would throw ConcurrentModificationException.
                break
            } else if ((type == TYPE_LINE) && (list is LineAppList)) {
                ret = listFactories.remove(list) != null
                break
            }
        }
        return ret
    }

    fun removeList(list: AppList): Boolean {
        return listFactories.containsKey(list) && (listFactories.remove(list) != null)
    }

    companion object {
        const val TYPE_GENERAL: Int = 1001
        const val TYPE_LINE: Int = 1002

        @SuppressLint("StaticFieldLeak")
        private var instance: AppBlockManager? = null

        /**
         * The context matters only on the first call; later calls return the existing instance
         * whatever is passed, and the constructor does not store it.
         */
        fun getInstance(context: Context?): AppBlockManager {
            if (AppBlockManager.instance == null) {
                synchronized(AppBlockManager::class.java) {
                    if (AppBlockManager.instance == null) {
                        AppBlockManager.instance = AppBlockManager(context)
                    }
                }
            }
            return AppBlockManager.instance!!
        }
    }
}
