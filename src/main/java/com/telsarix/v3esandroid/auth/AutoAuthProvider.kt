/*
 * Reaches a separate companion package's content provider, but only after PackageManager confirms
 * that the package is installed. Both public calls swallow provider exceptions. deleteAutoAuthData
 * then does nothing, and getInstallKey returns null, which is also what it returns when the
 * package is absent. Callers therefore cannot tell a missing package from a failing provider.
 */
package com.telsarix.v3esandroid.auth

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

object AutoAuthProvider {
    private const val PACKAGE_NAME = "com.telsarix.esaforandroid"
    private const val AUTOAUTH_PACKAGE_NAME = "${PACKAGE_NAME}.autoauth"
    private val PROVIDER_URI = Uri.parse("content://$AUTOAUTH_PACKAGE_NAME")
    const val INSTALL_KEY = "installKey"
    const val DEVICE_SEQUENCE_KEY = "deviceSequence"
    const val CUSTOMER_SEQUENCE_KEY = "customerSequence"
    const val CLIENT_SEQUENCE_KEY = "clientSequence"
    const val USER_EMAIL_KEY = "userEmail"

    @JvmStatic
    fun deleteAutoAuthData(
        context: Context
    ) {
        if (isAutoAuthInstalled(context)) {
            try {
                // Null selection and arguments send the delete to the provider's root URI with no
                // filter.
                context.contentResolver.delete(PROVIDER_URI, null, null)
            } catch (error: Exception) {

            }
        }
    }

    @JvmStatic
    fun getInstallKey(
        context: Context
    ): Bundle? {
        return if (isAutoAuthInstalled(context)) {
            try {
                // Calls the provider method named by INSTALL_KEY with no argument and no extras.
                context.contentResolver.call(PROVIDER_URI, INSTALL_KEY, null, null)
            } catch (e: Exception) {
                null
            }
        } else null
    }

    private fun isAutoAuthInstalled(
        context: Context
    ): Boolean {
        return try {
            // The returned PackageInfo is discarded: a successful lookup alone counts as
            // installed. Only NameNotFoundException is caught here.
            context.packageManager.getPackageInfo(
                PACKAGE_NAME,
                PackageManager.GET_ACTIVITIES
            ).let {
                true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
