package detection

import android.content.Context

/**
 * Opens the block page (redirectUrl) for a detected unsafe URL. Also named OpenCallback and
 * UrlBlocker by callers: one role.
 */
fun interface RedirectListener {
    fun onRedirect(context: Context, redirectUrl: String)
}
