/*
 * Holds mutable VPN setup options: an optional notification config and configure intent, a default
 * gateway detector, and three insertion-ordered sets of allowed apps, disallowed apps and allowed
 * hosts.
 */
package com.telsarix.mobileurldetection.vpn.detector

import android.app.PendingIntent
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayDetector

class VpnConfig constructor(
    var notificationConfig: NotificationConfig? = null,
    var gatewayFactory: GatewayDetector = GatewayDetector(),
    var configureIntent: PendingIntent? = null,
    val allowedApplications: MutableSet<String> = LinkedHashSet(),
    val disallowedApplications: MutableSet<String> = LinkedHashSet(),
    val allowedHosts: MutableSet<String> = LinkedHashSet()
)
