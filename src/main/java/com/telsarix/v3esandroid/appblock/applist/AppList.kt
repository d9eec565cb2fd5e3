/*
 * Base for app lists that decide which packages they cover; it also keeps one shared set of
 * launcher packages, found by asking the package manager which activities handle the home intent,
 * plus one fixed launcher package.
 */
package com.telsarix.v3esandroid.appblock.applist

import android.content.Context
import android.content.Intent

abstract class AppList(protected val context: Context) {
    private var cachedPackages: HashSet<String>? = null

    /**
     * Clears and refills the one cached set instead of allocating a new one, so a set returned
     * earlier also reflects this latest query.
     */
    open fun getHomePackages(): HashSet<String> {
        if (cachedPackages == null) cachedPackages = HashSet<String>()
        else cachedPackages!!.clear()

        val pm = context.packageManager
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val homeInfoList = pm.queryIntentActivities(homeIntent, 0)
        for (info in homeInfoList) {
            cachedPackages!!.add(info.activityInfo.packageName)
        }
        cachedPackages!!.add("com.google.android.launcher")
        return cachedPackages!!
    }

    abstract fun getDefaultPackages(): HashSet<String>

    open fun isHomePackage(packageName: String?): Boolean {
        // Queries only when no set exists yet; later calls reuse it until getHomePackages runs
        // again.
        if (cachedPackages == null) cachedPackages = getHomePackages()
        return cachedPackages!!.contains(packageName)
    }

    abstract fun matchesPackage(pkgName: String): Boolean
    abstract fun isActive(): Boolean
}
