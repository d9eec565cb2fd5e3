/*
 * Runs a VPN-based URL detection session: startDetection fills the shared VpnConfig and asks the
 * detection service to start, and stopDetection asks it to stop. notifyServiceStarted and
 * notifyServiceStopped update the reported category and run the registered callbacks on the main
 * thread. During a session a GatewayDetector hands each observed URL to one of two batchers. Each
 * batcher groups its URLs by package and forwards them either to the registered URL callback or to
 * the unsafe-URL notifier.
 */
package com.telsarix.mobileurldetection.vpn.detector

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.batch.UrlBatcher
import app.common.CommonMethods
import app.whitelist.store.PreferenceWhiteList
import com.telsarix.mobileurldetection.vpn.VpnDetectionService
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayDetector
import com.telsarix.mobileurldetection.vpn.options.VpnPermissionHelper
import detection.BrowserType
import detection.DetectData
import detection.DetectOption
import detection.DetectUrlData
import detection.LogCategory
import detection.SafeUrlPreferences
import detection.UnsafeUrlNotifier
import com.telsarix.mobileurldetection.vpn.data.model.UrlPackageInfo
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VpnDetector internal constructor(
    private val targetBrowser: SafeUrlPreferences,
    private val whiteList: PreferenceWhiteList,
    private val unSafeListener: UnsafeUrlNotifier,
    private val vpnPermission: VpnPermissionHelper,
) {
    /**
     * currentDetectingType is what detectingType reports, while pendingDetectingType holds the
     * category requested by the last successful startDetection so notifyServiceStarted can copy it
     * back.
     */
    private var currentDetectingType = LogCategory.NONE
    private var pendingDetectingType = LogCategory.NONE
    /**
     * Functions run once by the next notifyServiceStopped that does not skip callbacks.
     */
    private val completeCallbacks = ArrayList<() -> Unit>()
    val detectingType: LogCategory get() = currentDetectingType
    val vpnConfig = VpnConfig()
    val callbacks = DetectorCallbacks(this)

    fun startDetection(
        context: Context,
        detectingType: LogCategory,
        notificationConfig: NotificationConfig,
        allowedApplications: List<String>,
    ) {
        // Each start discards queued completion functions and queues the type callback registered
        // at this moment, so replacing typeCallback later does not change what this session runs.
        completeCallbacks.clear()
        callbacks.typeCallback?.let(completeCallbacks::add)
        // Without VPN permission the method returns here, leaving the type callback queued and the
        // detecting type unchanged.
        if (!vpnPermission.isVpnPrepared(context)) {
            return
        }
        vpnConfig.notificationConfig = notificationConfig
        // Cleared before adding so applications from a previous session do not carry over.
        vpnConfig.allowedApplications.clear()
        vpnConfig.allowedApplications.addAll(allowedApplications)
        val appContext = context.applicationContext
        // Construction has finished before startDetection can run, so the collectors these lambdas
        // use are already initialized even though they are declared further down.
        val gatewayDetector =
            GatewayDetector(
                detectingType,
                { data -> urlCollector.add(appContext, data) },
                { data -> unSafeUrlCollector.add(appContext, data) },
            )
        vpnConfig.gatewayFactory = gatewayDetector
        val intent = Intent(VpnDetectionService.getInstance().startAction)
        intent.setPackage(context.packageName)
        ContextCompat.startForegroundService(context, intent)
        // Both fields are set only after the start request is sent; the early return above leaves
        // them untouched.
        pendingDetectingType = detectingType
        currentDetectingType = detectingType
    }

    fun stopDetection(
        context: Context,
        complete: () -> Unit,
    ) {
        // The completion function is queued rather than called, so it runs only once
        // notifyServiceStopped fires without skipping callbacks.
        completeCallbacks.add(complete)
        // Reports NONE at once, before any stop notification arrives.
        currentDetectingType = LogCategory.NONE
        val intent = Intent(VpnDetectionService.getInstance().stopAction)
        intent.setPackage(context.packageName)
        context.startService(intent)
    }

    fun notifyServiceStarted() {
        // Copies the category requested by the last startDetection into the reported value.
        currentDetectingType = pendingDetectingType
        CoroutineScope(Dispatchers.Main).launch {
            callbacks.startCallback?.invoke()
        }
    }

    fun notifyServiceStopped(skipCallbacks: Boolean = false) {
        currentDetectingType = LogCategory.NONE
        if (!skipCallbacks) {
            // Snapshots and clears the queue synchronously, so functions queued after this point
            // wait for the next stop notification; with skipCallbacks true the queue is kept as it
            // is.
            val pendingCallbacks = completeCallbacks.toList()
            completeCallbacks.clear()
            CoroutineScope(Dispatchers.Main).launch {
                pendingCallbacks.forEach { it.invoke() }
            }
        }
    }

    // Batches collected URLs, groups them by package and reports the whitelisted ones
    private val urlCollector =
        UrlBatcher(100L) { context, items ->
            val packageMap = ConcurrentHashMap<String, ArrayList<String>>()
            // Groups the batch by package, keeping arrival order: items (a, u1), (b, u2), (a, u3)
            // become a with [u1, u3] and b with [u2].
            for (item in items) {
                if (!packageMap.containsKey(item.pkgName)) {
                    packageMap[item.pkgName] = ArrayList()
                }
                packageMap[item.pkgName]!!.add(item.url)
            }
            packageMap.entries.forEach { packageData ->
                packageData.key.let { pkgName ->
                    if (targetBrowser.isEnabledForPackage(context, pkgName)) {
                        // A missing app label becomes an empty string.
                        val appName = CommonMethods.getAppLabel(context, pkgName) ?: ""
                        val option = DetectOption(null, null, callbacks.onDetecting)
                        val safeUrls = whiteList.filterHosts(context, packageData.value)
                        val detectInfo = DetectData(safeUrls.map(::DetectUrlData), pkgName, appName, option)
                        // When no URL callback is set, the grouped data is built and then
                        // discarded.
                        callbacks.urlCallback?.invoke(context, detectInfo)
                    }
                }
            }
        }

    // Batches unsafe URLs, groups them by package and passes them to the unsafe listener
    private val unSafeUrlCollector =
        UrlBatcher(100L) { context, items ->
            val packageMap = ConcurrentHashMap<String, ArrayList<UrlPackageInfo>>()
            for (item in items) {
                if (!packageMap.containsKey(item.pkgName)) {
                    packageMap[item.pkgName] = ArrayList()
                }
                packageMap[item.pkgName]!!.add(item)
            }
            packageMap.entries.forEach { packageData ->
                packageData.key.let { pkgName ->
                    val browserType = BrowserType.fromPackageName(pkgName)?.name ?: pkgName
                    if (targetBrowser.isEnabledForPackage(context, browserType)) {
                        val appName = CommonMethods.getAppLabel(context, pkgName) ?: ""
                        val option = DetectOption(null, null, callbacks.onDetecting)
                        // Every URL in the group is reported together with its payload; this path
                        // applies no whitelist filtering.
                        val unsafeUrls = packageData.value.map { DetectUrlData(it.url, it.payload) }
                        val detectInfo = DetectData(unsafeUrls, pkgName, appName, option)
                        unSafeListener.notifyUnsafeUrl(context, detectInfo, true)
                    }
                }
            }
        }
}
