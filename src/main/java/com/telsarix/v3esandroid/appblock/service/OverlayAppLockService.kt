/*
 * Blocks listed apps by drawing a BlockOverlayBase view over them, driven by StaticService ticks
 * that reach onStatusChanged, where code 3 runs checkForegroundApp. Each check takes the newest
 * listed package from usage stats sorted most-recent-first, or from recentPackages when usage
 * access or overlay permission is missing, then shows, keeps or dismisses the overlay. State
 * shared between ticks sits in mPrevStartAppName, suppressed and lastPackage, plus overlayView and
 * lastEventType here. persistState must run before the usage-stats path can be used, since it sets
 * usageStatsAvailable and overlayAllowed, both false until then.
 */
package com.telsarix.v3esandroid.appblock.service

import android.annotation.TargetApi
import android.app.usage.UsageEvents
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.telsarix.v3esandroid.appblock.AppBlockLifecycleCallbacks
import com.telsarix.v3esandroid.appblock.AppBlockManager
import com.telsarix.v3esandroid.appblock.LockEventCallback
import com.telsarix.v3esandroid.appblock.LockScreenFactory
import com.telsarix.v3esandroid.appblock.view.BlockOverlayBase
import com.telsarix.v3esandroid.main.V3EndpointSecurityApp
import com.telsarix.v3esandroid.service.ServiceStatusListener
import com.telsarix.v3esandroid.service.StaticService
import java.util.ArrayList
import java.util.Collections

class OverlayAppLockService(private val context: Context) : BaseAppLockService(context),
    AppLockController, ServiceStatusListener {
    private var overlayAllowed = false
    private var overlayView: BlockOverlayBase? = null
    /**
     * Kept between calls, so when isTargetForeground finds no event for its package it returns the
     * outcome left by the previous call.
     */
    private var lastEventType: Int = 0
    private var lifecycleTracker: AppBlockLifecycleCallbacks = AppBlockLifecycleCallbacks()
    /**
     * Installed on each overlay this class creates: type 100 sets suppressed so blocking pauses
     * until it is reset, and -100 clears lastPackage so the next check treats the top package as
     * new.
     */
    private val dismissListener = object : LockEventCallback {
        override fun onLockEvent(context: Context, type: Int) {

            when (type) {
                100 -> suppressed = true
                -100 -> lastPackage = ""
            }
        }

    }

    init {
        val app = V3EndpointSecurityApp.getInstance()
        app.registerActivityLifecycleCallbacks(lifecycleTracker)
    }

    // Most recently used first
    private object LastTimeUsedComparator : Comparator<UsageStats> {
        override fun compare(stats1: UsageStats, stats2: UsageStats): Int {
            return stats2.lastTimeUsed.compareTo(stats1.lastTimeUsed)
        }
    }

    /**
     * Brings the home screen forward from a non-Activity context, hence FLAG_ACTIVITY_NEW_TASK.
     */
    private fun goHome() {
        val startMain = Intent()
        startMain.action = "android.intent.action.MAIN"
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startMain.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startMain.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP)
        startMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startMain.addCategory(Intent.CATEGORY_HOME)
        context.startActivity(startMain)
    }

    /**
     * Keeps every package found in homePackages, in the order given, and pads with empty strings
     * to at least two entries so callers can read indices 0 and 1 without a size check. Example:
     * sorted stats [a, b, c] with only b listed yields [b, ""]; none listed yields ["", ""].
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun collectBlockedPackages(stats: List<UsageStats>): ArrayList<String> {
        val pkgNames = ArrayList<String>()
        for (usage in stats) {
            val pkgName = usage.packageName
            if (homePackages.contains(pkgName)) {
                pkgNames.add(pkgName)
            }
        }
        if (pkgNames.size <= 0) {
            pkgNames.add("")
            pkgNames.add("")
        } else if (pkgNames.size <= 1) pkgNames.add("")
        return pkgNames
    }

    /**
     * Replays five minutes of events for pkgName: MOVE_TO_FOREGROUND records its class, a later
     * event of that same class sets the result and clears it, and other classes are skipped.
     * Example: FG(A), FG(B), BG(A) leaves B pending and ignores BG(A), so the answer is true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun isTargetForeground(context: Context, pkgName: String): Boolean {
        val time = System.currentTimeMillis()
        // usage events of the last five minutes
        val usm = context.getSystemService("usagestats") as UsageStatsManager
        val events = usm.queryEvents(time - 1000 * 60 * 5, time)
        var prevClassName = ""

        while (events.hasNextEvent()) {
            val event = UsageEvents.Event()
            events.getNextEvent(event)
            if (event.packageName != pkgName) continue
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                prevClassName = event.className
                lastEventType = event.eventType
                continue
            }
            if (prevClassName != event.className) continue
            lastEventType = event.eventType
            prevClassName = ""
        }

        val isForegnd = lastEventType == UsageEvents.Event.MOVE_TO_FOREGROUND
        return isForegnd
    }

    /**
     * A new view is built on every call and replaces the previous reference in overlayView.
     */
    private fun showOverlay(context: Context, pkgName: String, f: LockScreenFactory) {
        overlayView = f.createView(context)
        overlayView!!.setDismissListener(dismissListener)
        overlayView!!.setPkgName(pkgName)
        overlayView!!.show()
    }

    /**
     * Takes the overlay down, clears mPrevStartAppName so the foreground-change check stops firing, and resets suppressed
     * so the next launch of a locked app is blocked again.
     */
    protected fun dismissOverlay(context: Context) {
        mPrevStartAppName = ""
        overlayView?.let { if (it.isShown) it.hide() }
        val intent = Intent("ACTION_BLOCK_ACT_FINISH")
        context.sendBroadcast(intent)
        suppressed = false
    }

    /**
     * The preference is written first because stopMonitoring only tears down once it reads false.
     */
    override fun setLockEnabled(enabled: Boolean) {
        prefs.set(prefKey, enabled)
        when (enabled) {
            true -> persistState()
            false -> {
                stopMonitoring()
                resetLock()
            }
        }
    }

    /**
     * To monitor foreground running application
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun checkForegroundApp() {
        val manager = AppBlockManager.getInstance(appContext)
        var pkgName: String? = null
        // Without both usage access and overlay permission only index 0 of recentPackages is read.
        when (usageStatsAvailable && overlayAllowed) {
            true -> {
                // usage of the last five minutes
                val time = System.currentTimeMillis()
                val appList = context.getSystemService("usagestats") as UsageStatsManager
                val stats = appList.queryUsageStats(
                    UsageStatsManager.INTERVAL_DAILY,
                    time - 5 * 60 * 1000,
                    time
                )
                when {
                    stats.size > 0 -> {
                        // Newest first, so index 0 is the most recently used listed package, or an
                        // empty string when none matched.
                        Collections.sort(stats, LastTimeUsedComparator)
                        val recentPkgs = collectBlockedPackages(stats)
                        pkgName = recentPkgs[0]
                        val preAppPkg: String = recentPkgs[1]
                    }
                    else -> {
                        val info = recentPackages
                        pkgName = info[0]
                        val preAppPkg: String = info[1]
                    }
                }
            }
            else -> {
                val info = recentPackages
                pkgName = info[0]
            }
        }
        // Bypass null error
        if (pkgName == null) return

        // An overlay is up for another package and something else is on top: it is dismissed on
        // either outcome, while isTargetForeground still runs and refreshes lastEventType.
        if (isOverlayShown() && mPrevStartAppName != "" && pkgName != mPrevStartAppName) {
            if (!isTargetForeground(context, mPrevStartAppName)) {
                dismissOverlay(context)
                return
            }
            dismissOverlay(context)
            return
        }

        // A new package with no overlay showing resets suppression, except when this app itself is
        // on top, where the check ends without touching state.
        if (pkgName != lastPackage && !isOverlayShown()) {
            when {
                pkgName == context.packageName -> return
            }
            suppressed = false
            lastPackage = ""
        }

        val nativeApp = manager.containsPackage(pkgName)
        when {
            nativeApp -> {
                when {
                    !suppressed && !isWhitelisted(pkgName) && !isDeviceLocked(context) -> {
                        val event = isTargetForeground(context, pkgName)
                        when {
                            // Usage stats can name a package whose events show it already left the
                            // foreground; then nothing is shown and any overlay is removed.
                            !event -> {
                                if (isOverlayShown()) dismissOverlay(context)
                                return
                            }
                        }

                        // Lets the next tick notice when focus moves away from the blocked
                        // package.
                        mPrevStartAppName = pkgName

                        when {
                            // With the overlay already up for this package the user is sent home
                            // instead; the non-null assertion relies on getListForPackage
                            // returning a list for any package containsPackage accepted.
                            !isOverlayShown() -> {
                                val list = manager.getListForPackage(pkgName)!!
                                val f = manager.getFactory(list) ?: return
                                showOverlay(context, pkgName, f)
                            }
                            else -> goHome()
                        }
                    }
                }
            }
            else -> {
                when {
                    isOverlayShown() -> dismissOverlay(context)
                }

            }
        }
    }

    override fun isOverlayShown(): Boolean {
        return overlayView?.isShown ?: false
    }

    override fun startWatching() {
        StaticService.changeInterval(
            context,
            this as ServiceStatusListener,
            INTERVAL_IDLE,
            INTERVAL_ACTIVE
        )
        interval = INTERVAL_ACTIVE
    }

    override fun stopMonitoring() {
        // Does nothing while the lock preference is still true.
        when (prefs.get(prefKey, false)) {
            true -> { }
            false -> {
                dismissOverlay(context)
                StaticService.removeListener(context, this as ServiceStatusListener)
            }
        }
    }

    override fun persistState() {
        // Listener registration and the usage-access check happen only while the lock is active,
        // but overlayAllowed is refreshed on every call.
        if (isLockActive()) {
            StaticService.addIntervalListener(appContext, this as ServiceStatusListener, interval)
            startTime = getStartTime()

            // check app permission
            usageStatsAvailable = hasUsageAccess()
        }

        overlayAllowed = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                Settings.canDrawOverlays(appContext)
            }
            else -> true
        }
    }

    override fun onStatusChanged(context: Context, resultCode: Int) {
        // Codes 0 and 2 reload state and 3 runs a foreground check before updateStatus; code 1
        // unregisters receiver and skips updateStatus.
        when (resultCode) {
            0 -> persistState()
            2 -> persistState()
            3 -> checkForegroundApp()
            1 -> {
                val r = receiver
                if (r != null) {
                    context.unregisterReceiver(r)
                    receiver = null
                }
                return
            }
        }
        updateStatus(context)
    }

    override fun stopWatching() {
        StaticService.changeInterval(
            context,
            this as ServiceStatusListener,
            INTERVAL_ACTIVE, INTERVAL_IDLE
        )
        interval = INTERVAL_IDLE
    }

}
