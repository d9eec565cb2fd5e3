/*
 * Sends the user to a block page once a URL has been flagged. The page is either a server-supplied
 * one loaded inside the offending browser or the app's own BlockPageActivity. handleBlockedUrl
 * picks the route. openBlockPage builds the block-page URL and launches it in three stages: first
 * a cached explicit activity, then the browser's resolved VIEW activity, then a plain VIEW intent
 * limited to that package. browserPackageCache is the only shared state: a package's entry is
 * filled when its activity resolves and removed when a lookup or a launch of that resolved
 * activity fails.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.webfiltering.ui.BlockPageActivity
import detection.BrowserType
import detection.DetectOption
import java.net.URLEncoder
import webfilter.prefs.PrefUtils

object BlockedSiteRedirector {

    // package name of a browser -> its activity that opened the block page
    private val browserPackageCache = mutableMapOf<String, String>()

    fun handleBlockedUrl(
        context: Context,
        url: String,
        packageName: String,
        option: DetectOption,
        serverData: WebFilteringServerData,
    ) {
        option.closerValue?.close()

        // A non-null blocker sends every browser type to the in-browser block page, skipping the
        // browser check below.
        if (option.blockerValue != null) {
            openBlockPage(context, serverData, packageName)
            return
        }

        // Chrome and Samsung Internet show the block page inside the browser itself
        when (BrowserType.fromPackageName(packageName)) {
            // Every other browser type gets BlockPageActivity instead, with a null category passed
            // as an empty string.
            BrowserType.CHROME,
            BrowserType.SAMSUNG_BROWER,
            -> openBlockPage(context, serverData, packageName)
            else -> openBlockPageActivity(context, url, serverData.category ?: "")
        }
    }

    private fun openBlockPage(context: Context, serverData: WebFilteringServerData, packageName: String) {
        val blockpageUrl = Uri.parse(serverData.redirectUrl)
        // Example: with redirectUrl R, locale code en, a null category and url "a b/c", this gives
        // R?localeCode=en&category=0&url=a+b%2Fc. URLEncoder form-encodes the category and url,
        // but the locale code is inserted as returned.
        val blockUrl =
            blockpageUrl.toString() + "?localeCode=" + PrefUtils.getLocaleCode(context) + "&category=" + URLEncoder.encode(serverData.category ?: "0", "utf-8") + "&url=" + URLEncoder.encode(serverData.url ?: "", "utf-8")

        // A cached activity name is tried first; if that activity no longer exists, the name is
        // resolved again from the package manager.
        if (browserPackageCache.containsKey(packageName)) {
            try {
                val name = browserPackageCache[packageName]
                launchBrowserActivity(packageName, name ?: "", Uri.parse(blockUrl), context)
            } catch (_: ActivityNotFoundException) {
                openWithResolvedBrowser(context, blockUrl, packageName)
            }
        } else {
            openWithResolvedBrowser(context, blockUrl, packageName)
        }
    }

    private fun launchBrowserActivity(
        packageName: String,
        activityName: String,
        uri: Uri,
        context: Context,
    ) {
        val intent = Intent()
        // The explicit class name targets one activity, so no chooser appears. NEW_TASK lets the
        // start succeed from a context that is not an Activity.
        intent.setClassName(packageName, activityName)
        intent.setPackage(packageName)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setAction(Intent.ACTION_VIEW)
        intent.setData(uri)
        // This key is the value of Browser.EXTRA_APPLICATION_ID; with the browser's own package as
        // the id, a browser that honours it can reuse the window opened for that id.
        intent.putExtra("com.android.browser.application_id", packageName)
        context.startActivity(intent)
    }

    /**
     * Last resort when no activity resolved: an implicit VIEW limited to the package, whose
     * failure is only logged and not retried.
     */
    private fun launchViewIntent(context: Context, blockUrl: String, packageName: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage(packageName)
            intent.setData(Uri.parse(blockUrl))
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.e("TAG", "block site activity not found : " + packageName + ", reason : " + e.message, e)
        }
    }

    private fun openWithResolvedBrowser(context: Context, blockUrl: String, packageName: String) {
        val uri = Uri.parse(blockUrl)
        // Resolution runs whenever the package is not cached, or after a cached launch failed.
        val activityName = resolveBrowserActivity(context, uri, packageName)
        if (activityName == null) {
            AppLogger.log("cannot find block site activity : $packageName")
            browserPackageCache.remove(packageName)
            launchViewIntent(context, blockUrl, packageName)
        } else {
            try {
                // The name is cached before launching. A failed launch removes it again, and no
                // further fallback is tried in that case.
                browserPackageCache.put(packageName, activityName)
                launchBrowserActivity(packageName, activityName, uri, context)
            } catch (e: ActivityNotFoundException) {
                browserPackageCache.remove(packageName)
                AppLogger.e("TAG", "block site activity not found : " + packageName + ", reason : " + e.message, e)
            }
        }
    }

    private fun resolveBrowserActivity(context: Context, uri: Uri, packageName: String): String? {
        val packageManager = context.packageManager
        val intent = Intent()
        intent.setPackage(packageName)
        intent.setAction(Intent.ACTION_VIEW)
        intent.setData(uri)
        val activities = packageManager.queryIntentActivities(intent, 0)
        // When several activities in the package match, the first one in the returned list is
        // used.
        return if (activities.isEmpty()) null else activities[0].activityInfo.name
    }

    private fun openBlockPageActivity(context: Context, url: String, category: String) {
        val intent = Intent(context, BlockPageActivity::class.java)
        // NO_HISTORY keeps the screen out of the back stack once left. NEW_TASK with MULTIPLE_TASK
        // starts it in a new task on each call, and EXCLUDE_FROM_RECENTS hides that task from
        // recents.
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        )
        intent.putExtra("url", url)
        intent.putExtra("category", category)
        context.startActivity(intent)
    }
}
