/*
 * Builds and posts the notifications for accessibility setup and VPN setup, and builds the
 * real-time notification. In each setup notification, the setting action and a tap on the body
 * share one PendingIntent. Each also has an ignore action that broadcasts to
 * NotificationIgnoreReceiver with "noti.id" set to the tag the notification is posted under.
 * Showing and cancelling use that tag with the id 1105, so the two setup notifications coexist and
 * are removed separately. The real-time notification is only returned, not posted here.
 */
package com.telsarix.v3esandroid.webfiltering

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.main.AppConstants
import com.telsarix.v3esandroid.notimgr.NotificationIgnoreReceiver
import com.telsarix.v3esandroid.service.StaticService
import com.telsarix.v3esandroid.utils.PendingIntentFlags

object WebFilterNotifier {

    private fun buildAccessibilityNotification(context: Context): Notification {
        // The same PendingIntent serves both the setting action and a tap on the notification
        // body.
        val pendingIntent = AppConstants.createAccessibilityPendingIntent(context, "from",
            24, 28,
            PendingIntentFlags.defaultFlags())

        val intent = Intent(context, NotificationIgnoreReceiver::class.java)
            .putExtra("noti.id", "parent.accessibility")
        // PendingIntents are matched without their extras, so the request codes (28 here, 0 for
        // the VPN ignore intent) keep the two ignore broadcasts from being treated as one.
        val ignorePendingIntent = PendingIntent.getBroadcast(
            context,
            28,
            intent,
            PendingIntentFlags.defaultFlags()
        )
        val title = context.getString(AppResources.StringIds.noti_accessibility_title)
        val text = context.getString(AppResources.StringIds.noti_accessibility_text)
        // From Android 8 the notification only appears if a channel with id etc exists, and that
        // channel's importance overrides PRIORITY_HIGH. The vibrate pattern of zero delay and zero
        // length vibrates nothing. Icon 0 adds the actions without icons.
        return NotificationCompat.Builder(context, "etc")
            .addAction(0, context.getString(AppResources.StringIds.noti_action_accessibility_ignore),
                ignorePendingIntent)
            .addAction(0, context.getString(AppResources.StringIds.noti_action_accessibility_setting),
                pendingIntent)
            .setContentIntent(pendingIntent)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(AppResources.DrawableIds.ic_noti_small)
            .setStyle(
                NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(text))
            .setVibrate(longArrayOf(0, 0))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
    }

    private fun buildVpnNotification(context: Context): Notification {
        val pendingIntent = AppConstants.createLauncherPendingIntentWithExtra(context, "from",
            25, 29,
            PendingIntentFlags.defaultFlags())

        val intent = Intent(context, NotificationIgnoreReceiver::class.java)
            .putExtra("noti.id", "vpn.setting")
        val ignorePendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntentFlags.defaultFlags()
        )
        val title = context.getString(AppResources.StringIds.noti_vpn_title)
        val text = context.getString(AppResources.StringIds.noti_vpn_text)
        // Same layout as the accessibility notification, but its actions carry ic_noti_action as
        // their icon.
        return NotificationCompat.Builder(context, "etc")
            .addAction(AppResources.DrawableIds.ic_noti_action, context.getString(AppResources.StringIds.noti_action_vpn_ignore), ignorePendingIntent)
            .addAction(AppResources.DrawableIds.ic_noti_action, context.getString(AppResources.StringIds.noti_action_vpn_setting), pendingIntent)
            .setContentIntent(pendingIntent)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(AppResources.DrawableIds.ic_noti_small)
            .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(text))
            .setVibrate(longArrayOf(0, 0))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
    }

    @JvmStatic
    fun showAccessibilityNotification(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The tag keeps this apart from the VPN notification despite the shared id, and cancelling
        // needs the same tag and id pair.
        nm.notify("parent.accessibility", 1105, buildAccessibilityNotification(context))
    }

    @JvmStatic
    fun showVpnNotification(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify("vpn.setting", 1105, buildVpnNotification(context))
    }

    fun cancelAccessibilityNotification(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel("parent.accessibility", 1105)
    }

    fun cancelVpnNotification(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel("vpn.setting", 1105)
    }

    fun buildRealTimeNotification(context: Context): Notification {
        // The fourth argument comes from the clock: the millisecond time is cut to Int, keeping
        // its low 32 bits and possibly turning negative, then 15 is subtracted, so calls at
        // different times pass different values. FLAG_CANCEL_CURRENT cancels any matching earlier
        // PendingIntent before creating the new one.
        val intent = StaticService.createLaunchIntent(context, "from", 15,
            (System.currentTimeMillis()).toInt() - 15,
            PendingIntentFlags.of(PendingIntent.FLAG_CANCEL_CURRENT))

        return NotificationCompat.Builder(context, "real_time_service").apply {
            setSmallIcon(AppResources.DrawableIds.ic_noti_small)
            setContentTitle(context.getString(AppResources.StringIds.noti_real_time_title))
            setContentIntent(intent)
            setPriority(NotificationCompat.PRIORITY_MAX)
            // The time is set here but hidden by setShowWhen(false).
            setWhen(System.currentTimeMillis())
            setShowWhen(false)
            setContentText(context.getString(AppResources.StringIds.noti_real_time_text))
        }.build()
    }
}
