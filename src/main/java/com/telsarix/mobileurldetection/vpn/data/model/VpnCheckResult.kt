package com.telsarix.mobileurldetection.vpn.data.model

/**
 * What the caller must do before the HTTPS VPN can start (copy or install the CA certificate).
 * Also named VpnEvent by the config's callback type: one class.
 */
data class VpnCheckResult(
    val message: String,
    val state: MoveInstallState,
    val path: String? = null,
    val alias: String? = null,
)
