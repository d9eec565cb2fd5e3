package com.telsarix.mobileurldetection.vpn.data.model

/**
 * The install state of the VPN CA certificate, with where the copied PEM was saved.
 */
data class CertificateStatus(
    val state: CertificateInstallState,
    val path: String? = null,
    val type: StorageAccessMode? = null,
    val alias: String? = null,
)
