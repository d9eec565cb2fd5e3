/*
 * Adds a messaging property on Firebase and a helper that creates a RemoteMessage builder for a
 * recipient, applies the caller's setup block to it, then builds the message.
 */
package app.messaging

import com.google.firebase.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

inline val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()

@Deprecated(
    "Migrate to use the KTX API from the main module: https://firebase.google.com/docs/android/kotlin-migration.",
    ReplaceWith("")
)
internal fun buildRemoteMessage(to: String, init: RemoteMessage.Builder.() -> Unit): RemoteMessage {
    val builder = RemoteMessage.Builder(to)
    init(builder)
    return builder.build()
}
