package com.telsarix.mobileurldetection.accessibility

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import com.telsarix.mobileurldetection.whitelist.WhitelistScope
import detection.DetectData
import detection.VerifiedUrlData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Browser URLs read from accessibility events, as the app's accessibility service hands them to
 * MobileUrlDetector.accessibilityController.notifier.
 */
@RunWith(RobolectricTestRunner::class)
class AccessibilityUrlDetectionTest {

    class BrowserService : AccessibilityService() {
        var root: AccessibilityNodeInfo? = null
        override fun onAccessibilityEvent(event: AccessibilityEvent?) {}
        override fun onInterrupt() {}
        override fun getRootInActiveWindow(): AccessibilityNodeInfo? = root
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private val detector = MobileUrlDetector.getInstance()
    private val checked = mutableListOf<DetectData>()
    private val unsafeSeen = mutableListOf<DetectData>()
    private lateinit var service: BrowserService

    @Before
    fun setUp() {
        UrlResultCache.clear()
        // as WebFilteringSdkController.initialize: listeners, then accessibility mode
        detector.registerDetectListener { _, data, _ -> checked.add(data) }
        detector.detectWebHistory { _, data, _ -> unsafeSeen.add(data) }
        detector.startDetection(VpnConfig.VpnConfigFactory(context).newAccessibilityBuilder().build()) {}
        shadowOf(Looper.getMainLooper()).idle()
        service = Robolectric.setupService(BrowserService::class.java)
    }

    private fun node(className: String, top: Int, bottom: Int, text: String? = null, left: Int = 0, right: Int = 1000): AccessibilityNodeInfo =
        AccessibilityNodeInfo.obtain().apply {
            this.className = className
            this.text = text
            setBoundsInScreen(Rect(left, top, right, bottom))
        }

    private fun screen(vararg children: AccessibilityNodeInfo): AccessibilityNodeInfo =
        node("android.widget.FrameLayout", 0, 1900).also { root -> children.forEach { shadowOf(root).addChild(it) } }

    private fun send(packageName: String, root: AccessibilityNodeInfo, className: String = "Activity") {
        service.root = root
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            this.packageName = packageName
            this.className = className
        }
        detector.accessibilityController.notifier.onAccessibilityEvent(service, event)
    }

    private fun chromeAddressBar(url: String) = screen(node("android.widget.EditText", 40, 100, url))

    @Test
    fun unsafeChromeUrlIsCheckedCachedAndBlocked() {
        send("com.android.chrome", chromeAddressBar("bad.example/page"))

        assertEquals(1, checked.size)
        val data = checked[0]
        assertEquals("com.android.chrome", data.packageName)
        val url = data.items.single().rawValue
        assertEquals("http://bad.example/page", url)

        // the app's verdict: unsafe, stored through the option, and the block page opened
        data.detectOption.setIsSafe(context, VerifiedUrlData(url, false, "category-7"))
        data.detectOption.blockerValue!!.onRedirect(context, "https://block.example/?url=x")
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.android.chrome", opened.`package`)
        assertEquals("https://block.example/?url=x", opened.dataString)

        // seen again: answered from the cache, reported unsafe, not checked again
        send("com.android.chrome", chromeAddressBar("bad.example/page"))
        assertEquals(1, checked.size)
        val reported = unsafeSeen.last().items.single()
        assertEquals(url, reported.rawValue)
        assertEquals("category-7", reported.verifiedData)
    }

    @Test
    fun safeUrlPassesWithoutBlocking() {
        send("com.android.chrome", chromeAddressBar("good.example"))
        val url = checked.single().items.single().rawValue
        checked.single().detectOption.setIsSafe(context, VerifiedUrlData(url, true, null))

        send("com.android.chrome", chromeAddressBar("good.example"))
        assertEquals(1, checked.size)
        assertTrue(unsafeSeen.isEmpty())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun otherBrowsersAndSnsAppsReportTheirUrls() {
        send("com.sec.android.app.sbrowser", screen(node("android.widget.EditText", 30, 90, "samsung.example")))
        send("com.opera.browser", screen(node("android.widget.EditText", 30, 90, "opera.example")))
        send("jp.co.yahoo.android.ybrowser", screen(node("android.widget.TextView", 30, 90, "yahoo.example")))
        // LINE: only inside its in-app browser
        val lineClose = node("android.widget.FrameLayout", 30, 90, left = 900).apply { isClickable = true }
        val lineScreen = screen(node("android.webkit.WebView", 200, 1800), node("android.widget.TextView", 30, 90, "line.example", right = 800), lineClose)
        send("jp.naver.line.android", lineScreen, "jp.naver.line.android.activity.MainActivity")
        send("jp.naver.line.android", lineScreen, "jp.naver.line.android.activity.iab.InAppBrowserActivity")
        val close = node("android.widget.ImageView", 30, 90, left = 900).apply { isClickable = true }
        send("com.instagram.android", screen(node("android.webkit.WebView", 200, 1800), node("android.widget.TextView", 30, 90, "insta.example", right = 800), close))

        assertEquals(
            listOf(
                "com.sec.android.app.sbrowser" to "http://samsung.example",
                "com.opera.browser" to "http://opera.example",
                "jp.co.yahoo.android.ybrowser" to "http://yahoo.example",
                "jp.naver.line.android" to "http://line.example",
                "com.instagram.android" to "http://insta.example",
            ),
            checked.map { it.packageName to it.items.single().rawValue }
        )
        // for SNS apps the block path closes the in-app page through its X button
        checked.last().detectOption.closerValue!!.close()
        assertEquals(listOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(close).performedActions)
    }

    @Test
    fun whitelistedHostIsNotChecked() {
        detector.whitelistManager.add(context, "white.example", WhitelistScope.ACCESSIBILITY)
        send("com.android.chrome", chromeAddressBar("white.example/page"))
        assertTrue(checked.isEmpty())
    }
}
