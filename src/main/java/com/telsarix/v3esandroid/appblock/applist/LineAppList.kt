/*
 * App list that covers only the LINE messenger package and is kept as a lazily created singleton.
 */
package com.telsarix.v3esandroid.appblock.applist

import android.annotation.SuppressLint
import android.content.Context
import appinfo.AppInfoItem
import com.telsarix.v3esandroid.appblock.AppBlockConfig

class LineAppList constructor(context: Context) : AppList(context) {
    private var items: MutableList<AppInfoItem?>? = null
    private var packages: HashSet<String>? = HashSet<String>()

    init {
        // Constructing the list also records this app's own package name in the shared config.
        AppBlockConfig.ownPackageName = context.packageName
    }

    override fun getDefaultPackages(): HashSet<String> {
        // The set is rebuilt when it is missing or empty, so a caller that clears the returned set
        // gets it refilled on the next call.
        if (packages == null || packages!!.isEmpty()) {
            packages = HashSet<String>()
            packages!!.add("jp.naver.line.android")
        }
        return packages!!
    }

    override fun matchesPackage(pkgName: String): Boolean {
        return "jp.naver.line.android" == pkgName
    }

    override fun isActive(): Boolean {
        return true
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: LineAppList? = null

        /**
         * Double-checked locking creates one instance, and that instance keeps the first caller's
         * context for its lifetime.
         */
        fun getInstance(context: Context): LineAppList {
            if (LineAppList.instance == null) {
                synchronized(LineAppList::class.java) {
                    if (LineAppList.instance == null) {
                        LineAppList.instance = LineAppList(context)
                    }
                }
            }
            return LineAppList.instance!!
        }
    }
}
