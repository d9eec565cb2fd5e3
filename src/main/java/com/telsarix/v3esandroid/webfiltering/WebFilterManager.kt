/*
 * Switches web filtering between off, accessibility and VPN (HTTP) modes by driving
 * WebFilteringSdkController and recording the chosen mode in WebFilteringPreferences. The ensure
 * methods store the mode first, then start the controller only when the needed permission or state
 * check passes. start, disable, runIfAllowed and promptIfNeeded hang their follow-up work on the
 * controller's stop or start callbacks, so it runs after the change has happened. A private
 * SharedPreferences file holds the on/off flag read by isOn. Per-browser enabling is handed to the
 * MobileUrlDetector registry by package name.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import android.content.SharedPreferences
import app.browser.BrowserApp
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.v3esandroid.auth.DeviceInfo
import com.telsarix.v3esandroid.database.entity.AppPackageInfo
import com.telsarix.v3esandroid.permission.PermissionChecker
import detection.LogCategory

object WebFilterManager {

    @JvmStatic
    fun setEnabled(context: Context, app: BrowserApp, enabled: Boolean) {
        MobileUrlDetector.getInstance().browserRegistry
            .setEnabledForPackage(context, app.packageName, enabled)
    }

    @JvmStatic
    fun isEnabledFor(context: Context, app: BrowserApp): Boolean {
        return MobileUrlDetector.getInstance().browserRegistry
            .isEnabledForPackage(context, app.packageName)
    }

    @JvmStatic
    fun disable(context: Context) {
        WebFilteringSdkController.stopWithCallback(context) {
            // Written inside the callback, so the off flag and the NONE mode are recorded only
            // once the controller reports the stop.
            getPreferences(context).edit().putBoolean(KEY_FILTERING_ON, false).apply()
            WebFilteringPreferences.setFilteringType(context, LogCategory.NONE)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun ensureAccessibility(context: Context, callback: (() -> Unit)? = null) {
        // The mode is stored before the checks, so it changes even when filtering is not started
        // here.
        WebFilteringPreferences.setFilteringType(context, LogCategory.ACCESSIBILITY)
        if (!PermissionChecker.isAccessibilityEnabled(context)) {
            return
        }
        // When this app is MDM profile owner, the method returns without initializing and the
        // callback never runs.
        if (DeviceInfo.isMdmProfileOwner(context)) {
            return
        }
        WebFilteringSdkController.initialize(context) {
            callback?.invoke()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun ensureVpnHttp(context: Context, callback: (() -> Unit)? = null) {
        // As in ensureAccessibility, VPN_HTTP stays stored even when the VPN is not prepared and
        // nothing starts.
        WebFilteringPreferences.setFilteringType(context, LogCategory.VPN_HTTP)
        if (!PermissionChecker.isVpnPrepared(context)) {
            return
        }
        WebFilteringSdkController.startWithCallback(context) {
            callback?.invoke()
        }
    }

    /** Starts the VPN (HTTP) detector: VpnSetting's restart and delayed start. */
    @JvmStatic
    fun startVpn(context: Context) = ensureVpnHttp(context)

    /** Accessibility filtering, when the accessibility service is already on (SettingWorker). */
    @JvmStatic
    fun enableFiltering(context: Context) = ensureAccessibility(context)

    /**
     * Starts VPN filtering again after the VPN crashed (VpnStatusReceiver), for the stored browser
     * packages that are installed; with [restart] a running detector is stopped first.
     */
    @JvmStatic
    fun start(context: Context, packages: List<AppPackageInfo>, restart: Boolean) {
        val names = packages.map { it.packageName }
        // Kept as a lambda so it can run either at once or from the stop callback.
        val begin = { WebFilteringSdkController.startFor(context, names) }
        // Without restart, or when filtering is not enabled, startFor is called directly with no
        // stop first.
        if (restart && WebFilteringSdkController.isWebFilteringEnabled(context)) {
            WebFilteringSdkController.stopWithCallback(context) { begin() }
        } else {
            begin()
        }
    }

    fun isOn(context: Context) = getPreferences(context).getBoolean(KEY_FILTERING_ON, false)

    fun getFilterMode(context: Context) =
        WebFilteringPreferences.getFilteringType(context)

    fun runIfAllowed(context: Context, complete: () -> Unit) {
        // The gate passes only when the filter is used and its type is 0; otherwise complete runs
        // at once. Past the gate, a running controller is stopped before complete runs.
        if (!WebFilterSettings.isWebFilterUsed(context) || !WebFilterSettings.isFilterTypeZero(context)) {
            return complete()
        }
        if (WebFilteringSdkController.isWebFilteringEnabled(context)) {
            WebFilteringSdkController.stopWithCallback(context, complete)
        } else {
            complete()
        }
    }

    fun promptIfNeeded(context: Context, complete: (() -> Unit)? = null) {
        if (!WebFilterSettings.isWebFilterUsed(context) || !WebFilterSettings.isFilterTypeZero(context)) {
            // Returns Unit whether or not complete is null.
            return complete?.invoke() ?: Unit
        }
        // An already-enabled controller is left as it is; otherwise it is started with complete
        // handed over as its callback.
        if (WebFilteringSdkController.isWebFilteringEnabled(context)) {
            complete?.invoke()
        } else {
            WebFilteringSdkController.startWithCallback(context, complete)
        }
    }

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)

    private val PREF_FILE_NAME = "setting_pref"
    private val KEY_FILTERING_ON = "web_filtering_on_off"
}
