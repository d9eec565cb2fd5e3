/*
 * Decides, per permission item, whether it counts as required, and lets the GPS item carry a
 * location settings status for later resolution. isRequired picks modernFlag or legacyFlag by
 * whether OdmProvider reports ODM mode, then on Android 10 and 11+ also requires that version's
 * flag. Each constant is a process-wide singleton, so the stored status is shared by every caller.
 * setStatus must run before showResolution, or showResolution does nothing.
 */
package com.telsarix.v3esandroid.permission

import android.app.Activity
import android.content.IntentSender
import android.os.Build
import com.telsarix.v3esandroid.odm.OdmProvider
import com.google.android.gms.common.api.Status

/**
 * Enum representing app permissions.
 */
enum class PermissionType(
    val modernFlag: Boolean,
    val legacyFlag: Boolean,
    val android10Flag: Boolean,
    val android11Flag: Boolean
) {
    /**
     * Example for STORAGE in ODM mode: on Android 11+ it gives true && false, so not required; on
     * Android 10 it gives true && true, so required; below Android 10 only modernFlag counts, so
     * required.
     */
    STORAGE                 (modernFlag = true,  legacyFlag = true,  android10Flag = true,  android11Flag = false),
    LOCATION                (modernFlag = true,  legacyFlag = false, android10Flag = false, android11Flag = false),
    RECORD_AUDIO            (modernFlag = true,  legacyFlag = false, android10Flag = true,  android11Flag = true),
    PHONE_STATE             (modernFlag = true,  legacyFlag = true,  android10Flag = true,  android11Flag = true),

    /**
     * From here on every flag is false, so isRequired returns false for these items on every SDK
     * and in either mode.
     */
    NOTIFICATION            (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    GPS                     (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    BACKGROUND_LOCATION     (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    BATTERY                 (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    OVERLAY                 (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    ADMIN                   (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    ACCESS_NOTI_POLICY      (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    USAGE_ACCESS            (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    ACCESSIBILITY           (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    VPN_PREPARE             (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false),
    VPN_START               (modernFlag = false, legacyFlag = false, android10Flag = false, android11Flag = false);

    /**
     * Only GPS ever writes this field; for every other constant it stays null.
     */
    private var status: Status? = null

    fun isRequired(): Boolean {
        val defaultF = if (OdmProvider.isOdmMode()) modernFlag else legacyFlag
        val sdk = Build.VERSION.SDK_INT

        // The R check must come first because any SDK that passes it also passes the Q check.
        return if (sdk >= Build.VERSION_CODES.R) {
            defaultF && android11Flag
        } else if (sdk >= Build.VERSION_CODES.Q) {
            defaultF && android10Flag
        } else {
            defaultF
        }
    }

    /**
     *  Starts the resolution of the stored location settings status (GPS only).
     */
    fun showResolution(activity: Activity) {
        if (this == GPS) {
            try {
                // When no status has been stored, the safe call skips the resolution; 1014 is the
                // request code the activity receives back in onActivityResult.
                status?.startResolutionForResult(activity, 1014)
            } catch (e: IntentSender.SendIntentException) {
                // Ignore the error.
            }
        }
    }

    fun setStatus(status: Status) : PermissionType {
        if (this == GPS) {
            this.status = status
        }

        // Returning the constant itself lets a caller set the status and add GPS to a list in one
        // expression.
        return this
    }

}
