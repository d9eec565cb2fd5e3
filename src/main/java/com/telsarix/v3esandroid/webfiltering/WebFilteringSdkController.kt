/*
 * Starts and stops URL detection in MobileUrlDetector and connects its results to blocking. Every
 * start path first registers two listeners. Live detections are normalized and passed to
 * UrlFilter, whose result lambda redirects through BlockedSiteRedirector. History detections reuse
 * the verdict already attached to each item. initialize starts accessibility-mode detection. The
 * start functions build an HTTP-mode VPN config that is limited to installed browser packages and
 * uses DNS servers from remote config.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import android.webkit.URLUtil
import app.browser.BrowserApp
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.VpnDetectionService
import com.telsarix.mobileurldetection.vpn.data.model.ChannelConfig
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.data.model.ThreadPriority
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import com.telsarix.v3esandroid.notimgr.NotificationChannels
import detection.LogCategory
import detection.VerifiedUrlData
import remoteconfig.RemoteConfigHandler
import webfilter.prefs.PrefUtils

/**
 * 웹 필터링 SDK(MobileUrlDetector) 의 감지 시작/중지와 URL 감지 콜백 등록을 담당.
 */
object WebFilteringSdkController {

    /**
     * URL 감지 / 웹 기록 감지 콜백 등록.
     * 감지된 URL 은 서버 검사 후 차단 처리하고, isHttp 일 때 검사 결과를 보고.
     */
    private fun registerCallbacks() {
        MobileUrlDetector.getInstance().registerDetectListener { context, detectedUrls, isHttp ->
            for (urlData in detectedUrls.items) {
                // Only the filter gets the normalized URL. The raw value is what is stored,
                // redirected and reported, so it matches what the detector saw.
                UrlFilter(context, normalizeUrl(urlData.rawValue)) { redirectUrl, category ->
                    val serverData = WebFilteringServerData(
                        redirectUrl = redirectUrl,
                        category = category,
                        url = urlData.rawValue
                    )
                    BlockedSiteRedirector.handleBlockedUrl(
                        context = context,
                        url = urlData.rawValue,
                        packageName = detectedUrls.packageName,
                        option = detectedUrls.detectOption,
                        serverData = serverData
                    )
                    // The report carries a literal false and a fresh copy of the server data,
                    // built from the same three fields.
                    val verifyData = VerifiedUrlData(
                        urlData.rawValue,
                        false,
                        WebFilteringServerData(serverData.redirectUrl, serverData.category, serverData.url)
                    )
                    // Only detections flagged isHttp are reported back to the detector. The
                    // redirect above happens in every case.
                    if (isHttp) {
                        MobileUrlDetector.getInstance().reportVerifiedUrl(context, verifyData)
                    }
                }
            }
        }
        // History items are not checked again. Each item's verifiedData is cast to
        // WebFilteringServerData and used as the verdict.
        MobileUrlDetector.getInstance().detectWebHistory { context, localHistoryUrl, _ ->
            for (items in localHistoryUrl.items) {
                BlockedSiteRedirector.handleBlockedUrl(
                    context = context,
                    url = items.rawValue,
                    packageName = localHistoryUrl.packageName,
                    option = localHistoryUrl.detectOption,
                    serverData = items.verifiedData as WebFilteringServerData
                )
            }
        }
    }

    /**
     * HTTP 감지 모드로 VPN 시작 — DNS 서버 / 대상 브라우저 앱 / 알림 설정 적용.
     */
    private fun startFiltering(
        context: Context,
        blockedAppList: List<String>,
        callback: (() -> Unit)?
    ) {
        val parsedList: List<String> = PrefUtils.parsePrefList(RemoteConfigHandler.getDnsAddress(context))

        val vpnService = VpnDetectionService.getInstance()
        // The action strings are set on the shared VPN service instance before detection starts.
        vpnService.startAction = "com.telsarix.vpn.action.Start"
        vpnService.stopAction = "com.telsarix.vpn.action.Stop"

        val channelConfig = ChannelConfig(
            channelId = "real_time_service", threadConfig = ThreadPriority.LOW.value
        )
        // The notification uses id 1105 on the real_time_service channel at low thread priority.
        // Its callback recreates the app's notification channels when the library calls it.
        val notificationConfig = NotificationConfig.NotificationConfigFactory()
            .notification(WebFilterNotifier.buildRealTimeNotification(context))
            .callback { fcontext: Context, fchannelId: String ->
                NotificationChannels(fcontext).createChannels()
            }
            .channelConfig(channelConfig)
            .notificationId(1105)
            .build()
        // Only the listed packages go through the VPN. A null callback becomes an empty lambda, so
        // startDetection always gets a function.
        MobileUrlDetector.getInstance().startDetection(
            VpnConfig.VpnConfigFactory(context)
                .newHttpBuilder()
                .build(notificationConfig)
                .setAllowedApplications(blockedAppList.toMutableList())
                .addDnsServers(parsedList)
                .build(),
            callback ?: { }
        )
    }

    /**
     * 접근성 감지 모드로 감지 시작. [callback] 이 null 이면 빈 람다 사용.
     */
    fun initialize(
        context: Context,
        callback: (() -> Unit)? = null
    ) {
        // Registers the same listeners as the VPN path. The accessibility config carries no
        // package list, DNS servers or notification.
        registerCallbacks()
        MobileUrlDetector.getInstance().startDetection(
            VpnConfig.VpnConfigFactory(context)
                .newAccessibilityBuilder()
                .build(),
            callback ?: { }
        )
    }

    @JvmStatic
    fun start(context: Context) = startWithCallback(context)

    /**
     * 설치된 브라우저를 대상으로 콜백 등록 후 VPN 감지 시작.
     */
    @JvmStatic
    @JvmOverloads
    fun startWithCallback(
        context: Context,
        callback: (() -> Unit)? = null
    ) {
        // For example, if BrowserApp lists three browsers and two are installed, only those two
        // package names reach the allow-list.
        val blockedAppList = BrowserApp.values()
            .filter { MobileUrlDetector.getInstance().browserRegistry.isInstalled(context, it.packageName) }
            .map { it.packageName }

        registerCallbacks()
        startFiltering(context, blockedAppList, callback)
        WebFilterNotifier.cancelVpnNotification(context)
    }

    /** Callbacks, then VPN detection for the given packages that are installed. */
    internal fun startFor(context: Context, packageNames: List<String>) {
        registerCallbacks()
        // The caller chooses the packages, and uninstalled ones are dropped. No completion
        // callback is passed, and the VPN notification is not cancelled.
        startFiltering(context,
            packageNames.filter { MobileUrlDetector.getInstance().browserRegistry.isInstalled(context, it) }, null)
    }

    /**
     * 감지 중지.
     */
    @JvmStatic
    fun stop(context: Context) = stopWithCallback(context)

    @JvmStatic
    @JvmOverloads
    fun stopWithCallback(
        context: Context,
        callback: (() -> Unit)? = null
    ) {
        // The same stopVpn call is used whichever mode was started.
        MobileUrlDetector.getInstance().stopVpn(context, callback ?: { })
    }

    /**
     * 감지 유형이 NONE / ACCESSIBILITY 가 아니면 활성.
     */
    @JvmStatic
    fun isWebFilteringEnabled(context: Context): Boolean {
        val type = MobileUrlDetector.getInstance().getDetectionType(context)
        // Returns false for ACCESSIBILITY or NONE and true for any other category, so
        // accessibility-mode detection does not count as enabled.
        return type != LogCategory.NONE && type != LogCategory.ACCESSIBILITY
    }

    /** U+200E 문자를 제거하고, http/https 스킴이 없으면 http:// 를 붙임. */
    private fun normalizeUrl(rawUrl: String): String = rawUrl
        .replace("\u200E", "")
        .let { normalizedUrl ->
            if (URLUtil.isHttpsUrl(normalizedUrl) || URLUtil.isHttpUrl(normalizedUrl)) {
                normalizedUrl
            } else {
                "http://$normalizedUrl"
            }
        }
}
