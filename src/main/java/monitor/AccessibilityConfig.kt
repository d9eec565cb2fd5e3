package monitor

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityManager
import app.whitelist.store.PreferenceWhiteList
import detection.BrowserType
import detection.DetectData
import detection.PageCloser
import detection.RedirectListener
import detection.SafeUrlPreferences

/**
 * State of accessibility URL detection, shared by AccessibilityController (which sets the
 * listeners), AccessibilityEventConnector (which filters events) and the browser event handlers
 * (which report URLs). Also named config.AccessibilityConfig by a caller: one class.
 */
class AccessibilityConfig internal constructor(
    private val safeUrlPreferences: SafeUrlPreferences,
    private val whiteList: PreferenceWhiteList
) {
    /** Checks a list of URLs seen in one app; same shape as the url listener. */
    fun interface UrlScanner {
        fun requestUrlCheck(
            context: Context, urls: List<String>, packageName: String,
            blocker: RedirectListener?, closer: PageCloser?
        )
    }

    /** Decides which packages' events are handled. */
    inner class PackageFilter {
        fun isTarget(context: Context, packageName: String): Boolean =
            getTargetPackageNames(context).contains(packageName)
    }

    @Volatile private var detectEnabled = false
    @Volatile private var activated = false
    private var detectListener: ((Context, DetectData) -> Unit)? = null
    private var urlListener: ((Context, List<String>, String, RedirectListener?, PageCloser?) -> Unit)? = null
    private val onActivated: (() -> Unit)? = null
    private val targetPackages = LinkedHashSet<String>(
        BrowserType.entries.filter { it != BrowserType.OTHER }.map { it.packageName })
    private val filter = PackageFilter()

    /** True when an accessibility service of this app is enabled in the system settings. */
    fun isServiceEnabled(context: Context): Boolean {
        val am = context.applicationContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
            .any { it.resolveInfo?.serviceInfo?.packageName == context.applicationContext.packageName }
    }

    /** True between AccessibilityEventConnector.activate and deactivate. */
    fun isServiceRunning(): Boolean = activated

    /** True while accessibility detection is switched on (setDetectEnabled). */
    fun isEnabled(context: Context): Boolean = detectEnabled

    fun setDetectEnabled(context: Context, enabled: Boolean) {
        detectEnabled = enabled
    }

    fun setDetectListener(listener: (Context, DetectData) -> Unit) {
        detectListener = listener
    }

    fun setUrlListener(listener: ((Context, List<String>, String, RedirectListener?, PageCloser?) -> Unit)?) {
        urlListener = listener
    }

    fun getUrlCheckListener(): ((Context, List<String>, String, RedirectListener?, PageCloser?) -> Unit)? = urlListener

    /** Hands URLs that need a verdict to the detect listener (the app's server check). */
    fun checkUrls(context: Context, data: DetectData) {
        detectListener?.invoke(context, data)
    }

    /** The url listener as a scanner, or null when none is set. */
    fun urlScanner(): UrlScanner? = urlListener?.let { listener ->
        UrlScanner { context, urls, packageName, blocker, closer -> listener(context, urls, packageName, blocker, closer) }
    }

    fun getSafeUrlPreferences(): SafeUrlPreferences = safeUrlPreferences

    fun packageFilter(): PackageFilter = filter

    fun setActivated(activated: Boolean) {
        this.activated = activated
    }

    fun activationListener(): (() -> Unit)? = onActivated

    fun updatePackageNames(context: Context, packageNames: Set<String>) {
        synchronized(targetPackages) { targetPackages.addAll(packageNames) }
    }

    fun getTargetPackageNames(context: Context): Collection<String> =
        synchronized(targetPackages) { ArrayList(targetPackages) }
}
