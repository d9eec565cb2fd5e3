/*
 * Stores one optional callback and forwards each unsafe-URL report to it; with no callback set,
 * the report is only logged.
 */
package detection

import android.content.Context
import app.log.LogHub

class UnsafeUrlNotifier {
    private var listener: ((Context, DetectData, Boolean) -> Unit)? = null
    fun notifyUnsafeUrl(context: Context, data: DetectData, isSafe: Boolean) {
        listener?.invoke(context, data, isSafe) ?: LogHub.info(
            "unSafeUrlListener is null. please call function " +
                    "DetectionHandler.getInstance().setUnSafeUrlListener"
        )
    }

    fun setUnSafeUrlListener(unSafeUrlListener: ((Context, DetectData, Boolean) -> Unit)?) {
        this.listener = unSafeUrlListener
    }
}
