/*
 * Runs the accessibility detection path. URLs seen by the accessibility config are filtered
 * through a preference whitelist and matched against the shared UrlResultCache. They are then
 * either sent for checking or reported as already known to be unsafe. Checked results come back
 * through saveData, which stores them in that cache so later sightings within the timeout can be
 * answered from it. The whitelist object is exposed internally so MobileUrlDetector can share it
 * with its whitelist holder.
 */
package com.telsarix.mobileurldetection.accessibility

import accessibility.AccessibilityEventConnector
import accessibility.AccessibilityServiceChecker
import android.content.Context
import app.common.CommonMethods
import app.whitelist.store.PreferenceWhiteList
import com.telsarix.mobileurldetection.AppResourceIds
import detection.DetectData
import detection.DetectOption
import detection.DetectUrlData
import detection.SafeUrlPreferences
import detection.UnsafeUrlNotifier
import detection.VerifiedUrlData
import monitor.AccessibilityConfig

class AccessibilityController(targetBrowser: SafeUrlPreferences, unSafeListener: UnsafeUrlNotifier) {

    val urlChecker: AccessibilityConfig
    val serviceChecker: AccessibilityServiceChecker
    val notifier: AccessibilityEventConnector
    private val unsafeListener: UnsafeUrlNotifier
    private val cache: PreferenceWhiteList

    fun clearCache() {
        UrlResultCache.clear()
    }

    /**
     * Returns the same instance as serviceChecker.
     */
    val resultStoreCopy: AccessibilityServiceChecker
        get() = this.serviceChecker

    /**
     * Returns the same instance as notifier.
     */
    val notifierCopy: AccessibilityEventConnector
        get() = this.notifier

    internal val urlCache: PreferenceWhiteList
        get() = this.cache


    /**
     * Passed as the DetectOption result callback below, so results delivered through that option
     * are cached under their URL.
     */
    fun saveData(data: VerifiedUrlData) {
        UrlResultCache.put(data)
    }

    /**
     * The notifier wraps urlChecker, so urlChecker must be built before it, and urlChecker itself
     * needs the cache.
     */
    init {
        this.unsafeListener = unSafeListener
        this.cache = PreferenceWhiteList(AppResourceIds.ResIdsBatchD.txtGoogleMap)
        this.urlChecker = AccessibilityConfig(targetBrowser, cache)
        this.serviceChecker = AccessibilityServiceChecker()
        this.notifier = AccessibilityEventConnector(urlChecker)
        // If any URL is not cached, the whole list is sent for checking; cached unsafe results are reported directly
        this.urlChecker.setUrlListener { context, urlList, packageName, blocker, closer ->
            val filteredList = cache.filterHosts(context, urlList)
            // An empty filtered list ends handling with no check and no notification.
            if (filteredList.isNotEmpty()) {
                val filterResult = UrlResultCache.lookup(
                    filteredList
                )
                // For example, with a cached as unsafe, b cached as safe and c not cached, c lands
                // in remainsList, so a, b and c are all sent to checkUrls.
                if (filterResult.remainsList.isNotEmpty()) {
                    var appLabel = CommonMethods
                        .getAppLabel(context, packageName)
                    // A missing app label becomes an empty string so DetectData gets a non-null
                    // label.
                    if (appLabel == null) {
                        appLabel = ""
                    }
                    val option = DetectOption(
                        blocker, closer,
                        { _, data -> this.saveData(data) }
                    )
                    val uniqueData = mutableListOf<DetectUrlData>()
                    for (urlData in filteredList) {
                        uniqueData.add(DetectUrlData(urlData))
                    }
                    val detectData = DetectData(
                        uniqueData,
                        packageName,
                        appLabel,
                        option
                    )
                    this.urlChecker.checkUrls(context, detectData)
                }
                // This runs whether or not a check started above. When no cached entry is unsafe,
                // notifyUnsafeUrl is not called.
                var appLabel = CommonMethods
                    .getAppLabel(context, packageName)
                if (appLabel == null) {
                    appLabel = ""
                }
                val option = DetectOption(
                    blocker,
                    closer,
                    { _, data -> this.saveData(data) }
                )
                // Continuing the example, only a is kept, since b's cached result is safe.
                val unSafeList = filterResult.foundsList
                    .filter { !it.dataHolder.isSafeValue }
                val dataList = unSafeList.map { it.dataHolder }
                // Each reported entry carries the URL and verified value stored in the cache
                // rather than the result of a fresh check.
                val uniqueData = dataList.map {
                    DetectUrlData(
                        it.urlValue,
                        it.verifiedValue
                    )
                }

                val detectData = DetectData(
                    uniqueData,
                    packageName,
                    appLabel,
                    option
                )

                // The false flag matches the false that MobileUrlDetector passes for accessibility
                // detections.
                if (uniqueData.isNotEmpty()) {
                    this.unsafeListener.notifyUnsafeUrl(context, detectData, false)
                }
            }
        }
    }

}
