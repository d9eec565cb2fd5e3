/*
 * Watches accessibility events for a web address shown in an EditText near the top of the screen
 * and sends it to the URL scanner, whose redirect callback opens the block site for the package
 * that raised the event. handleEvent first tests the event's own source node, and if that node
 * qualifies it sends that one URL and returns. Otherwise it walks the supplied node tree with
 * findEditTexts, which prunes nodes using the dp thresholds below. It then sends whatever
 * addresses it gathered, but only for the handled event types.
 */
package com.telsarix.mobileurldetection.accessibility.webevent

import android.content.Context
import android.graphics.Rect
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.telsarix.mobileurldetection.MobileUrlDetector
import detection.RedirectListener
import webutil.BlockSiteLauncher
import webutil.DimensionConverter
import webutil.UrlUtils

object WebEventHandler {
    private val tag = WebEventHandler::class.java.simpleName

    /**
     * These two values set the screen band in dp for the bounds checks. A node passes
     * isWithinTopBottomBounds when its top is at least 24 dp and its bottom is at most 110 dp, so
     * top 30 and bottom 90 passes, while bottom 120 fails.
     */
    private var topThreshold = 24.0
    private var bottomThreshold = 110.0

    /** 무시할 이벤트타입 정의 */
    private val ignoredEventTypes = arrayOf(
        AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED,
        AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY
    )

    /** 처리할 이벤트타입 정의 */
    private val handledEventTypes = arrayOf(
        AccessibilityEvent.TYPE_VIEW_SELECTED,
        AccessibilityEvent.TYPE_VIEW_FOCUSED,
        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
    )

    /**
     * This is read once, when the object is first used. Both request paths reach the scanner
     * through it, and when urlScanner() returns null the request is skipped without notice.
     */
    private val serviceLocator = MobileUrlDetector.getInstance().accessibilityController

    private const val editTextClassName = "EditText"

    /**
     * EditText 노드의 URL 텍스트 획득
     * @param info
     * @return EditText 텍스트 목록
     */
    private fun findEditTexts(
        context: Context,
        info: AccessibilityNodeInfo?
    ): List<String>? {
        info ?: return null
        val editTextNodes = mutableListOf<String>()

        val className = info.className?.toString() ?: ""
        val text = info.text?.toString() ?: ""
        val focused = info.isFocused

        // A node matches only if its class name contains EditText, its text is a web URL to
        // UrlUtils, it has no input focus and it lies inside the top band. When a node matches,
        // its children are not searched.
        if (className.contains(editTextClassName) && UrlUtils.isWebUrl(text) && !focused && isWithinTopBottomBounds(
                context,
                info
            )
        ) {
            editTextNodes.add(text)
        } else {
            for (i in 0 until info.childCount) {
                val child = info.getChild(i) ?: continue
                // A child whose top is at or below 110 dp is dropped together with its whole
                // subtree.
                if (isWithinBottomBound(context, child)) {
                    // The cast holds because the recursive call gets a non-null child and so
                    // returns the mutable list it builds.
                    val nodes = findEditTexts(context, child) as MutableList<String>
                    if (nodes.size > 0) {
                        editTextNodes.addAll(nodes)
                    }
                }
            }
        }
        return editTextNodes
    }

    private fun isWithinTopBottomBounds(
        context: Context,
        info: AccessibilityNodeInfo?
    ): Boolean {
        val rect = Rect()
        // For a null node the rect stays all zero, so the top of 0 dp fails the 24 dp minimum and
        // the result is false.
        info?.getBoundsInScreen(rect)

        return DimensionConverter.pxToDp(context, rect.top) >= topThreshold &&
                DimensionConverter.pxToDp(context, rect.bottom) <= bottomThreshold
    }

    private fun isWithinBottomBound(
        context: Context,
        info: AccessibilityNodeInfo?
    ): Boolean {
        val rect = Rect()
        // For a null node the top stays 0, which passes this check.
        info?.getBoundsInScreen(rect)
        return DimensionConverter.pxToDp(context, rect.top) < bottomThreshold
    }

    private fun openUrlInBrowser(packageName: String, context: Context, url: String) {
        BlockSiteLauncher.openBlockSite(context, url, packageName)
    }

    /**
     * This callback serves the single-URL path and sends any redirect to the block site under the
     * originating package.
     */
    class RedirectCallback(private val packageName: String) : RedirectListener {
        override fun onRedirect(context: Context, redirectUrl: String) {
           BlockSiteLauncher.openBlockSite(context, redirectUrl, packageName)
        }
    }

    fun handleEvent(
        context: Context,
        event: AccessibilityEvent?,
        info: AccessibilityNodeInfo?
    ) {
        val packageName = event?.packageName.toString()
        val text = event?.source?.text?.toString() ?: ""
        val className = event?.source?.className?.toString() ?: ""
        val eventType = event?.eventType
        val action = event?.action
        // A missing source counts as focused, so the direct single-URL check below is skipped.
        val focused = event?.source?.isFocused ?: true

        // 해당 이벤트의 source 가 스크린 내부에 있고, EditText node일 때만 URL 체킹
        if (isWithinTopBottomBounds(
                context,
                event?.source
            ) && className.contains(editTextClassName)
        ) {
            // Text-changed and traversal events, a focused field and ACTION_SET_TEXT all exclude
            // the source text. The early return keeps the tree walk below from sending a second
            // request.
            if (UrlUtils.isWebUrl(text) && !ignoredEventTypes.contains(eventType) && !focused
                && (action == null || action != AccessibilityNodeInfo.ACTION_SET_TEXT)
            ) {
                serviceLocator.urlChecker.urlScanner()?.requestUrlCheck(
                    context,
                    arrayListOf(UrlUtils.normalizeUrl(text)),
                    packageName, RedirectCallback(packageName), null
                )
                return
            }
        }

        // This is the fallback when the source node did not qualify. The normalized list may be
        // empty, and it is still sent when the event type is a handled one.
        val urls = findEditTexts(context, info) ?: arrayListOf()
        val urlList = MutableList(urls.size) { i -> UrlUtils.normalizeUrl(urls[i]) }
        if (handledEventTypes.contains(eventType)
            && (action == null || action != AccessibilityNodeInfo.ACTION_SET_TEXT)
        ) {
            serviceLocator.urlChecker.urlScanner()
                ?.requestUrlCheck(
                    context,
                    urlList,
                    packageName,
                    RedirectListener { context, redirectUrl ->
                        openUrlInBrowser(
                            packageName,
                            context,
                            redirectUrl
                        )
                    },
                    null
                )
        }
    }
}
