/*
 * Groups optional redirect and page-close handlers with a callback that receives verified URL
 * results.
 */
package detection

import android.content.Context

data class DetectOption(
    val blockerValue: RedirectListener?,
    val closerValue: PageCloser?,
    val setIsSafe: (Context, VerifiedUrlData) -> Unit
)
