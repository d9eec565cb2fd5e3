/*
 * Watches Chrome accessibility events for a web URL shown near the top of the screen and hands it
 * to the URL check listener held by the detector's accessibility controller. onAccessibilityEvent
 * first records whether the latest window-state change came from a custom tab activity. It then
 * tries the event's own source node, then the topmost URL EditText in the tree, and finally, only
 * inside a custom tab, the topmost URL TextView, with a closer that clicks the collected
 * ImageButtons. Every node search shares one dp band on screen and is capped by object-level visit
 * counters that onAccessibilityEvent resets before searching.
 */
package com.telsarix.mobileurldetection.accessibility.webevent

import android.content.Context
import android.graphics.Rect
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.telsarix.mobileurldetection.MobileUrlDetector
import detection.BrowserType
import detection.RedirectListener
import detection.PageCloser
import java.util.Locale
import app.log.LogHub
import webutil.BlockSiteLauncher
import webutil.UrlUtils

/**
 * 크롬 브라우저에서 접근성 이벤트를 받아 URL을 처리하는 핸들러입니다.
 *
 * 이벤트 타입과 노드의 화면 위치 조건에 따라 이벤트를 필터링하고,
 * 텍스트 또는 클릭 이벤트 조건에 따라 URL을 추출하여 URL 체크 리스너로 전달합니다.
 */
object ChromeEventHandler {

    // 탐색 최대 노드 수 제한
    private const val MAX_NODES = 1000

    // Chrome 버튼/입력창 관련 호출 횟수 제한
    private var nodeVisitCount = 0
    /**
     * Counts descents into non-button subtrees in findCloseButtons. It is reset just before the
     * TextView search.
     */
    private var buttonVisitCount = 0

    // 화면 상단/하단 dp 범위 제한
    private var MIN_TOP_BOUND: Double = 24.0
    /**
     * A node passes only if its top is at least MIN_TOP_BOUND dp and its bottom at most this many
     * dp. At density 3, a node from 90px to 450px spans 30dp to 150dp and passes, while a top of
     * 60px (20dp) fails.
     */
    private const val MAX_BOTTOM_BOUND: Float = 180f

    // 닫기 버튼 조건
    private val IMAGE_BUTTON_CLASS = "android.widget.ImageButton"

    // 클래스명 상수
    private const val EDIT_TEXT_CLASS = "EditText"
    private const val TEXT_VIEW_CLASS = "TextView"

    /**
     * Compared with the class name of window-state events. Only a match enables the TextView path
     * in onAccessibilityEvent.
     */
    private const val CUSTOM_TAB_ACTIVITY = "org.chromium.chrome.browser.customtabs.CustomTabActivity"
    /**
     * Keeps the class name of the last window-state event. It persists across calls until the next
     * such event, even on events with no root node.
     */
    private var lastEventClassName: String? = null
    private var inCustomTabActivity = false // 크롬브라우저가 Custom Tab으로 열린 상태

    // 닫기 버튼에서 제외할 다국어 버튼 라벨
    private const val KO_MORE_OPTIONS = "옵션 더보기"
    /**
     * Content descriptions of ImageButtons that must not be clicked as close buttons.
     * getLocalizedLabels chooses one language set at a time.
     */
    private const val EN_MORE_OPTIONS = "More options"
    private const val JA_MORE_OPTIONS = "その他のオプション"

    private const val KO_CONNECTION_SECURE = "이 연결은 안전합니다."
    private const val EN_CONNECTION_SECURE = "Connection is secure"
    private const val JA_CONNECTION_SECURE = "この接続は保護されています"

    private const val KO_SHARE_VIA_TWEET = "트윗을 통해 공유하기"
    private const val EN_SHARE_VIA_TWEET = "Share via Tweet"
    private const val JA_SHARE_VIA_TWEET = "ツイートで共有する"

    // 무시할 이벤트 타입
    private val IGNORED_EVENT_TYPES = arrayOf(
        AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, // 텍스트, 주소 필드가 업데이트될 때
        AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED,
        AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY
    )

    // 주소창 URL 체크 이벤트 조건 타입
    private val TEXT_EVENT_TYPES = arrayOf(
        AccessibilityEvent.TYPE_VIEW_FOCUSED,
        AccessibilityEvent.TYPE_VIEW_SELECTED,
        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
    )

    /**
     * Same as TEXT_EVENT_TYPES plus clicks. It is used only when a custom tab's TextView URL is
     * checked.
     */
    private val CLICK_EVENT_TYPES = arrayOf(
        AccessibilityEvent.TYPE_VIEW_CLICKED,
        AccessibilityEvent.TYPE_VIEW_FOCUSED,
        AccessibilityEvent.TYPE_VIEW_SELECTED,
        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
    )

    /**
     * Controller fetched once when the object is first used. onAccessibilityEvent shadows this
     * name with a local holding the URL preferences.
     */
    private val urlCheckConfig = MobileUrlDetector.getInstance().accessibilityController

    // px 값에 px → dp 비율을 곱해 dp로 변환
    private fun scale(dpPerPx: Float, px: Int): Float = px * dpPerPx

    /**
     * 접근성 노드를 재귀적으로 탐색하면서 targetClassName을 포함하는 노드를 수집합니다.
     *
     * @param context      컨텍스트
     * @param dpPerPx      px → dp 비율
     * @param node         현재 노드
     * @param targetClassName  찾고자 하는 클래스명 (예: "EditText", "TextView")
     * @return 조건에 맞는 AccessibilityNodeInfo 리스트
     */
    private fun findMatchingNodes(context: Context,
                                  dpPerPx: Float,
                                  node: AccessibilityNodeInfo,
                                  targetClassName: String): MutableList<AccessibilityNodeInfo> {

        val results: MutableList<AccessibilityNodeInfo> = mutableListOf()

        // The node's own band check only decides whether it can match. Its children are searched
        // even when the node lies outside the band.
        if (isWithinScreenBounds(node, dpPerPx)) {

            val className: String = node.className?.toString() ?: ""
            // Substring match, so "android.widget.EditText" matches the target "EditText".
            if (className.contains(targetClassName)) {

                val text = node.text?.toString()
                // A focused node is not collected, but the search still continues into its
                // children.
                if (UrlUtils.isWebUrl(text) && !node.isFocused) {
                    results.add(node)
                    // A match returns at once, so its descendants are never collected.
                    return results
                }
            }

        }

        for (i in 0 until node.childCount) {
            val child = node.getChild(i) ?: continue
            if (++nodeVisitCount >= MAX_NODES) {
                return mutableListOf()
            }
            val childResults = findMatchingNodes(context, dpPerPx, child, targetClassName)
            results.addAll(childResults)
        }

        return results
    }


    /**
     * EditText 또는 포커스된 필드에서 URL을 추출합니다.
     */
    private fun extractEditableText(
        event: AccessibilityEvent,
        dpPerPx: Float,
        isUrlCheckEnabled: Boolean
    ): String? {
        val text = event.source?.text?.toString() ?: ""
        // With a null source the rect stays all zero, so the top of 0dp fails the band and the
        // method returns null.
        val isTextNode = isWithinScreenBounds(event.source, dpPerPx) &&
                         (event.source?.className?.toString() ?: "").contains(EDIT_TEXT_CLASS) &&
                         UrlUtils.isWebUrl(text)
        // The isFocused test rejects a focused source and a null source alike. Text is returned
        // only for an unfocused in-band URL EditText, on a non-ignored event type and non-SET_TEXT
        // action, when checking is enabled.
        if (!isTextNode ||
            IGNORED_EVENT_TYPES.contains(event.eventType) ||
            event.source?.isFocused != false ||
            event.action == AccessibilityNodeInfo.ACTION_SET_TEXT ||
            !isUrlCheckEnabled
        ) return null
        return text
    }

    /**
     * 최상단에 위치한 tagetClassName 노드를 찾습니다.
     */
    private fun findTopmostNode(
        context: Context,
        dpPerPx: Float,
        rootNode: AccessibilityNodeInfo,
        targetClassName: String
    ): AccessibilityNodeInfo? {
        // findMatchingNodes 안에서
        // isWithinScreenBounds 로 이미 y축 범위 검사를 합니다.
        val candidates = findMatchingNodes(context, dpPerPx, rootNode, targetClassName)
        // Band filtering already happened during the search, so only the y position decides here.
        return selectTopmostNode(candidates)
    }


    /**
     * 노드 리스트 중 Y좌표가 가장 작은(가장 위로 보이는) 노드를 선택합니다.
     */
    private fun selectTopmostNode(nodes: List<AccessibilityNodeInfo>): AccessibilityNodeInfo? {
        var topNode: AccessibilityNodeInfo? = null
        var minY = Int.MAX_VALUE
        nodes.forEach { node ->
            val rect = Rect()
            node.getBoundsInScreen(rect)
            // Strict comparison keeps the first node found on ties. An empty list yields null.
            if (rect.top < minY) { minY = rect.top; topNode = node }
        }
        return topNode
    }

    /**
     * 현재 로케일에 맞는 제외 버튼 라벨 리스트를 반환합니다.
     */
    private fun getLocalizedLabels(): List<String> {
        // Any language other than en, ko or ja falls back to the Korean labels. For example, a
        // French default locale gets the Korean set.
        return when (Locale.getDefault().language) {
            "en" -> listOf(EN_MORE_OPTIONS, EN_CONNECTION_SECURE, EN_SHARE_VIA_TWEET)
            "ko" -> listOf(KO_MORE_OPTIONS, KO_CONNECTION_SECURE, KO_SHARE_VIA_TWEET)
            "ja" -> listOf(JA_MORE_OPTIONS, JA_CONNECTION_SECURE,  JA_SHARE_VIA_TWEET)
            else -> listOf(KO_MORE_OPTIONS, KO_CONNECTION_SECURE, KO_SHARE_VIA_TWEET)
        }
    }

    /**
     * 접근성 트리에서 닫기 버튼을 찾습니다.
     */
    private fun findCloseButtons(node: AccessibilityNodeInfo, labels: List<String>): MutableList<AccessibilityNodeInfo>{
        val closeButtons = mutableListOf<AccessibilityNodeInfo>()
        // Only children are tested, never the node passed in, and no screen band check applies to
        // buttons.
        for (i in 0 until node.childCount) {
            val child = node.getChild(i) ?: continue

            // 클릭 가능한 ImageButton인 경우만 수집
            if (IMAGE_BUTTON_CLASS == child.className && child.isClickable) {
                val desc = child.contentDescription?.toString()
                // A button with no content description is not in the labels, so it is collected.
                if (!labels.contains(desc)) {
                    closeButtons.add(child)
                }
            } else {
                if (child.childCount > 0) {
                    // A matching button's subtree is not searched. Only non-button children with
                    // children of their own are descended into and counted.
                    if (++buttonVisitCount >= MAX_NODES) {
                        return mutableListOf()
                    }
                    closeButtons.addAll(findCloseButtons(child, labels))
                }
            }
        }
        return closeButtons
    }

    /**
     * 허용된 UI 위치 내에 있는지 확인합니다.
     */
    private fun isWithinScreenBounds(node: AccessibilityNodeInfo?, dpPerPx: Float): Boolean {
        val rect = Rect()
        // A null node leaves the rect at zero, so the top of 0dp is below MIN_TOP_BOUND and the
        // result is false.
        node?.getBoundsInScreen(rect)
        val scaledTop = scale(dpPerPx, rect.top)
        val scaledBottom = scale(dpPerPx, rect.bottom)
        return (scaledTop >= MIN_TOP_BOUND && (scaledBottom <= MAX_BOTTOM_BOUND))
    }

    /**
     * 접근성 이벤트 타입 변경에 대한 처리
     */
    private fun isWindowStateChanged(event: AccessibilityEvent): Boolean =
        event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED

    /**
     * True when the event type shares a bit with window-state-changed or window-content-changed.
     */
    private fun isRelevantEventType(event: AccessibilityEvent)
        = (event.eventType and (AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)) > 0



    /**
     * Chrome URL 체크 처리
     */
    private fun checkUrls(
        context: Context,
        urls: List<String>,
        sourcePackage: String,
        openCallback: RedirectListener?,
        closer: PageCloser?
    ) {
        val listener = urlCheckConfig.urlChecker.getUrlCheckListener()
        // Without a registered listener, the URLs are only logged as unhandled and no check runs.
        if (listener == null) {
            LogHub.info("urlCheckListener is null")
        } else {
            listener(context, urls, sourcePackage, openCallback, closer)
        }
    }


    /**
     * 접근성 이벤트를 수신했을 때 호출되는 메인 함수입니다.
     *
     * @param context 컨텍스트
     * @param event 이벤트
     * @param rootNode UI 루트 노드
     */
    fun onAccessibilityEvent(context: Context, event: AccessibilityEvent, rootNode: AccessibilityNodeInfo?) {

        // Custom tab tracking runs before the null-root exit, so it stays current even when no
        // tree is available.
        if (isRelevantEventType(event) && isWindowStateChanged(event)) {
            lastEventClassName = event.className.toString()
            inCustomTabActivity = (CUSTOM_TAB_ACTIVITY == lastEventClassName)
        }

        if (rootNode == null) return

        // px → dp 비율
        val dpPerPx: Float = 1 / context.resources.displayMetrics.density

        val urlCheckConfig = urlCheckConfig.urlChecker.getSafeUrlPreferences()
        val browserType = BrowserType.CHROME
        // Enablement is looked up for the Chrome package, whatever package sent the event.
        val isUrlCheckEnabled = urlCheckConfig.isEnabledForPackage(context, browserType.packageName)

        val packageName = event.packageName.toString()
        val editableText = extractEditableText(event, dpPerPx, isUrlCheckEnabled)

        // A URL in the event's own source takes precedence, and the tree is then not searched.
        if (editableText != null) {
            checkUrls(
                context,
                listOf(UrlUtils.normalizeUrl(editableText)),
                packageName,
                { activity: Context, urlString: String ->
                    BlockSiteLauncher.openBlockSite(
                        activity,
                        urlString,
                        packageName
                    )
                },
                null
            )
            return
        }

        val eventAction = event.action
        val eventType = event.eventType
        // Reset once here, so the EditText search and any later TextView search share one budget.
        nodeVisitCount = 0

        // 1. 상단 주소창에서 URL 추출
        val editNode = findTopmostNode(context, dpPerPx, rootNode, EDIT_TEXT_CLASS)
        // Finding an EditText URL ends handling whether or not it is checked. The TextView path
        // runs only when no such EditText lies in the band.
        if (editNode != null) {
            if (isUrlCheckEnabled &&
                TEXT_EVENT_TYPES.contains(eventType) &&
                !IGNORED_EVENT_TYPES.contains(eventType) &&
                eventAction != AccessibilityNodeInfo.ACTION_SET_TEXT
            ) {
                checkUrls(
                    context, listOf(UrlUtils.normalizeUrl(editNode.text.toString())), packageName,
                    { activity: Context, urlString: String ->
                        BlockSiteLauncher.openBlockSite(
                            activity,
                            urlString,
                            packageName
                        )
                    },
                    null)
            }
            return
        } else {
            buttonVisitCount = 0
            val urlNode = findTopmostNode(context, dpPerPx, rootNode, TEXT_VIEW_CLASS)
            if (urlNode != null) {
                // 2-1. 닫기 버튼 처리
                val closeButtons = findCloseButtons(rootNode, getLocalizedLabels())
                if (isUrlCheckEnabled &&
                    inCustomTabActivity &&
                    CLICK_EVENT_TYPES.contains(eventType) &&
                    !IGNORED_EVENT_TYPES.contains(eventType) &&
                    eventAction != AccessibilityNodeInfo.ACTION_SET_TEXT
                ) {
                    // This call passes the Chrome package rather than the event's package, and no
                    // open callback. The closer clicks every collected button.
                    checkUrls(
                        context,
                        listOf(UrlUtils.normalizeUrl(urlNode.text.toString())),
                        browserType.packageName,
                        /* openCallback = */ null,
                        /* closer = */
                        {
                            closeButtons.forEach { it.performAction(AccessibilityNodeInfo.ACTION_CLICK) }
                        }
                    )
                }
            }
        }
    }


}
