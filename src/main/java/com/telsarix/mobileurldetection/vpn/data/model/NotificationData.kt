/*
 * Holds the values needed to post one notification and create its channel; notificationId is the
 * only mutable field and defaults to 100.
 */
package com.telsarix.mobileurldetection.vpn.data.model

import android.content.Intent

data class NotificationData(
    val intent: Intent?,
    val largeIcon: Int,
    val smallIcon: Int,
    val title: String,
    val text: String,
    val ongoing: Boolean,
    var notificationId: Int = 100,
    val channelId: String = "com.telsarix.com.telsarix.mobileurldetection.NOTIFICATION_CHANNEL_ID",
    val channelName: String = "Shieldwave VPN",
)
