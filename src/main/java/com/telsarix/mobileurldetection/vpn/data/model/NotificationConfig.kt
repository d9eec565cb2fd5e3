package com.telsarix.mobileurldetection.vpn.data.model

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * The foreground notification of the local VPN service. messageCallback runs before the service
 * enters the foreground, with the notification's channel id, to make sure the channel exists.
 */
class NotificationConfig(
    val notification: Notification,
    val notificationId: Int = DEFAULT_NOTIFICATION_ID,
    val messageCallback: MessageCallback = ChannelCreator(null),
) {
    companion object {
        const val DEFAULT_NOTIFICATION_ID = 1
    }

    /** Creates the channel from channelConfig, or a low-importance channel named after the id. */
    private class ChannelCreator(private val channelConfig: ChannelConfig?) : MessageCallback {
        override fun onMessage(context: Context, message: String) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = channelConfig?.channelId ?: message
            val importance = channelConfig?.threadConfig ?: ThreadPriority.LOW.value
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(NotificationChannel(channelId, channelId, importance))
            }
        }
    }

    class NotificationConfigFactory {
        private var notification: Notification? = null
        private var callback: MessageCallback? = null
        private var channelConfig: ChannelConfig? = null
        private var notificationId = DEFAULT_NOTIFICATION_ID

        fun notification(notification: Notification) = apply { this.notification = notification }

        fun callback(callback: (Context, String) -> Unit) = apply {
            this.callback = MessageCallback { context, message -> callback(context, message) }
        }

        fun channelConfig(channelConfig: ChannelConfig) = apply { this.channelConfig = channelConfig }

        fun notificationId(notificationId: Int) = apply { this.notificationId = notificationId }

        /** Without a callback, the channel is made from channelConfig. */
        fun build(): NotificationConfig = NotificationConfig(
            notification ?: throw IllegalStateException("notification is required"),
            notificationId,
            callback ?: ChannelCreator(channelConfig),
        )
    }
}
