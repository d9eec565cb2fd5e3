package com.telsarix.v3esandroid.appblock.runnable

import appinfo.AppInfoItem

/**
 * Told when the installed apps have been loaded (AppBlockStartTask) and when their upload has
 * finished (ImageResizeAsyncTask).
 */
fun interface AppBlockListener {
    fun onAppsLoaded(items: ArrayList<AppInfoItem>?) {}

    fun onTaskComplete(result: Any?)
}
