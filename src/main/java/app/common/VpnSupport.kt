package app.common

import android.os.Build

/**
 * Platform checks of the VPN SDK.
 */
class VpnSupport private constructor() {
    companion object {
        @JvmStatic
        val instance = VpnSupport()
    }

    /** From Android 10 a CA can no longer be installed by the app; the user installs the copied PEM. */
    fun isAndroid10OrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** ConnectivityManager.getConnectionOwnerUid exists from Android 10. */
    val isOwnerUidSupported: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
