/*
 * Serves as one lazily created, process-wide entry point that wires an accessibility path and a
 * VPN path around a single shared SafeUrlPreferences and UnsafeUrlNotifier. startDetection picks a
 * path from the config type and turns the other one off first. It disables accessibility detection
 * before the VPN starts, and it stops the VPN before accessibility detection is enabled. Verified
 * URLs come back through reportVerifiedUrl, which asks getDetectionType which path is live and
 * stores the data in that path. Listeners and loggers are handed on to the controllers and to
 * global loggers rather than kept here.
 */
package com.telsarix.mobileurldetection

import app.log.LogHub
import app.log.Logger
import app.log.NoTypeLogger
import app.log.VpnLogger
import app.whitelist.store.WhiteListHolderImpl
import android.content.Context
import com.telsarix.mobileurldetection.accessibility.AccessibilityController
import com.telsarix.mobileurldetection.vpn.VpnChecker
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import com.telsarix.mobileurldetection.whitelist.WhitelistStore
import detection.DetectData
import detection.LogCategory
import detection.SafeUrlPreferences
import detection.UnsafeUrlNotifier
import detection.VerifiedUrlData

class MobileUrlDetector private constructor() {
    companion object {
        private var instance: MobileUrlDetector? = null
        private val lock: Any = Any()

        @JvmStatic
        fun getInstance(): MobileUrlDetector {
            // Creation happens under the lock, so concurrent first calls build only one instance.
            synchronized(lock) {
                if (instance == null) {
                    try {
                        instance = MobileUrlDetector()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
            }
            return instance!!
        }
    }

    val browserRegistry: SafeUrlPreferences
    private var unsafeListener: UnsafeUrlNotifier
    val accessibilityController: AccessibilityController
    val vpnController: VpnChecker
    val whitelistManager: WhitelistStore


    private fun dispatchDetection(type: LogCategory, detectData: DetectData) {
    }

    /**
     * Order matters here: both controllers receive the same preferences and unsafe-URL notifier,
     * so those are created first, and the whitelist holder needs both controllers.
     */
    init {
        this.browserRegistry = SafeUrlPreferences()
        this.unsafeListener = UnsafeUrlNotifier()
        this.accessibilityController = AccessibilityController(this.browserRegistry, this.unsafeListener)
        this.vpnController = VpnChecker(this.browserRegistry, this.unsafeListener)
        // Takes the VPN controller's state store and the accessibility controller's URL cache, so
        // it can only be built after both controllers exist.
        this.whitelistManager = WhiteListHolderImpl(this.vpnController.stateStore, this.accessibilityController.urlCache)
    }

    /**
     * UrlResultCache is a single object, so this empties cached accessibility results for every
     * AccessibilityController, not only this one's.
     */
    fun stop() {
        this.accessibilityController.clearCache()
        this.vpnController.resetStatus()
    }

    /**
     * Accessibility is chosen only when its service is both enabled and running; otherwise the
     * answer is whatever type the VPN detector currently holds.
     */
    fun getDetectionType(context: Context): LogCategory {
        return if (this.accessibilityController.urlChecker.isServiceEnabled(context) && this.accessibilityController.urlChecker.isServiceRunning()) {
            LogCategory.ACCESSIBILITY
        } else {
            this.vpnController.detector.detectingType
        }
    }

    /**
     * Data reported while the type is NONE is dropped, and any type other than ACCESSIBILITY or
     * NONE sends it to the VPN controller's status.
     */
    fun reportVerifiedUrl(context: Context, data: VerifiedUrlData) {
        val type = getDetectionType(context)
        if (type == LogCategory.ACCESSIBILITY) {
            this.accessibilityController.saveData(data)
        } else if (type != LogCategory.NONE) {
            this.vpnController.updateStatus(data)
        }
    }

    /**
     * The third argument tells the caller which path fired: true for the VPN callback and false
     * for accessibility. Assigning urlCallback replaces any earlier VPN callback.
     */
    fun registerDetectListener(event: (Context, DetectData, Boolean) -> Unit) {
        this.vpnController.detector.callbacks.urlCallback = { context, detectData ->
            this.dispatchDetection(LogCategory.VPN_DOMAIN, detectData)
            event(context, detectData, true)
        }
        this.accessibilityController.urlChecker.setDetectListener { context, detectData ->
            this.dispatchDetection(LogCategory.ACCESSIBILITY, detectData)
            event(context, detectData, false)
        }
    }

    /**
     * The same logger, possibly null, is assigned to all three global loggers.
     */
    fun applyConfig(logger: Logger?) {
        VpnLogger.logger = logger
        LogHub.logger = logger
        NoTypeLogger.logger = logger
    }

    /**
     * The notifier set here is the one AccessibilityController uses to report cached unsafe URLs,
     * and VpnChecker was also given it at construction.
     */
    fun detectWebHistory(listener: ((Context, DetectData, Boolean) -> Unit)?) {
        this.unsafeListener.setUnSafeUrlListener(listener)
    }

    /**
     * Any type other than ACCESSIBILITY, including NONE, takes the VPN path.
     */
    fun startDetection(data: VpnConfig, completeListener: () -> Unit) {
        if (data.type == LogCategory.ACCESSIBILITY) {
            startAccessibilityMode(data.context, completeListener)
        } else {
            startVpnMode(data, completeListener)
        }
    }

    /**
     * Detection is enabled and the caller is notified only when stopVpn invokes its completion
     * block.
     */
    private fun startAccessibilityMode(context: Context, callback: () -> Unit) {
        this.vpnController.stopVpn(context) {
            this.accessibilityController.urlChecker.setDetectEnabled(context, true)
            callback()
        }
    }

    /**
     * Accessibility detection is disabled before the VPN starts. reportVerifiedUrl is passed in to store
     * the URLs the VPN path verifies.
     */
    private fun startVpnMode(data: VpnConfig, callback: () -> Unit) {
        this.accessibilityController.urlChecker.setDetectEnabled(data.context, false)
        this.vpnController.checkSafety(data, this::reportVerifiedUrl, callback)
    }

    /**
     * Accessibility detection is switched off too, inside the same completion block, and callback
     * may be null.
     */
    fun stopVpn(context: Context, callback: (() -> Unit)?) {
        this.vpnController.stopVpn(context) {
            this.accessibilityController.urlChecker.setDetectEnabled(context, false)
            callback?.invoke()
        }
    }

}
