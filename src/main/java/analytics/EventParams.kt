/*
 * Wraps one Bundle with typed put methods so event parameters can be filled inside a lambda; each
 * call writes straight into the bundle that logEvent sends.
 */
package analytics

import android.os.Bundle
import android.os.Parcelable

internal class EventParams{
    val bundle = Bundle()

    fun putDouble(key: String, value: Double){
        bundle.putDouble(key, value)
    }

    fun putLong(key: String, value: Long) {
        bundle.putLong(key, value)
    }

    fun putBundle(key: String, value: Bundle) {
        bundle.putBundle(key, value)
    }

    fun putString(key: String, value: String) {
        bundle.putString(key, value)
    }

    fun putBundleArray(key: String, value: Array<out Bundle>) {
        // Bundle implements Parcelable, so the cast lets a Bundle array be stored as a parcelable
        // array.
        bundle.putParcelableArray(key, value as Array<out Parcelable>)
    }
}
