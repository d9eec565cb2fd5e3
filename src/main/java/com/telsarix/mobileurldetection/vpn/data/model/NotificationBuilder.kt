/*
 * Collects notification settings through chained setters, each of which returns the same builder,
 * and turns them into one Android Notification when build is called. Every field starts with a
 * default, so build works even if no setter runs. Setters may be called in any order, and a later
 * call overwrites an earlier one. A tap action is added only when an activity class has been set:
 * build then wraps an ACTION_MAIN intent for that class in an immutable PendingIntent, and on API
 * 34 and up it also allows that intent to start the activity from the background.
 */
package com.telsarix.mobileurldetection.vpn.data.model

import android.app.Activity
import android.app.ActivityOptions
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat

class NotificationBuilder(private val context: Context) {

    private var channelId: String = "com.telsarix.com.telsarix.mobileurldetection.NOTIFICATION_CHANNEL_ID"
    private var smallIcon: Int = com.telsarix.mobileurldetection.R.drawable.ic_notification
    /**
     * Decoded once in the constructor from the same drawable as the small icon, so this decoding
     * happens even when setLargeIcon later replaces it.
     */
    private var largeIcon: Bitmap = BitmapFactory.decodeResource(context.resources, com.telsarix.mobileurldetection.R.drawable.ic_notification)
    private var title: String = "Shieldwave VPN Service"
    private var text: String = "Shieldwave VPN Service Running"
    private var ongoing: Boolean = true
    /**
     * The default comes from ThreadPriorityOffset.LOW, and build passes this number unchanged to
     * NotificationCompat's setPriority.
     */
    private var priority: Int = ThreadPriorityOffset.LOW.value
    /**
     * Stays null unless setActivity is called; while it is null, build attaches no content intent,
     * so tapping the notification opens nothing.
     */
    private var activityClass: Class<*>? = null

    fun <T : Activity> setActivity(activity: Class<T>): NotificationBuilder {
        activityClass = activity
        return this
    }

    fun setChannelId(channelId: String): NotificationBuilder {
        this.channelId = channelId
        return this
    }

    fun setText(text: String): NotificationBuilder {
        this.text = text
        return this
    }

    fun setTitle(title: String): NotificationBuilder {
        this.title = title
        return this
    }

    fun setLargeIcon(largeIcon: Bitmap): NotificationBuilder {
        this.largeIcon = largeIcon
        return this
    }

    fun setOngoing(ongoing: Boolean): NotificationBuilder {
        this.ongoing = ongoing
        return this
    }

    /**
     * setPriorityValue and setPriority both write the same field, one from a raw number and one
     * from the enum's value, so whichever runs last wins.
     */
    fun setPriorityValue(priority: Int): NotificationBuilder {
        this.priority = priority
        return this
    }

    fun setPriority(priority: ThreadPriorityOffset): NotificationBuilder {
        this.priority = priority.value
        return this
    }

    fun setSmallIcon(smallIcon: Int): NotificationBuilder {
        this.smallIcon = smallIcon
        return this
    }

    fun build(): Notification {
        // A new NotificationCompat builder is created on every call, so build can be called many
        // times and each result reflects the fields as they are at that moment.
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .apply {
                // Inside apply the receiver is the NotificationCompat builder, so these calls go
                // to its methods and not to this class's setters of the same names.
                setSmallIcon(smallIcon)
                setContentTitle(title)
                setContentText(text)
                setLargeIcon(largeIcon)
                setOngoing(ongoing)
                setPriority(priority)

                activityClass?.let { activity ->
                    val appIntent = Intent(context, activity).apply {
                        action = Intent.ACTION_MAIN
                    }
                    // On Android 14+ the pending intent must explicitly allow starting the activity from the background
                    val appIntentOption: ActivityOptions = when {
                        Build.VERSION.SDK_INT >= 34 -> {
                            ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(
                                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                            )
                        }
                        else -> {
                            ActivityOptions.makeBasic()
                        }
                    }

                    // Request code 0 together with FLAG_UPDATE_CURRENT means that a later build
                    // for the same activity reuses the matching PendingIntent and updates it
                    // instead of adding a second one; FLAG_IMMUTABLE stops the receiver from
                    // changing the intent.
                    setContentIntent(
                        PendingIntent.getActivity(
                            context,
                            0,
                            appIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                            appIntentOption.toBundle()
                        )
                    )
                }
            }
        return notificationBuilder.build()
    }
}
