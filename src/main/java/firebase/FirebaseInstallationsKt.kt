package firebase

import com.google.firebase.FirebaseApp
import firebase.FirebaseInstallations
import firebase.core.Firebase

/**
 * Returns the [FirebaseInstallations] instance of the default app.
 */
public val Firebase.installations: FirebaseInstallations get() = FirebaseInstallations.getInstance()

/**
 * Returns the [FirebaseInstallations] instance of the given app.
 * @param app [FirebaseApp] to get the instance for.
 */
public fun Firebase.installations(app: FirebaseApp): FirebaseInstallations = FirebaseInstallations.getInstance(app)
