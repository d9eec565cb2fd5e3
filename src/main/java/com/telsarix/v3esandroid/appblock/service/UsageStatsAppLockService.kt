/*
 * Blocks listed apps by starting a lock Activity from the LockScreenFactory intent, driven by
 * StaticService ticks that reach onStatusChanged, where code 3 runs checkForegroundApp. Each check
 * maps recent usage stats by lastTimeUsed into a TreeMap and takes up to two newest listed
 * packages as current and previous, or falls back to recentPackages without usage access.
 * AppBlockLifecycleCallbacks reports whether the block screen is up and in which mode, which
 * decides dismissal, and lockListener on BaseBlockActivity feeds suppression back. persistState
 * must run first to set usageStatsAvailable.
 */
package com.telsarix.v3esandroid.appblock.service

import android.annotation.TargetApi
import android.app.usage.UsageEvents
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.telsarix.v3esandroid.appblock.AppBlockLifecycleCallbacks
import com.telsarix.v3esandroid.appblock.AppBlockManager
import com.telsarix.v3esandroid.appblock.LockEventCallback
import com.telsarix.v3esandroid.appblock.LockMode
import com.telsarix.v3esandroid.appblock.LockScreenFactory
import com.telsarix.v3esandroid.appblock.applist.AppListCache
import com.telsarix.v3esandroid.appblock.view.BaseBlockActivity
import com.telsarix.v3esandroid.main.V3EndpointSecurityApp
import com.telsarix.v3esandroid.service.ServiceStatusListener
import com.telsarix.v3esandroid.service.StaticService
import java.util.ArrayList
import java.util.SortedMap
import java.util.TreeMap

class UsageStatsAppLockService(private val context: Context) : BaseAppLockService(context), AppLockController,
    ServiceStatusListener {
    private var lifecycleTracker = AppBlockLifecycleCallbacks()
    /**
     * Registered on BaseBlockActivity at each launch; type 100 sets suppressed and -100 clears
     * lastPackage.
     */
    private val lockListener = object : LockEventCallback {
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

    /**
     * Walks the snapshot from the most recent entry and keeps at most two
     * packages that are contained in homePackages.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun collectBlockedPackages(snapshot: SortedMap<Long, UsageStats>): ArrayList<String> {
        val pkgNames = ArrayList<String>()
        var s: UsageStats? = null
        run {
            // TreeMap keys ascend, so walking from the last index visits the newest first; unlike
            // the overlay variant the result may hold zero, one or two entries. Example: keys 10
            // to a, 20 to b, 30 to c with a and c listed yields [c, a].
            var i = snapshot.size - 1
            val keys = snapshot.keys.toTypedArray()
            while (i >= 0) {
                s = snapshot[keys[i]]
                var packageName = s!!.packageName
                if (homePackages.contains(packageName)) {
                    pkgNames.add(packageName)
                    if (pkgNames.size == 2) {
                        break
                    }
                }
                i--
            }
        }
        return pkgNames
    }

    /**
     * Same replay as the overlay variant, but the result starts at 0 on each call, so no event for
     * pkgName gives 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getLastEventType(context: Context, pkgName: String): Int {
        val time = System.currentTimeMillis()
        // usage events of the last five minutes
        val usm = context.getSystemService("usagestats") as UsageStatsManager
        val events = usm.queryEvents(time - 1000 * 60 * 5, time)

        var prevClassName = ""
        var eventType = 0
        while (events.hasNextEvent()) {
            val event = UsageEvents.Event()
            events.getNextEvent(event)

            if (event.packageName != pkgName) continue

            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                prevClassName = event.className
                eventType = event.eventType
                continue
            }

            if (prevClassName != event.className) continue

            eventType = event.eventType
            prevClassName = ""
        }
        return eventType
    }

    override fun startWatching() {
        StaticService.changeInterval(
            appContext,
            this as ServiceStatusListener,
            INTERVAL_IDLE,
            INTERVAL_ACTIVE
        )
        interval = INTERVAL_ACTIVE
    }

    /**
     * The preference is written before stopMonitoring, which only tears down once it reads false.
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

    override fun onStatusChanged(context: Context, resultCode: Int) {
        // Codes 0 and 2 reload state and 3 checks the foreground before updateStatus; code 1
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

    override fun stopMonitoring() {
        when (prefs.get(prefKey, false)) {
            true -> { }
            false -> {
                dismissLock()
                StaticService.removeListener(appContext, this as ServiceStatusListener?)
            }
        }
    }

    override fun persistState() {
        if (isLockActive()) {
            StaticService.addIntervalListener(appContext, this as ServiceStatusListener, interval)
            startTime = getStartTime()

            // check app permission
            usageStatsAvailable = hasUsageAccess()
        }
    }

    /**
     * To monitor foreground running application
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun checkForegroundApp() {
        val manager = AppBlockManager.getInstance(appContext)
        var pkgName: String? = null
        var prevPkg: String? = null
        var events = 0
        val time = System.currentTimeMillis()
        // Without usage access, fall back to recentPackages
        when (usageStatsAvailable) {
            true -> {
                // usage of the last five minutes
                val appList = context.getSystemService("usagestats") as UsageStatsManager
                val stats = appList.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 5 * 60 * 1000, time)

                if (stats.size > 0) {
                    // Stats sharing a lastTimeUsed overwrite one another, so only the last one
                    // seen for that timestamp is kept.
                    val statsMap = TreeMap<Long, UsageStats>()
                    for (usageStats in stats) {
                        val lastTimeUsed = usageStats.lastTimeUsed
                        statsMap[lastTimeUsed] = usageStats
                    }
                    val pkgNames: ArrayList<String>? = if (!statsMap.isEmpty()) collectBlockedPackages(statsMap) else null
                    if (pkgNames != null && pkgNames.size > 0) {
                        pkgName = pkgNames[0]
                        if (pkgNames.size > 1) {
                            prevPkg = pkgNames[1]
                        }
                    }
                    // check activity events
                    events = getLastEventType(context, pkgName ?: "")
                } else {
                    val pkgs = recentPackages
                    pkgName = pkgs[0]
                    prevPkg = pkgs[1]
                }

            }
            false -> {
                val pkgs = recentPackages
                pkgName = pkgs[0]
                prevPkg = pkgs[1]
            }
        }
        // Bypass null error
        if (pkgName == null) return

        // While the block screen is up, it is dismissed when neither the top nor the previous
        // package is the locked one.
        if (lifecycleTracker.shouldShowBlock() && prevPkg != null) {
            if (mPrevStartAppName != "" && pkgName != mPrevStartAppName && prevPkg != mPrevStartAppName) {
                dismissLock()
                return
            }

            // With the main activity active, dismiss when the previous package is another listed
            // package, or an unlisted one that AppListCache accepts through isHomePackage.
            if (lifecycleTracker.isMainActive) {
                val newNativePkg = manager.containsPackage(prevPkg)
                if (!newNativePkg && AppListCache.getInstance(appContext).isHomePackage(prevPkg)) {
                    dismissLock()
                    return
                } else if (newNativePkg) {
                    dismissLock()
                    return
                }
            }
        }

        // A new top package in mode B clears suppression, unless this app is on top with its main
        // activity inactive and the previous package equals lastPackage, where the check ends.
        if (pkgName != lastPackage && lifecycleTracker.blockState == LockMode.modeB()
            && prevPkg != null
        ) {
            when {
                pkgName == context.packageName &&
                        !lifecycleTracker.isMainActive && prevPkg == lastPackage ->
                    return
                else -> {
                    suppressed = false
                    lastPackage = ""
                }
            }
        }
        val list = manager.getListForPackage(pkgName)
        if (list != null && !suppressed && !lifecycleTracker.shouldShowBlock()
            && !isWhitelisted(pkgName) && !isDeviceLocked(context)
        ) {
            // MOVE_TO_FOREGROUND is 1, so a larger value such as MOVE_TO_BACKGROUND (2) means the
            // app already left and nothing launches; 0, no event, still launches.
            if (events > 1) return
            // Set before the factory lookup, so it is recorded even when no factory is found.
            mPrevStartAppName = pkgName
            val f = manager.getFactory(list) ?: return
            launchLockScreen(context, pkgName, f)
        }
    }

    /**
     * Returns to INTERVAL_IDLE and records it for the next persistState registration.
     */
    override fun stopWatching() {
        StaticService.changeInterval(
            appContext,
            this as ServiceStatusListener,
            INTERVAL_ACTIVE, INTERVAL_IDLE
        )
        interval = INTERVAL_IDLE
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context, while NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep the lock screen out of the back stack and recents; afterwards
     * blockState becomes mode A and lockListener is registered.
     */
    private fun launchLockScreen(context: Context, pkgName: String, f: LockScreenFactory) {
        val intent = f.createIntent(context)
        intent.putExtra("pin.req.id", 9)
        intent.putExtra("lock.app", pkgName)
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        context.startActivity(intent)
        lifecycleTracker.blockState = LockMode.modeA()
        BaseBlockActivity.setDismissListener(lockListener)
    }

}
