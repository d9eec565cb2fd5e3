/*
 * Exposes one shared FirebaseAnalytics through an extension property on Firebase, and adds
 * lambda-style helpers. One helper gathers event parameters in an EventParams and logs them. The
 * other gathers consent values in a ConsentStore and passes its map on.
 */
package analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

const val LIBRARY_NAME = "fire-analytics-ktx"

/**
 * Volatile, so a thread that sees a non-null value outside the lock also sees a fully built
 * instance.
 */
@Volatile var analyticsInstance: FirebaseAnalytics? = null
val LOCK = Any()

// Lazily creates the shared instance with double-checked locking.
val Firebase.analytics: FirebaseAnalytics
    get() {
        if (analyticsInstance == null) {
            synchronized(LOCK) {
                if (analyticsInstance == null) {
                    analyticsInstance = FirebaseAnalytics.getInstance(Firebase.app.applicationContext)
                }
            }
        }
        // Non-null here: either the first check found a value or the locked block assigned one.
        return analyticsInstance!!
    }

internal inline fun FirebaseAnalytics.logEvent(name: String, block: EventParams.() -> Unit){
    // The block runs against a fresh EventParams, so each logged event carries only the keys set
    // in that call.
    val params = EventParams().apply(block)
    logEvent (name, params.bundle)
}

internal inline fun FirebaseAnalytics.setDefaultEventParameters(block: ConsentStore.() -> Unit){
    val consent = ConsentStore().apply(block)
    e(consent.consentMap)
}
