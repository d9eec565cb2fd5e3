package com.telsarix.v3esandroid.appblock.runnable

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import appinfo.AppInfoItem

/**
 * Loads the launchable apps installed on the device (label, package, version, launch activity,
 * icon) and hands them to the listener. System apps are left out unless includeSystemApps is set
 * or they were updated by the user.
 */
class AppBlockStartTask(
    private val context: Context,
    private val includeSystemApps: Boolean
) : AsyncTask<Void?, Void?, ArrayList<AppInfoItem>?>() {
    private var listener: AppBlockListener? = null

    fun setListener(listener: AppBlockListener) {
        this.listener = listener
    }

    override fun doInBackground(vararg params: Void?): ArrayList<AppInfoItem>? {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val items = ArrayList<AppInfoItem>()
        val seen = HashSet<String>()
        for (info in pm.queryIntentActivities(launcher, 0)) {
            val activityInfo = info.activityInfo ?: continue
            val pkgName = activityInfo.packageName
            if (pkgName == context.packageName || !seen.add(pkgName)) continue
            val flags = activityInfo.applicationInfo?.flags ?: 0
            val system = flags and ApplicationInfo.FLAG_SYSTEM != 0 &&
                    flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP == 0
            if (system && !includeSystemApps) continue

            val item = AppInfoItem()
            item.packageName = pkgName
            item.name = info.loadLabel(pm).toString()
            item.activityName = activityInfo.name.substring(activityInfo.name.lastIndexOf('.') + 1)
            item.version = try {
                pm.getPackageInfo(pkgName, 0).versionName
            } catch (e: Exception) {
                null
            }
            item.icon = drawableToBitmap(info.loadIcon(pm))
            items.add(item)
        }
        return items
    }

    override fun onPostExecute(result: ArrayList<AppInfoItem>?) {
        listener?.onAppsLoaded(result)
    }

    companion object {
        /** Draws any drawable into a bitmap of its own size (1x1 when it has none). */
        @JvmStatic
        fun drawableToBitmap(drawable: Drawable): Bitmap {
            if (drawable is BitmapDrawable && drawable.bitmap != null) {
                return drawable.bitmap
            }
            val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
            val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
