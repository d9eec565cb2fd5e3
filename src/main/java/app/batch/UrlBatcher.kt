package app.batch

import android.content.Context
import com.telsarix.mobileurldetection.vpn.data.model.UrlPackageInfo

/**
 * Collects URLs and passes them to listener as one set once no add has happened for
 * intervalMillis.
 */
class UrlBatcher(val intervalMillis: Long, val listener: (Context, Set<UrlPackageInfo>) -> Unit) {
    private val pending: MutableSet<UrlPackageInfo> = HashSet()
    private var flushScheduled: Boolean = false
    private var lastAddedAt: Long = -1
    private val lock = Any()
    private val sleepMillis = sleepInterval(intervalMillis)

    // Polls at a third of the interval; a negative result falls back to 1 ms
    private fun sleepInterval(interval: Long): Long {
        // Example: an interval of 3000 ms polls every 1000 ms.
        val third = interval / 3
        return if (third < 0L) 1L else third
    }

    private fun flush(context: Context) {
        while (flushScheduled) {
            Thread.sleep(sleepMillis)
            val t = System.currentTimeMillis()
            val output: MutableSet<UrlPackageInfo> = HashSet()
            synchronized(lock) {
                if (lastAddedAt + intervalMillis < t) {
                    output.addAll(pending)
                    pending.clear()
                    flushScheduled = false
                }
            }
            // The listener runs outside the lock, so add is never blocked while it works.
            if (output.isNotEmpty()) {
                listener(context, output)
            }
        }
    }

    fun add(context: Context, url: UrlPackageInfo) {
        var scheduleFlush = false
        synchronized(lock) {
            pending.add(url)
            lastAddedAt = System.currentTimeMillis()
            // Checked under the same lock as the add, so only one flush thread starts per batch and
            // a flush that is ending cannot leave this URL behind.
            if (!flushScheduled) {
                scheduleFlush = true
                flushScheduled = true
            }
        }
        if (scheduleFlush) {
            Thread { flush(context) }.start()
        }
    }
}
