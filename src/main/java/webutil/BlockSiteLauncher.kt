/*
 * Opens a redirect URL in a chosen browser package by starting a specific activity. openBlockSite
 * reuses the activity name cached for that package, if there is one. When there is no cached name,
 * or that launch fails, resolveAndLaunch asks PackageManager for the package's first ACTION_VIEW
 * activity, caches it and starts it. If no activity is found, it sends a plain VIEW intent scoped
 * to the package instead. The cache is a plain mutable map on this singleton and is shared by
 * every call.
 */
package webutil

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

object BlockSiteLauncher {

    private const val TAG = "[BLOCKING_ACT]"

    /**
     * Maps a package name to the activity class last resolved for it; an entry is dropped when
     * resolving or launching fails, so the next call queries again.
     */
    private val activityByPackage: MutableMap<String, String> = mutableMapOf()

    private fun startActivityInPackage(
        browserPackage: String,
        activityName: String,
        uri: Uri,
        context: Context
    ) {
        val target = Intent().apply {
            setClassName(browserPackage, activityName)
            setPackage(browserPackage)
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
            // Context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            action = Intent.ACTION_VIEW
            data = uri
            // This key is Browser.EXTRA_APPLICATION_ID, set here to the browser's own package.
            putExtra("com.android.browser.application_id", browserPackage)
        }
        context.startActivity(target)
    }

    private fun openInBrowserPackage(context: Context, url: String, browserPkg: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Only the package is fixed here, so Android picks the handling activity; a
                // missing handler is logged and swallowed.
                setPackage(browserPkg)
                data = Uri.parse(url)
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "block site activity not found : $browserPkg, reason : ${e.message}", e)
        }
    }

    private fun resolveAndLaunch(context: Context, url: String, browserPkg: String) {
        val uri = Uri.parse(url)
        val activityName = findBlockActivity(context, uri, browserPkg)
        if (activityName == null) {
            Log.e(TAG, "cannot find block site activity : $browserPkg")
            // The stale cache entry is removed before falling back to a package-scoped VIEW
            // intent.
            activityByPackage.remove(browserPkg)
            openInBrowserPackage(context, url, browserPkg)
            return
        }
        try {
            // The name is cached before the launch and removed again on ActivityNotFoundException;
            // that path only logs and does not fall back.
            activityByPackage[browserPkg] = activityName
            startActivityInPackage(browserPkg, activityName, uri, context)
        } catch (e: ActivityNotFoundException) {
            activityByPackage.remove(browserPkg)
            Log.e("BLOCKING", "block site activity not found : $browserPkg, reason : ${e.message}", e)
        }
    }

    private fun findBlockActivity(
        context: Context,
        uri: Uri,
        browserPkg: String
    ): String? {
        val packageManager = context.packageManager
        val resolveIntent = Intent().apply {
            setPackage(browserPkg)
            action = Intent.ACTION_VIEW
            data = uri
        }
        // Only activities inside browserPkg that accept VIEW for this URI are returned.
        val queryResult = packageManager.queryIntentActivities(resolveIntent, 0)
        queryResult.forEach { info ->
            Log.e(TAG, "qeury ACT LIST : ${info.activityInfo.name}")
        }
        // The first match is taken; the result is null when the package has no activity for this
        // URI.
        return queryResult.firstOrNull()?.activityInfo?.name
    }

    fun openBlockSite(context: Context, redirectUrl: String, browserPkgName: String) {
        val uri = Uri.parse(redirectUrl)
        if (activityByPackage.containsKey(browserPkgName)) {
            try {
                startActivityInPackage(browserPkgName, activityByPackage[browserPkgName] ?: "", uri, context)
            } catch (e: ActivityNotFoundException) {
                // A cached activity that no longer exists triggers a fresh lookup through
                // resolveAndLaunch.
                resolveAndLaunch(context, redirectUrl, browserPkgName)
            }
        } else {
            resolveAndLaunch(context, redirectUrl, browserPkgName)
        }
    }
}
