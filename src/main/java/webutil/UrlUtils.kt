package webutil

import android.util.Patterns
import android.webkit.URLUtil

object UrlUtils {
    private const val EMPTY = ""
    private const val HTTP_PREFIX = "http://"
    private const val WWW_PREFIX = "www."
    /**
     * The invisible left-to-right mark is removed before the scheme check.
     */
    private const val LRM_MARK = "\u200e"

    fun isWebUrl(url: String?): Boolean {
        if (url == null) {
            return false
        }
        val matcher = Patterns.WEB_URL.matcher(url)
        return matcher.matches()
    }

    fun normalizeUrl(urlStr: String): String =
        urlStr.replace(LRM_MARK, EMPTY).let {
            if (!URLUtil.isNetworkUrl(it)) "$HTTP_PREFIX$it" else it
        }

    fun stripWww(urlStr: String): String =
        if (urlStr.startsWith(WWW_PREFIX)) {
            urlStr.removePrefix(WWW_PREFIX)
        } else {
            urlStr
        }
}
