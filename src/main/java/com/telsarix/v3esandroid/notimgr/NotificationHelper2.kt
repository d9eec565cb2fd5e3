/*
 * Builds and posts, or cancels, the app's status-bar notices, and passes on/off switches for
 * alarm, monitor, scan, report and update notices to NotificationPolicyProvider. Methods work from
 * one stored context, which init sets to the application context of the constructor argument. Most
 * notices go through NotificationSender.send with a tag, a text and a user-action flag. The
 * unregistered-device, free-version and recommended-update notices are instead built here with
 * NotificationCompat and posted directly under fixed tags with NotificationSender.NOTICE_ID, so
 * the cancel methods can remove them by the same tag and id pair. Request notices and results are
 * checked against the ids 0, 4 and 11 before they are handed on.
 */
package com.telsarix.v3esandroid.notimgr

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.telsarix.v3esandroid.R
import com.telsarix.v3esandroid.main.AppConstants
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class NotificationHelper2(mCtx: Context) {
    /**
     * Holds the application context, so keeping this object does not keep a caller's activity
     * alive; setContext can replace it, and every notice, setting read and system-service lookup
     * uses whatever it holds at call time.
     */
    private var context: Context

    fun dismissByRequest(requestId: Int) {
        val provider = NotificationManagerProvider.getInstance()
        provider.cancelRequestNotice(context, requestId)
    }

    /**
     * The three update notices below (showUpdateNotice, showUpdateAlert, showAppUpdateNotice) all
     * pass tag "update" to NotificationSender, so this one cancel is aimed at whichever of them
     * was sent last.
     */
    fun cancelUpdate() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("update", NotificationSender.NOTICE_ID)
    }

    /**
     * These are the two tags that showFreeVersionNotice and showUnregisteredDevice post under, so
     * either notice is removed.
     */
    fun cancelFreeVersion() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("using_free_version_now", NotificationSender.NOTICE_ID)
        notificationManager.cancel("unregisted_device", NotificationSender.NOTICE_ID)
    }

    /**
     * Policy state is cleared first, then each fixed tag is cancelled with NOTICE_ID;
     * NotificationManager.cancel does nothing for a tag that is not showing.
     */
    fun cancelAll() {
        NotificationPolicyProvider.getInstance().clearAll(context)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("validate", NotificationSender.NOTICE_ID)
        notificationManager.cancel("apk.installer", NotificationSender.NOTICE_ID)
        notificationManager.cancel("url.scan", NotificationSender.NOTICE_ID)
        notificationManager.cancel("recommend.update", NotificationSender.NOTICE_ID)
        notificationManager.cancel("notice", NotificationSender.NOTICE_ID)
        notificationManager.cancel("url.scan", NotificationSender.NOTICE_ID)
        notificationManager.cancel("using_free_version_now", NotificationSender.NOTICE_ID)
        notificationManager.cancel("unregisted_device", NotificationSender.NOTICE_ID)
    }

    /**
     * Unlike the other methods, this one passes no context; the slot goes straight to the
     * provider.
     */
    fun dismissAlarm(slot: Int) {
        val provider = NotificationPolicyProvider.getInstance()
        provider.cancelNotice(slot)
    }

    fun showRequestNotice(requestId: Int, threatsFound: Boolean, threatsRemain: Boolean) {
        // Runs before the id is checked, so the request state is reset even when the assertion
        // below then throws.
        NotificationManagerProvider.getInstance().resetRequest(context)

        val content: String?
        val requiredUserAction: Boolean

        // Only ids 0, 4 and 11 get a message. Any other id fails the assertion below
        // (AssertionFailedError), so nothing is sent for it.
        fun validId(): Boolean = requestId == 0 || requestId == 4 || requestId == 11

        // For example, id 4 with threatsFound false and threatsRemain true sends
        // nt_some_threats_remain_needed_vaccine with no user action.
        if (validId()) {
            when {
                // threatsFound wins over threatsRemain when both are true, and only that branch
                // asks for user action.
                threatsFound  -> {
                    content = context.getString(R.string.nt_review_now)
                    requiredUserAction = true
                }
                threatsRemain -> {
                    content = context.getString(R.string.nt_some_threats_remain_needed_vaccine)
                    requiredUserAction = false
                }
                else -> {
                    content = context.getString(R.string.nt_now_no_threats_but_needed_vaccine)
                    requiredUserAction = false
                }
            }
        } else {
            requiredUserAction = false
            val fallback = String.format(
                Locale.getDefault(),
                "invalid request id : %d",
                requestId
            )
            junit.framework.Assert.assertTrue(fallback, false)
            content = null
        }

        // The tag comes from NotificationIdMapper for this id and is passed with the chosen text
        // and action flag.
        val tag = NotificationIdMapper.getTag(requestId)
        NotificationSender().send(context, tag, content, requiredUserAction)
    }

    fun getContext(): Context {
        return context
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setAlarmState(enabled: Boolean, persist: Boolean) {
        // When persist is false, the flag goes to the alarm slot of setStateFor instead of the
        // context-taking setter.
        if (persist) {
            NotificationPolicyProvider.getInstance().setAlarmEnabled(context, enabled)
        } else {
            NotificationPolicyProvider.getInstance().setStateFor(NotificationPolicyProvider.SLOT_ALARM, enabled)
        }
    }

    /**
     * Has no persist flag: both directions always use the context-taking provider calls.
     */
    fun setMonitorState(enabled: Boolean) {
        if (enabled) {
            NotificationPolicyProvider.getInstance().enableMonitor(context)
        } else {
            NotificationPolicyProvider.getInstance().disableMonitor(context)
        }
    }

    fun setScanState(enabled: Boolean, persist: Boolean) {
        if (persist) {
            NotificationPolicyProvider.getInstance().setScanEnabled(context, enabled)
        } else {
            NotificationPolicyProvider.getInstance().setStateFor(NotificationPolicyProvider.SLOT_SCAN, enabled)
        }
    }

    fun showPreinstallNotice(label: String?, isMalware: Boolean) {
        // A null label throws AssertionFailedError here before anything is posted; the label then
        // serves as the notice tag in both branches.
        junit.framework.Assert.assertNotNull(label)
        // With isMalware set, the notice is always posted. Otherwise it is posted only while
        // "preference_preinstall_noti" is on, which defaults to true when unset.
        if (isMalware) {
            val string = context.getString(R.string.nt_review_now)
            NotificationSender().send(context, label, string, true)
        } else if (SettingsStore(context).getBoolean("preference_preinstall_noti", true)) {
            val string2 = String.format(
                context.getString(R.string.nt_app_installed),
                label
            )
            NotificationSender().send(context, label, string2, false)
        }
    }

    fun setReportState(enabled: Boolean, persist: Boolean) {
        if (persist) {
            NotificationPolicyProvider.getInstance().setReportEnabled(context, enabled)
        } else {
            // This fallback stores the flag as given, like the update, scan and alarm setters.
            NotificationPolicyProvider.getInstance().setStateFor(NotificationPolicyProvider.SLOT_REPORT, enabled)
        }
    }

    /**
     * Same text and user-action flag as the threats-found request notice, but under the fixed tag
     * "threats.detected".
     */
    fun showThreatsDetected() {
        val string = context.getString(R.string.nt_review_now)
        NotificationSender().send(context, "threats.detected", string, true)
    }

    fun setUpdateState(enabled: Boolean, persist: Boolean) {
        if (persist) {
            NotificationPolicyProvider.getInstance().setUpdateEnabled(context, enabled)
        } else {
            NotificationPolicyProvider.getInstance().setStateFor(NotificationPolicyProvider.SLOT_UPDATE, enabled)
        }
    }

    fun showUnregisteredDevice() {
        val systemService: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posted on channel "etc"; on Android 8 and later that channel's settings govern
        // importance and vibration, while setPriority and setVibrate apply on older versions.
        val builder = NotificationCompat.Builder(context, "etc")
        val string = context.getString(R.string.nt_need_to_activate_on_epc)
        // The content intent's request code is the current time cut to an Int (low 32 bits,
        // possibly negative), so postings at different milliseconds get different codes, and
        // FLAG_CANCEL_CURRENT replaces any earlier intent with the same code.
        builder.setContentTitle(context.getString(R.string.notitle))
            .setContentText(string)
            .setSmallIcon(R.drawable.status_icon)
            .setContentIntent(
                    AppConstants.createLauncherPendingIntent(
                        context,
                        System.currentTimeMillis().toInt(), PendingIntent.FLAG_CANCEL_CURRENT
                    )
            )
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 0))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        // Posted directly under tag "unregisted_device" with NOTICE_ID, the pair that
        // cancelFreeVersion and cancelAll cancel.
        systemService.notify(
            "unregisted_device",
            NotificationSender.NOTICE_ID,
            builder.build()
        )
    }

    fun showUpdateNotice() {
        val string = context.getString(R.string.up_latest_threats)
        NotificationSender().send(context, "update", string, false)
    }

    fun showTimedNotice() {
        val string = context.getString(R.string.vs_begin_vaccine_service_for_timed_notification)
        // The localized text is also the tag, so the tag differs between device languages.
        NotificationSender().send(context, string, string, false)
    }

    /**
     * Posts the timed notice now and, 2000 ms later on the Timer's own background thread, a second
     * notice whose tag and text are both vs_too_much_time_passed.
     */
    fun showDelayedNotice(i: Int) {
        showTimedNotice()
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    val string = context.getString(R.string.vs_too_much_time_passed)
                    NotificationSender().send(context, string, string, false)
                } finally {
                    // Cancelling inside the task ends the Timer's non-daemon thread after this
                    // single run, even if sending throws.
                    timer.cancel()
                }
            }
        }, 2000)
    }

    fun showUpdateAlert() {
        val string = context.getString(R.string.alert_update)
        NotificationSender().send(context, "update", string, false)
    }

    fun showRecommendedUpdate() {
        // If "lastupdate" was never stored, the default 0 makes the gap the whole time since the
        // epoch, so the day count is far above 7 and the notice is posted.
        val lastUpdate = SettingsStore(context).getLong("lastupdate", 0)
        val now = System.currentTimeMillis()

        var remaining = now - lastUpdate
        var count = 0

        // Count the whole days passed since the last update.
        while (remaining >= AppConstants.ONE_DAY_MILLIS) {
            remaining -= AppConstants.ONE_DAY_MILLIS
            count++
        }
        // For example, 7 days 5 hours since the update gives count = 7 and passes the check below.
        // 6 days 23 hours gives 6 and returns. If the clock is behind lastUpdate, remaining is
        // negative and count stays 0.
        if (count < 7) return

        val builder = NotificationCompat.Builder(context, "etc")
        val title: String = context.getString(R.string.notitle)
        val content = context.getString(R.string.total_days_passed_since_update)
        // The whole-day count is formatted into the resource text with the default locale.
        val content2 = String.format(content, count)
        // Ignore sends a broadcast to NotificationIgnoreReceiver with "noti.id" set to this
        // notice's tag; the fixed request code with FLAG_CANCEL_CURRENT makes each posting replace
        // the previous ignore intent, and FLAG_IMMUTABLE supplies the mutability flag that Android
        // 12 and later require.
        val broadcast: PendingIntent? =
            PendingIntent.getBroadcast(
                context, 6654344,
                Intent(context, NotificationIgnoreReceiver::class.java).apply {
                    putExtra("noti.id", "recommend.update")
                },
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        // This launcher intent, with extra "from" set to 9 and a fixed request code, serves both
        // the content tap and the go-to-update action.
        val updateIntent = AppConstants.createLauncherPendingIntentWithExtra(
            context,
            "from", 9,
            6656346, PendingIntent.FLAG_CANCEL_CURRENT
        )

        setUpRecommendedUpdateBuilder(
            builder,
            title,
            content2,
            broadcast,
            updateIntent
        )

        val nm =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posted under "recommend.update" with NOTICE_ID, which cancelAll cancels.
        nm.notify("recommend.update", NotificationSender.NOTICE_ID, builder.build())
    }

    /**
     * Only configures the builder it is given; the caller builds and posts. The text also goes
     * into BigTextStyle, so the expanded view shows the full day-count message.
     */
    private fun setUpRecommendedUpdateBuilder(
        builder: NotificationCompat.Builder,
        title: String?,
        content1: String?,
        ignoreIntent: PendingIntent?,
        updateIntent: PendingIntent?
    ) {
        builder.addAction(R.drawable.notification_action_ignore,
            context.getString(R.string.ignore),
                ignoreIntent)
        builder.addAction(R.drawable.notification_action_go_to_update,
            context.getString(R.string.go_to_update),
                updateIntent)
        builder.setContentIntent(updateIntent)
            .setAutoCancel(true)
            .setContentText(content1)
            .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(content1))
        builder.setContentTitle(title)
            .setSmallIcon(R.drawable.status_icon)
        builder.setVibrate(longArrayOf(0, 0))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
    }

    fun showAppUpdateNotice() {
        val string = context.getString(R.string.pleaseupdateapp)
        NotificationSender().send(context, "update", string, false)
    }

    /**
     * Same layout and intent scheme as showUnregisteredDevice, differing only in text and tag.
     */
    fun showFreeVersionNotice() {
        val systemService: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(context, "etc")
        val string = context.getString(R.string.nt_using_free_version_now)
        builder.setContentTitle(context.getString(R.string.notitle))
            .setContentText(string)
            .setSmallIcon(R.drawable.status_icon)
            .setContentIntent(
                AppConstants.createLauncherPendingIntent(
                    context,
                    System.currentTimeMillis().toInt(), PendingIntent.FLAG_CANCEL_CURRENT
                )
            )
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 0))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        systemService.notify(
            "using_free_version_now",
            NotificationSender.NOTICE_ID,
            builder.build()
        )
    }

    fun showRequestResult(requestId: Int, result: Int) {

        // A result of zero or less throws here. For example, id 4 with result 2 passes both checks
        // and is forwarded, while id 5 with result 2 stops at the second assertion.
        junit.framework.Assert.assertTrue(result > 0)

        val validType = when (requestId) {
            0,
            4,
            11 -> true
            else -> false
        }

        // An invalid id fails the assertion, so its result is not forwarded to the provider.
        if (!validType) {
            val message = String.format(
                Locale.getDefault(),
                "invalid request id : %d",
                requestId
            )
            junit.framework.Assert.assertTrue(message, false)
        }

        NotificationManagerProvider.getInstance().showRequestResult(context, requestId, result)
    }

    fun dismissRequest(requestId: Int) {
        NotificationManagerProvider.getInstance().dismissRequest(context, requestId)
    }

    init {
        junit.framework.Assert.assertNotNull(mCtx)
        context = mCtx.applicationContext
    }
}
