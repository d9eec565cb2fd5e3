package com.telsarix.v3esandroid.appblock.service

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import androidx.core.content.ContextCompat
import com.telsarix.v3esandroid.appblock.AppBlockManager
import com.telsarix.v3esandroid.appblock.AppBlockViewFactory
import com.telsarix.v3esandroid.appblock.applist.AppListCache
import com.telsarix.v3esandroid.appblock.view.BaseBlockActivity
import com.telsarix.v3esandroid.settingmgr.SettingsStore

/**
 * State and plumbing shared by the two lock services: the on/off preference, the locked-app list
 * registration, the packages that can be in front, usage access, and the screen receiver that
 * moves polling between the active and idle interval.
 */
abstract class BaseAppLockService(context: Context) : AppLockController {
    val appContext: Context = context.applicationContext

    /** Set by a block screen (event 100): no lock is shown until the foreground app changes. */
    var suppressed = false
    var lastPackage = ""
    /** The package the lock screen was last shown for; "" when none is up. */
    var mPrevStartAppName = ""
    var usageStatsAvailable = false
    var interval: Long = INTERVAL_ACTIVE
    @JvmField
    var startTime: Long = 0
    /** Screen on/off receiver, registered by updateStatus and dropped on STATUS_DESTROYED. */
    var receiver: BroadcastReceiver? = null

    val prefs = Prefs(appContext)
    val prefKey = "preference_app_lock_service_enabled"

    class Prefs(context: Context) {
        private val store = SettingsStore(context)
        fun get(key: String, defValue: Boolean): Boolean = store.getBoolean(key, defValue)
        fun set(key: String, value: Boolean) = store.putBoolean(key, value)
    }

    private var cachedHomePackages: Set<String>? = null

    /**
     * The packages that can be the app in front: every app with a launcher activity, and the home
     * screens. Read once and again after start, refresh and addLockedPackage.
     */
    val homePackages: Set<String>
        get() {
            cachedHomePackages?.let { return it }
            val set = HashSet<String>()
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            for (info in appContext.packageManager.queryIntentActivities(launcher, 0)) {
                info.activityInfo?.let { set.add(it.packageName) }
            }
            set.addAll(AppListCache.getInstance(appContext).getHomePackages())
            cachedHomePackages = set
            return set
        }

    /**
     * Without usage access: the foreground processes' packages among homePackages, most important
     * first, padded with "" to two entries.
     */
    val recentPackages: List<String>
        get() {
            val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val pkgs = ArrayList<String>()
            val processes = am.runningAppProcesses ?: emptyList()
            for (proc in processes.sortedBy { it.importance }) {
                if (proc.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) continue
                for (pkg in proc.pkgList ?: emptyArray()) {
                    if (homePackages.contains(pkg) && !pkgs.contains(pkg)) pkgs.add(pkg)
                }
            }
            while (pkgs.size < 2) pkgs.add("")
            return pkgs
        }

    /** Registers the locked-app list and starts watching when the lock is on. */
    fun start() {
        cachedHomePackages = null
        registerList()
        persistState()
    }

    fun setEnabled(enabled: Boolean) {
        setLockEnabled(enabled)
    }

    /** Reads the saved locked-app list again and starts over with it. */
    fun refresh() {
        cachedHomePackages = null
        AppListCache.getInstance(appContext).load()
        registerList()
        resetLock()
        persistState()
    }

    fun addLockedPackage(pkgName: String) {
        cachedHomePackages = null
        val list = AppListCache.getInstance(appContext)
        if (!list.lockedAppList.contains(pkgName)) {
            list.lockedAppList.add(pkgName)
            list.save()
        }
        registerList()
    }

    private fun registerList() {
        AppBlockManager.getInstance(appContext)
            .registerFactory(AppListCache.getInstance(appContext), AppBlockViewFactory())
    }

    fun getStartTime(): Long = System.currentTimeMillis()

    /** Whether this app may read usage stats (Settings > Usage access). */
    fun hasUsageAccess(): Boolean {
        val appOps = appContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        @Suppress("DEPRECATION")
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), appContext.packageName
        )
        return mode == AppOpsManager.MODE_ALLOWED
    }

    fun isLockActive(): Boolean = prefs.get(prefKey, false)

    /** This app and the home screens are never locked. */
    fun isWhitelisted(pkgName: String): Boolean {
        return pkgName == appContext.packageName ||
                AppListCache.getInstance(appContext).isHomePackage(pkgName)
    }

    /** True while the keyguard is up: nothing can be opened then, so nothing is locked. */
    fun isDeviceLocked(context: Context): Boolean {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return km.isKeyguardLocked
    }

    fun resetLock() {
        suppressed = false
        lastPackage = ""
        mPrevStartAppName = ""
    }

    /** Closes any block screen and lets the next locked app be blocked again. */
    fun dismissLock() {
        mPrevStartAppName = ""
        appContext.sendBroadcast(
            Intent(BaseBlockActivity.BLOCK_ACTION).setPackage(appContext.packageName)
        )
        suppressed = false
    }

    /**
     * While the lock is on, keeps a screen receiver: polling runs at INTERVAL_ACTIVE while the
     * screen is on and at INTERVAL_IDLE while it is off.
     */
    fun updateStatus(context: Context) {
        if (!isLockActive() || receiver != null) return
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_SCREEN_ON -> startWatching()
                    Intent.ACTION_SCREEN_OFF -> stopWatching()
                }
            }
        }
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        ContextCompat.registerReceiver(context, r, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        receiver = r
    }

    override fun isOverlayShown(): Boolean = false

    companion object {
        const val INTERVAL_ACTIVE: Long = 1000
        const val INTERVAL_IDLE: Long = 5000
    }
}
