package detection

import android.content.Context

/**
 * blocker and closer are optional; setIsSafe must always be given.
 */
data class DetectDataOption(
    val blocker: UrlBlocker?,
    val closer: UrlCloser?,
    val setIsSafe: (Context, VerifiedUrlData) -> Unit
)
