/*
 * Applies a server authentication response to local settings and then schedules background work
 * from the result. applyAuthData stores the license fields in SettingsStore and records the
 * remaining days. It then runs one policy applier per feature in a fixed order, and most of them
 * read a "Y"/"M"/"N" flag: "Y" forces the feature on, "N" forces it off, and "M" leaves the local
 * choice in place. The reserve scan and reserve update appliers store a cycle type, options and a
 * time under preference keys. scheduleReserveScan and scheduleReserveUpdate read those keys back
 * through getNextCycleDelay and queue a one-time WorkManager request tagged "reserve_scan" or
 * "reserve_update". resetOnDeactivate and onExpired record a status code and cancel those tags and
 * the smart update work, and getRemainDays calls onExpired when the stored dates show the license
 * has lapsed.
 */
package com.telsarix.v3esandroid.setting

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.browser.BrowserApp
import app.entity.WebFilterBrowserData
import com.telsarix.v3esandroid.antitheft.AntiTheftHelper
import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver
import com.telsarix.v3esandroid.antivirus.AntiVirusManager
import com.telsarix.v3esandroid.antivirus.ReserveScanWorker
import com.telsarix.v3esandroid.apiserver.auth.AuthResData
import com.telsarix.v3esandroid.apiserver.auth.array.policies
import com.telsarix.v3esandroid.apiserver.auth.array.webFilter
import com.telsarix.v3esandroid.appblock.AppLockEntryWorker
import com.telsarix.v3esandroid.appblock.service.LockServiceHolder
import com.telsarix.v3esandroid.auth.AuthState
import com.telsarix.v3esandroid.database.CardDatabase
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.main.MainActivity
import com.telsarix.v3esandroid.notimgr.NotificationHelper2
import com.telsarix.v3esandroid.odm.OdmProvider
import com.telsarix.v3esandroid.permission.PermissionChecker
import com.telsarix.v3esandroid.report.AhnReportHelper
import com.telsarix.v3esandroid.service.StaticService
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.smartupdate.SmartUpdateManager
import com.telsarix.v3esandroid.smartupdate.SmartUpdateReceiver
import com.telsarix.v3esandroid.smartupdate.SmartUpdateWorker
import com.telsarix.v3esandroid.utils.DateUtils
import com.telsarix.v3esandroid.webfiltering.WebFilterManager
import com.telsarix.v3esandroid.webfiltering.WebFilterNotifier
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings
import com.telsarix.v3esandroid.webfiltering.WebFilteringPreferences
import com.telsarix.v3esandroid.webfiltering.WebFilteringSdkController
import detection.LogCategory
import java.util.Calendar
import java.util.concurrent.TimeUnit

class SettingWorker {

    /**
     * Removes the device admin registered for ATAdminReceiver, but only when it is currently
     * active, because removeActiveAdmin is meant for an admin that is active.
     */
    private fun deactivateAdmin(ctx: Context) {
        val cn = ComponentName(ctx, ATAdminReceiver::class.java)
        val devicePolicyManager =
            ctx.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        if (devicePolicyManager.isAdminActive(cn))
            devicePolicyManager.removeActiveAdmin(cn)
    }

    /**
     * Returns how many days lie between day (1 = Monday … 7 = Sunday, as the caller computes it)
     * and the nearest weekday in a stored comma-separated list. cycleType picks the list:
     * DAILY_CYCLE reads the scan weekday key, WEEKLY_CYCLE reads the update weekday key, and any
     * other value returns 0. Example: day 3 with the list "1,5," gives 7-(3-1)=5 for 1 and 5-3=2
     * for 5, so the result is 2.
     */
    private fun getNextWeekDays(ctx: Context, day: Int, cycleType: Int): Int {
        var nArgDay = day
        var nDayKey: String? = null
        val settingsStore = SettingsStore(ctx)
        var result = 0

        if (cycleType == DAILY_CYCLE)
            nDayKey = "preference_reserv_scan_cycle_option_week"
        else if (cycleType == WEEKLY_CYCLE)
            nDayKey = "preference_reserv_update_cycle_option_week"
        else
            return 0

        // Starting value, and also the result when the stored list is empty; for day 3 that is 10.
        var nearest = nArgDay + 7
        val dayString = settingsStore.getString(nDayKey ?: "", "")!!
        if (dayString.isNotEmpty()) {
            // Policy appliers write the list with a trailing comma, so "1,5," splits to ["1","5"]
            // once the trailing empty piece is dropped.
            val dayList = dayString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (dayItem in dayList) {
                val chDay = dayItem
                var day2Terminate = chDay.length - 1
                var day2Start = 0
                var startFound = false
                var endFound = false

                // Hand-rolled trim. It moves the start past leading characters <= ' ' and then
                // moves the end back past trailing ones, so " 5 " ends with start 1 and end 1.
                while (day2Start <= day2Terminate && !(startFound && endFound)) {
                    val index = if (startFound) day2Terminate else day2Start
                    val match = chDay[index] <= ' '
                    if (!startFound) {
                        if (!match)
                            startFound = true
                        else
                            day2Start++
                    } else {
                        if (!match)
                            endFound = true
                        else
                            day2Terminate--
                    }
                }
                // An item that is empty or only whitespace leaves an empty substring, and toInt
                // then throws NumberFormatException, as it does for any non-numeric item.
                val nTempDay = chDay.subSequence(day2Start, day2Terminate + 1).toString().toInt()
                var nDayDiff = 0
                // A listed day that equals day returns 0 at once, and the remaining items are not
                // examined.
                if (nArgDay == nTempDay) {
                    // today is one of the selected days
                    nearest = 0
                    break
                } else if (nArgDay > nTempDay) {
                    // Wraps into next week: from day 6 to listed day 2 gives 7-(6-2)=3.
                    nDayDiff = 7 - (nArgDay - nTempDay)
                    if (nDayDiff < nearest)
                        nearest = nDayDiff
                } else {
                    // The listed day is later in the same week: from day 2 to listed day 5 gives
                    // 3.
                    nDayDiff = nTempDay - nArgDay
                    if (nDayDiff < nearest)
                        nearest = nDayDiff
                }
            }
        }
        result = nearest
        AppLogger.debug("RESERVE", "nextWeekDays = $result")
        return result

    }

    /**
     * Returns the milliseconds from now until the next reserved run. cycleType picks the key set
     * (DAILY_CYCLE for scan, WEEKLY_CYCLE for update), and the stored cycle value then picks
     * daily, weekly or monthly timing. The result is 0 when cycleType is neither of the two, when
     * no time is stored, or when the stored cycle value is not 1 to 3.
     */
    private fun getNextCycleDelay(ctx: Context, cycleType: Int): Long {
        var lNext:Long = 0

        var cycleKey: String? = null
        var timeKey: String? = null
        var optionDayKey: String? = null

        if (cycleType == DAILY_CYCLE) {
            cycleKey = "preference_reserv_scan_cycle"
            timeKey = "preference_reserv_scan_cycle_time"
            optionDayKey = "preference_reserv_scan_cycle_option_day"
        } else if (cycleType == WEEKLY_CYCLE) {
            cycleKey = "preference_reserv_update_cycle"
            timeKey = "preference_reserv_update_cycle_time"
            optionDayKey = "preference_reserv_update_cycle_option_day"
        }
        else {
            return 0
        }

        val settingsStore = SettingsStore(ctx)

        var nWeekDay = 0
        var bNextDay = false
        // This is the stored cycle kind, which is separate from the cycleType parameter; the when
        // below switches on this value.
        val cycleVal = settingsStore.getInt(cycleKey ?: "", 0)
        val current = Calendar.getInstance()
        val currentTime = current.timeInMillis
        // DAY_OF_MONTH is read before the fields below are overwritten, so it holds today's date.
        val now = current.get(Calendar.DAY_OF_MONTH)
        val hours = settingsStore.getString(timeKey ?: "", "")
        if (hours != "") {
            // The time is expected as "HH:mm". A value without a colon fails at hour[1], and
            // non-digits fail in parseInt.
            val hour = hours!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val nHour = Integer.parseInt(hour[0])
            val nMin = Integer.parseInt(hour[1])
            AppLogger.debug("RESERVE", "current = $currentTime")

            // current now holds today at the configured time.
            current.set(Calendar.HOUR_OF_DAY, nHour)
            current.set(Calendar.MINUTE, nMin)
            current.set(Calendar.SECOND, 0)
            current.set(Calendar.MILLISECOND, 0)

            when (cycleVal) {
                DAILY_CYCLE -> {
                    // Daily example: at 14:30 with a time of "09:00", today's 09:00 has passed, so
                    // the target moves to tomorrow at 09:00 and the delay is 18.5 hours. A current
                    // time exactly equal to the target also counts as passed.
                    if (currentTime >= current.timeInMillis) {
                        bNextDay = true
                        current.add(Calendar.DATE, 1)
                    }
                    lNext = current.timeInMillis - currentTime
                }

                WEEKLY_CYCLE -> {
                    // The roll to tomorrow happens before the weekday is read, so today is a
                    // candidate only while its time has not yet passed.
                    if (currentTime >= current.timeInMillis) {
                        bNextDay = true
                        current.add(Calendar.DATE, 1)
                    }
                    //1 : SUNDAY, 7 : SATURDAY
                    nWeekDay = current.get(Calendar.DAY_OF_WEEK)
                    // MONDAY..SUNDAY => 1..7
                    if (nWeekDay == 1)
                        nWeekDay = 8
                    nWeekDay -= 1
                    // Example: on Wednesday at 08:00 with time 09:00 and list "3,", nWeekDay is 3,
                    // the offset is 0 and the delay is 1 hour. At 10:00 the target rolls to
                    // Thursday (4), and the offset is 7-(4-3)=6, which lands on next Wednesday at
                    // 09:00.
                    val nCycleOptionDay = getNextWeekDays(ctx, nWeekDay, cycleType)
                    // An offset of 0 means the current target day is itself a listed day, so
                    // nothing is added.
                    if (nCycleOptionDay > 0)
                        current.add(Calendar.DATE, nCycleOptionDay)
                    AppLogger.debug("RESERVE", "lNext Days = $nCycleOptionDay")
                    lNext = current.timeInMillis - currentTime
                }

                MONTHLY_CYCLE -> {
                    // The day of the month the run should fall on; it defaults to 0 when nothing
                    // is stored.
                    val nCycleOptionDay = settingsStore.getInt(optionDayKey ?: "", 0)
                    // This is the length of the current month, taken from a fresh Calendar.
                    val nCurrentMaxDay = Calendar.getInstance()
                        .getActualMaximum(Calendar.DAY_OF_MONTH)
                    // Today is the chosen day: the run is today at the configured time, or the
                    // same day next month if that time has passed.
                    if (now == nCycleOptionDay) {
                        AppLogger.debug("lNext MONTH 01")
                        if (currentTime >= current.timeInMillis) {
                            current.add(Calendar.MONTH, 1)
                        }
                    } else if (now < nCycleOptionDay) {
                        AppLogger.debug("lNext MONTH 02")
                        // Reached only when the chosen day is beyond the month's length, for
                        // example a chosen day of 31 on the 30th of a 30-day month. The run is
                        // then today at the time, or next month if the time has passed.
                        if (now == nCurrentMaxDay) { //현재날이 말일일 경우
                            AppLogger.debug("lNext MONTH 03")
                            current.set(Calendar.DAY_OF_MONTH, now)
                            if (current.timeInMillis - currentTime < 0) {
                                AppLogger.debug("lNext MONTH 03.5")
                                current.add(Calendar.MONTH, 1)
                            }
                        } else {
                            AppLogger.debug("lNext MONTH 04")
                            // A chosen day past the month's end rolls over because Calendar is
                            // lenient by default; for example, setting 31 in April lands on May 1.
                            current.set(Calendar.DAY_OF_MONTH, nCycleOptionDay)
                        }
                    } else {
                        AppLogger.debug("lNext MONTH 05")
                        // The option day has passed this month, so the target is the option day
                        // one month ahead and keeps the configured time.
                        current.set(Calendar.DAY_OF_MONTH, nCycleOptionDay)
                        // add(MONTH) clamps the day to the next month's length. For example, on
                        // Jan 31 with a chosen day of 30, the date is set to Jan 30 and then
                        // becomes Feb 28 or 29.
                        current.add(Calendar.MONTH, 1)
                    }
                    lNext = current.timeInMillis - currentTime
                }
            }
        }

        AppLogger.debug("RESERVE", "lNext = $lNext")
        // Builds the absolute run time only so that it can be logged.
        val cActualTime = Calendar.getInstance()
        cActualTime.timeInMillis = currentTime + lNext
        AppLogger.debug("RESERVE", "print time = $cActualTime")
        return lNext
    }


    /**
     * Queues AppLockEntryWorker with PARAM_TYPE 0 under "TAG_APP_INIT" when type is 0. Any other
     * type uses PARAM_TYPE 1 under "TAG_APP_INQ".
     */
    private fun enqueueAppListSendWorker(ctx: Context, type: Int) {
        val inputData: Data
        val tag: String
        if (type == 0) {
            inputData = Data.Builder()
                .putInt("PARAM_TYPE", 0).build()
            tag = "TAG_APP_INIT"
        } else {
            inputData = Data.Builder()
                .putInt("PARAM_TYPE", 1).build()
            tag = "TAG_APP_INQ"
        }

        // Pending work with the same tag is cancelled first, so repeated calls replace the earlier
        // request instead of adding to it.
        WorkManager.getInstance(ctx).cancelAllWorkByTag(tag)

        // The request runs only while a network connection is available.
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val appListSendWorkRequest = OneTimeWorkRequestBuilder<AppLockEntryWorker>()
            .addTag(tag)
            .setInitialDelay(1, TimeUnit.MILLISECONDS)
            .setInputData(inputData)
            .setConstraints(constraints)
            .build()

        WorkManager.getInstance(ctx).enqueue(appListSendWorkRequest)

        AppLogger.debug("RESERVE", "regAppListSendWorker addQueue")
    }

    /**
     * Builds a report with AhnReportHelper and logs the result code, and the callback logs each
     * value the helper reports.
     */
    private fun sendReport(ctx: Context) {
        var paths: String?
        try {
            // The app-private "applock" directory, with a trailing slash, becomes the only report
            // path. If getDir throws, the helper keeps its own paths.
            val privateStorage = ctx.getDir("applock", Context.MODE_PRIVATE)
            paths = privateStorage.absolutePath + "/"
        } catch (e: Exception) {
            AppLogger.error("REPORT_LOG", e.message, e)
            paths = null
        }

        val helper = AhnReportHelper(ctx, 0) { nLogData -> logReportData(nLogData) }

        if (paths != null) {
            val list = ArrayList<String?>()
            list.add(paths)
            helper.paths = list
        }
        val result = helper.generateReportData()
        AppLogger.debug("REPORT_LOG", "REPORT RESULT : $result")
    }



    /**
     * Syncs the app control flags with the server policy and starts or stops the app lock side.
     * When authResData or its appControl is null, both flags are false and the lock service is
     * disabled.
     */
    private fun applyAppControlPolicy(ctx: Context, authResData: AuthResData?) {
        val settingsStore = SettingsStore(ctx)
        // The earlier local state is read before the writes below overwrite the same keys.
        val isAppLocked = settingsStore.getBoolean("preference_app_control_use_yn", false) &&
                settingsStore.getBoolean("preference_app_control_enabled", false)

        var appControlOn = false
        var bWhiteListOn = false

        if (authResData != null && authResData.policies != null && authResData.policies.appControl != null) {
            appControlOn = authResData.policies.appControl.useYn != null && authResData.policies.appControl.useYn == "Y"
            bWhiteListOn = authResData.policies.appControl.whiteListYn != null && authResData.policies.appControl.whiteListYn == "Y"
        }

        // From Android Q on, locking also needs the overlay permission; before Q, usage stats
        // access alone is enough.
        val canLock: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AntiTheftHelper.hasUsageStatsPermission(ctx) && AntiTheftHelper.canDrawOverlays(ctx)
        } else {
            AntiTheftHelper.hasUsageStatsPermission(ctx)
        }

        val nRealTimeState = canLock && StaticService.isRealTimeNotificationEnabled(ctx)


        settingsStore.putBoolean("preference_app_control_use_yn", appControlOn)
        settingsStore.putBoolean("preference_app_control_white_list_yn", bWhiteListOn)
        settingsStore.putBoolean("preference_app_control_enabled", nRealTimeState)
        // First activation: the lock was off locally, the server turns it on, and the permissions
        // and notification are ready. An initial app list send (type 0) is queued in that case.
        if(!isAppLocked && appControlOn && nRealTimeState) {
            settingsStore.putBoolean("preference_app_control_enabled", true)
            enqueueAppListSendWorker(ctx, 0)
        } else if (appControlOn) {
            enqueueAppListSendWorker(ctx, 1)
        } else {
            // Server has app control off, so the lock service is disabled.
            LockServiceHolder.getOrCreate(ctx).service.setEnabled(false)
        }
    }


    /**
     * Applies the server's auto-update flag, and does nothing unless authentication succeeded. The
     * raw flag is always stored. Any value other than Y, M or N changes nothing else.
     */
    private fun applySmartUpdatePolicy(ctx: Context, authResData: AuthResData) {
        val appCtx = ctx.applicationContext
        if (!AuthState.isAuthSuccessful(appCtx)) {
            return
        }
        val settingsStore = SettingsStore(ctx)
        val useSmartUpdate = authResData.policies.autoUpdate.useYn
        AppLogger.debug("useAutoUpdate = $useSmartUpdate")
        // The earlier local switch, defaulting to on, is kept so the "Y" branch can tell whether
        // this call turns it on.
        val bSmartUpdateLocalState = settingsStore.getBoolean("preference_smart_update", true)

        settingsStore.putString("preference_smart_update_use", useSmartUpdate)
        when (useSmartUpdate) {
            "Y" -> {
                settingsStore.putBoolean("preference_smart_update", true)
                // Cancelling before enqueueing leaves a single scheduled smart update.
                SmartUpdateReceiver.cancelSmartUpdateWork(ctx)
                SmartUpdateReceiver.enqueueSmartUpdateWork(ctx)
                // An immediate update starts only when the switch was off before this call and
                // SmartUpdateReceiver allows an attempt.
                if (!bSmartUpdateLocalState && SmartUpdateReceiver.canAttemptUpdate(ctx)) {
                    SmartUpdateManager.getInstance(ctx).startUpdate(2, false)
                }
            }
            "M" -> {
                settingsStore.putBoolean("preference_smart_update", bSmartUpdateLocalState)
                // "M" keeps the local switch. When it is on, the schedule is rebuilt and an
                // immediate update is attempted whatever the previous state was.
                if (bSmartUpdateLocalState) {
                    SmartUpdateReceiver.cancelSmartUpdateWork(ctx)
                    SmartUpdateReceiver.enqueueSmartUpdateWork(ctx)
                    if (SmartUpdateReceiver.canAttemptUpdate(ctx)) {
                        SmartUpdateManager.getInstance(ctx).startUpdate(2, false)
                    }
                } else {
                    SmartUpdateReceiver.cancelSmartUpdateWork(ctx)
                }
            }
            "N" -> {
                settingsStore.putBoolean("preference_smart_update", false)
                SmartUpdateReceiver.cancelSmartUpdateWork(ctx)
            }
        }
    }


    /**
     * Applies the rooting check flag. "M" keeps the stored choice, defaulting to on when nothing
     * has been stored, and any unknown value means off. The result is stored and passed to
     * GuardGuideSettings.
     */
    private fun applyRootingPolicy(ctx: Context, authResData: AuthResData) {
        val useRooting = authResData.policies.rootingCheckYn
        val store = SettingsStore(ctx)
        val rootingOn = when (useRooting) {
            "Y" -> true
            "M" -> store.getBoolean("preference_rooted", true)
            "N" -> false
            else -> false
        }
        store.putBoolean("preference_rooted", rootingOn)
        store.putString("preference_rooted_use", useRooting)
        GuardGuideSettings(ctx).applyRootCheck(rootingOn, false)
    }


    /**
     * Applies the realtime scan flag to the notification icon state, and does nothing unless
     * authentication succeeded.
     */
    private fun applyRealtimeScanPolicy(ctx: Context, authResData: AuthResData) {
        val appCtx = ctx.applicationContext
        if (!AuthState.isAuthSuccessful(appCtx)) {
            return
        }
        val store = SettingsStore(ctx)
        val useRealtime = authResData.policies.realtimeScan.useYn
        AppLogger.debug("useRts = $useRealtime")
        // The earlier state is read before the policy writes so that the off-to-on change can be
        // detected below.
        val bRealtimeLocal = store.getBoolean("preference_noti_icon_state", true)

        store.putString("preference_noti_icon_state_use", useRealtime)
        when (useRealtime) {
            "Y" -> {
                store.putBoolean("preference_noti_icon_state", true)
                StaticService.refreshNotification(ctx)
            }
            "M" -> {
            }
            "N" -> {
                store.putBoolean("preference_noti_icon_state", false)
                StaticService.refreshNotification(ctx)
            }
        }
        val bNewRealtime = store.getBoolean("preference_noti_icon_state", true)
        // A scan starts only when this call turned the state from off to on; "M" never changes it,
        // so it never starts one.
        if (!bRealtimeLocal && bNewRealtime) {
            AntiVirusManager.getInstance(ctx, 2).startScan(2)
        }
    }

    /**
     * Stores the reserve scan policy and reschedules it. "M" stores only the mode string and
     * leaves the existing schedule alone. "N" turns the feature off and cancels "reserve_scan"
     * work.
     */
    private fun applyReserveScanPolicy(ctx: Context, authResData: AuthResData) {
        var settingsStore: SettingsStore?
        val useReserveScan = authResData.policies.reserveScan.useYn
        val cycleType = authResData.policies.reserveScan.cycle.type
        val options = authResData.policies.reserveScan.cycle.options
        val time = authResData.policies.reserveScan.cycle.time

        settingsStore = SettingsStore(ctx)
        settingsStore.putString("preference_reserv_scan_mod_on", useReserveScan)
        when (useReserveScan) {
            "Y" -> {
                settingsStore.putBoolean("preference_reserv_scan_on", true)
                // cycleType is compared against the same constants that getNextCycleDelay uses
                // when it reads this key back.
                settingsStore.putInt("preference_reserv_scan_cycle", cycleType)

                when (cycleType) {
                    DAILY_CYCLE -> settingsStore.putString("preference_reserv_scan_cycle_time", time)
                    WEEKLY_CYCLE -> {
                        var value = ""
                        // Joins the weekdays with a trailing comma, so [1, 5] becomes "1,5,", the
                        // form getNextWeekDays splits.
                        for (i in options) {
                            value = value + i + ","
                        }
                        // Any option at all makes the length at least 2. With no options, the
                        // previous weekday list and time stay as they were.
                        if (value.length > 1) {
                            settingsStore.putString("preference_reserv_scan_cycle_option_week", value)
                            settingsStore.putString("preference_reserv_scan_cycle_time", time)
                        }
                    }
                    MONTHLY_CYCLE -> {
                        if (options!!.isNotEmpty()) {
                            // Only the first option is used, as the day of the month, and toInt
                            // throws if it is not numeric.
                            settingsStore.putInt("preference_reserv_scan_cycle_option_day", options[0].toInt())
                            settingsStore.putString("preference_reserv_scan_cycle_time", time)
                        }
                    }
                }
                // Passing true cancels the earlier "reserve_scan" request, so the new delay
                // replaces it.
                scheduleReserveScan(ctx, true)
            }
            "M" -> {}
            "N" -> {
                settingsStore.putBoolean("preference_reserv_scan_on", false)
                WorkManager.getInstance(ctx).cancelAllWorkByTag("reserve_scan")
            }
        }
    }


    /**
     * Same flow as applyReserveScanPolicy, but it uses the reserve update keys and the
     * "reserve_update" tag.
     */
    private fun applyReserveUpdatePolicy(ctx: Context, authResData: AuthResData) {
        var settingsStore: SettingsStore?
        val useReserveUpdate = authResData.policies.reserveUpdate.useYn
        val cycleType = authResData.policies.reserveUpdate.cycle.type
        val updateOptions = authResData.policies.reserveUpdate.cycle.options
        val time = authResData.policies.reserveUpdate.cycle.time

        settingsStore = SettingsStore(ctx)
        settingsStore.putString("preference_reserv_update_mod_on", useReserveUpdate)
        when (useReserveUpdate) {
            "Y" -> {
                settingsStore.putBoolean("preference_reserv_update_on", true)
                settingsStore.putInt("preference_reserv_update_cycle", cycleType)

                when (cycleType) {
                    DAILY_CYCLE -> settingsStore.putString("preference_reserv_update_cycle_time", time)
                    WEEKLY_CYCLE -> {
                        var nextUpdateTimeString = ""
                        val sb = StringBuffer()
                        // Builds the same trailing-comma form, for example "2,6,", for
                        // getNextWeekDays.
                        for (i in updateOptions) {
                            sb.append(i).append(",")
                        }
                        nextUpdateTimeString = sb.toString()
                        if (nextUpdateTimeString.length > 1) {
                            settingsStore.putString("preference_reserv_update_cycle_option_week", nextUpdateTimeString)
                            settingsStore.putString("preference_reserv_update_cycle_time", time)
                        }
                    }
                    MONTHLY_CYCLE -> {
                        if (updateOptions!!.isNotEmpty()) {
                            settingsStore.putInt("preference_reserv_update_cycle_option_day", updateOptions[0].toInt())
                            settingsStore.putString("preference_reserv_update_cycle_time", time)
                        }
                    }
                }
                // Passing true cancels the earlier "reserve_update" request before the new one is
                // queued.
                scheduleReserveUpdate(ctx, true)
            }
            "M" -> {}
            "N" -> {
                settingsStore.putBoolean("preference_reserv_update_on", false)
                WorkManager.getInstance(ctx).cancelAllWorkByTag("reserve_update")
            }
        }
    }


    /**
     * Applies the web filter policy. Each listed browser with a known package is switched by its
     * applyYn. Known browsers missing from the list are switched off, and only the browsers with
     * applyYn "Y" are saved to CardDatabase. The filter type stays -1 and the use flag stays "Y"
     * when there is no policy or no value for them, and both are always written at the end.
     */
    private fun applyWebFilterPolicy(ctx: Context, data: AuthResData?) {
        val policies: policies? = data?.policies
        var type = -1
        val ap: webFilter? = if (data == null || policies == null) {
            null
        } else {
            policies.webFilter
        }
        var useYn = "Y"

        if (data != null && policies != null && ap != null) {
            if (ap.type != null) type = ap.type
            val whitelistUsageYn = ap.whiteListYn
            val apList = ap.browsers
            if (apList != null) {
                val remainBrowser = BrowserApp.values().toMutableSet()
                for (f in apList) {
                    val enumBrowser = BrowserApp.findByPackage(f.packageName)
                    if (enumBrowser != null) {
                        remainBrowser.remove(enumBrowser)
                        WebFilterManager.setEnabled(ctx, enumBrowser, "Y" == f.applyYn)
                    }
                }

                val cardDatabase = CardDatabase()

                // Clearing first means the saved browser set is exactly this policy's selected
                // browsers.
                cardDatabase.clear()
                val browsers = ArrayList<WebFilterBrowserData>(apList.size)
                for (f in apList) {
                    val browser = WebFilterBrowserData.FormMapper.fromForm(f)
                    browsers.add(browser)
                }
                val selected = ArrayList<WebFilterBrowserData>()
                for (browser in browsers) {
                    if ("Y" == browser.applyYn) {
                        selected.add(browser)
                    }
                }
                cardDatabase.saveBrowsers(selected)

                for (browser in remainBrowser) {
                    WebFilterManager.setEnabled(ctx, browser, false)
                }

            }

            val apUseYn = ap.useYn
            if (apUseYn != null) {
                if ("Y" == apUseYn) {
                    // Type 0 is VPN filtering: the SDK starts and a notification shows only if
                    // filtering is not already on, and the type is set to VPN_HTTP either way.
                    if (type == 0) {
                        if (!WebFilteringSdkController.isWebFilteringEnabled(ctx)) {
                            WebFilterNotifier.showVpnNotification(ctx)
                            WebFilteringSdkController.start(ctx)
                        }
                        WebFilteringPreferences.setFilteringType(ctx, LogCategory.VPN_HTTP)
                    } else if (type == 1) {
                        if (!PermissionChecker.isAccessibilityEnabled(ctx)) {
                            WebFilterNotifier.showAccessibilityNotification(ctx)
                            WebFilteringSdkController.start(ctx)
                            WebFilteringPreferences.setFilteringType(ctx, LogCategory.ACCESSIBILITY)
                        } else {
                            WebFilterManager.ensureAccessibility(ctx)
                        }
                    }
                } else if ("N" == apUseYn) {
                    WebFilterManager.disable(ctx)
                }
                useYn = apUseYn
            }
        }
        WebFilterSettings.setUseFlag(ctx, useYn)
        WebFilterSettings.setFilterType(ctx, type)
    }

    // 등록 해지시 호출
    fun resetOnDeactivate(ctx: Context) {
        // Records status 91 and remaining days of -1, removes the device admin, cancels both
        // reserve tags and smart update work, and replaces all notifications with the unregistered
        // notice. Then request 10 goes to StaticService and a VoIP unregister is queued.
        AuthState.saveAuthResult(ctx, 91)
        AuthState.saveRemainingDays(ctx, -1)

        if (AntiTheftHelper.isAdminActive(ctx)) {
            deactivateAdmin(ctx)
        }
        WorkManager.getInstance(ctx).cancelAllWorkByTag("reserve_update")
        WorkManager.getInstance(ctx).cancelAllWorkByTag("reserve_scan")

        NotificationHelper2(ctx).run {
            cancelAll()
            showUnregisteredDevice()
        }
        SmartUpdateReceiver.cancelSmartUpdateWork(ctx)
        StaticService.sendRequest(ctx, 10)
        AntiTheftHelper.enqueueVoipUnregister()
    }

    // 유료 버전 등록 시 호출 (유료 버전 만료 시) - 만료 상태 저장
    fun onExpired(ctx: Context) {
        // Same cleanup as resetOnDeactivate, except that it records status 70, shows the free
        // version notice, sends request 7, and keeps the device admin.
        AuthState.saveAuthResult(ctx, 70)
        AuthState.saveRemainingDays(ctx, -1)
        WorkManager.getInstance(ctx).cancelAllWorkByTag("reserve_update")
        WorkManager.getInstance(ctx).cancelAllWorkByTag("reserve_scan")

        NotificationHelper2(ctx).run {
            cancelAll()
            showFreeVersionNotice()
        }
        SmartUpdateReceiver.cancelSmartUpdateWork(ctx)
        StaticService.sendRequest(ctx, 7)
        AntiTheftHelper.enqueueVoipUnregister()
    }


    /**
     * When payment is enabled, returns 999 without looking at any dates. Otherwise it compares the
     * stored expiry date with today's device date, both as yyyyMMdd.
     */
    fun getRemainDays(ctx: Context): Int {
        if (AuthState.isPaymentEnabled(ctx))
            return 999

        val store = SettingsStore(ctx)
        val exDate = store.getString("preference_expired_date", "0")
        val now = System.currentTimeMillis()
        val localDate = DateUtils.formatMillis("yyyyMMdd", now)
        var remainDay = DateUtils.daysBetween("yyyyMMdd", exDate, localDate)
        AppLogger.debug("remainDay = ${remainDay}, localdate = ${localDate}")

        // A negative day count is treated as expired: onExpired runs and that negative value is
        // returned.
        if (remainDay < 0) {
            onExpired(ctx)
        } else {
            val actDate = store.getString("preference_start_date", "0")
            val lActdate = DateUtils.toMillis("yyyyMMdd", actDate)
            val lLocaldateCal = DateUtils.toMillis("yyyyMMdd", localDate)
            AppLogger.debug("lActdate = ${lActdate}, lLocaldateCal = ${lLocaldateCal}")
            // A missing start date (the "0" default) or a start date after today also counts as
            // expired, and the method returns -1. Only a valid remaining count is saved.
            if (actDate == "0" || lActdate > lLocaldateCal) {
                onExpired(ctx)
                remainDay=-1
            } else {
                AuthState.saveRemainingDays(ctx, remainDay)
            }
        }
        return remainDay
    }

    /**
     * Stores the license fields from the response, records status 52, computes the remaining days,
     * and then runs every policy applier.
     */
    fun applyAuthData(ctx: Context, authResData: AuthResData) {
        // Any exception in this block, including a null deviceAlias at the !!, skips every later
        // step in it. The empty catch discards the exception, and the ODM report below still runs.
        try {
            val authData = authResData
            val serverDate = authData.serverDate
            val expireDate = authData.expireDate
            val activateDate = authData.activateDate
            val applyStableEngine = authData.applyStableEngine
            val paymentType = authData.paymentType
            val hasPendingLicense = authData.hasPendingLicense
            val enablePayment = authData.enablePayment
            val mdmMode = authData.managementMode
            val deviceAlias = authData.deviceAlias
            val deviceAliasWritable = authData.deviceAliasWritable
            val userEmail = authData.userEmail
            AppLogger.debug("serverdate = $serverDate")
            AppLogger.debug("expireddate = $expireDate")
            AppLogger.debug("activatedate = $activateDate")
            AppLogger.debug("paymentType = $paymentType")
            AppLogger.debug("hasPendingLicense = $hasPendingLicense")
            AppLogger.debug("enablePayment = $enablePayment")
            AppLogger.debug("applyStableEngine = $applyStableEngine")
            AppLogger.debug("mdmMode = $mdmMode")

            val settingsStore = SettingsStore(ctx)
            settingsStore.putLong("preference_server_date", serverDate)
            settingsStore.putString("preference_expired_date", expireDate)
            settingsStore.putString("preference_start_date", activateDate)
            settingsStore.putInt("preference_has_pending_license", hasPendingLicense)
            settingsStore.putInt("preference_payment_type", paymentType)
            settingsStore.putInt("preference_enable_payment", enablePayment)
            settingsStore.putString("preference_mdm_mode", mdmMode)
            if (deviceAlias!!.isNotEmpty()) {
                settingsStore.putString("preference_user_device_alias", deviceAlias)
            }
            settingsStore.putInt("preference_user_device_alias_writable", deviceAliasWritable)
            if (!userEmail.isNullOrEmpty()) {
                settingsStore.putString("preference_user_email", userEmail)
            }

            if (applyStableEngine == 1) {
                settingsStore.putBoolean("preference_scan_stable", true)
            } else {
                settingsStore.putBoolean("preference_scan_stable", false)
            }
            AuthState.saveAuthResult(ctx, 52)
            // The remaining days come from the server's date, not the device clock as in
            // getRemainDays.
            val lActdate = DateUtils.formatMillis("yyyyMMdd", serverDate)
            var nRemainDay = DateUtils.daysBetween("yyyyMMdd", expireDate, lActdate)
            AppLogger.debug("remainDay = ${nRemainDay}")
            AuthState.saveRemainingDays(ctx, nRemainDay)

            val sEngineVer = settingsStore.getString("msdk_engine_version", "")
            // When no engine version is stored, SmartUpdateManager is reset before the smart
            // update policy runs.
            if (sEngineVer.isNullOrEmpty()) {
                SmartUpdateManager.getInstance(ctx).reset()
            }

            // The appliers run one after another on the same response, and a failure in one stops
            // the rest through the shared catch.
            applyRealtimeScanPolicy(ctx, authResData)
            applyReserveScanPolicy(ctx, authResData)
            applyReserveUpdatePolicy(ctx, authResData)
            applySmartUpdatePolicy(ctx, authResData)
            applyRootingPolicy(ctx, authResData)
            applyAppControlPolicy(ctx, authResData)
            applyWebFilterPolicy(ctx, authResData)

            // The flag passed is true only when the context is MainActivity.
            GuardGuideSettings(ctx).refreshStates(ctx is MainActivity)

            NotificationHelper2(ctx).cancelFreeVersion()
            AntiTheftHelper.checkVoipRegistration(ctx)
        } catch(exception: Exception) {

        }

        if (OdmProvider.isOdmEnabled()) {
            sendReport(ctx)
        }

    }

    /**
     * Queues one ReserveScanWorker at the next reserved scan time. This happens only when the mode
     * is "Y" or "M" and the scan switch is on; the mode defaults to "N" and the switch to off.
     */
    fun scheduleReserveScan(ctx: Context, isCancelAll: Boolean) {

        var lNext:Long = 0
        AppLogger.debug("RESERVE", "regScheduleScanReceiver")

        val settingsStore = SettingsStore(ctx)
        val sModOn = settingsStore.getString("preference_reserv_scan_mod_on", "N")

        if (isCancelAll) {
            WorkManager.getInstance(ctx).cancelAllWorkByTag("reserve_scan")
        }

        if ((sModOn == "Y" || sModOn == "M") && settingsStore.getBoolean("preference_reserv_scan_on", false)) {
            lNext = getNextCycleDelay(ctx, DAILY_CYCLE)
            // A non-positive delay is computed once more from a fresh clock reading. If it is
            // still not positive, nothing is queued.
            if(lNext <= 0)
                lNext = getNextCycleDelay(ctx, DAILY_CYCLE)

            if (lNext > 0) {
                val reserveScanWorkRequest = OneTimeWorkRequestBuilder<ReserveScanWorker>()
                    .addTag("reserve_scan")
                    .setInitialDelay(lNext, TimeUnit.MILLISECONDS)
                    .build()

                WorkManager.getInstance(ctx).enqueue(reserveScanWorkRequest)

                AppLogger.debug("RESERVE", "regScheduleScanReceiver addQueue")
            } else {
                AppLogger.debug("RESERVE", "regScheduleScanReceiver Not addQueue! lDelay = $lNext")
            }
        }
    }

    /**
     * Same as scheduleReserveScan, but for SmartUpdateWorker under "reserve_update", with
     * worker_type 6 in its input data.
     */
    fun scheduleReserveUpdate(ctx: Context, isCancelAll: Boolean) {

        var lNext:Long = 0
        AppLogger.debug("RESERVE", "regScheduleUpdateReceiver")
        val settingsStore = SettingsStore(ctx)
        val sModOn = settingsStore.getString("preference_reserv_update_mod_on", "N")

        if (isCancelAll) {
            WorkManager.getInstance(ctx).cancelAllWorkByTag("reserve_update")
        }
        if ((sModOn == "Y" || sModOn == "M") && settingsStore.getBoolean("preference_reserv_update_on", false)) {
            lNext = getNextCycleDelay(ctx, WEEKLY_CYCLE)
            // A non-positive delay gets one more computation; if it is still not positive, no
            // update is queued.
            if(lNext <= 0)
                lNext = getNextCycleDelay(ctx, WEEKLY_CYCLE)

            if (lNext > 0) {
                val inputData = Data.Builder()
                    .putInt("worker_type", 6)
                    .build()
                val reserveUpdateWorkRequest = OneTimeWorkRequestBuilder<SmartUpdateWorker>()
                    .addTag("reserve_update")
                    .setInitialDelay(lNext, TimeUnit.MILLISECONDS)
                    .setInputData(inputData)
                    .build()

                WorkManager.getInstance(ctx).enqueue(reserveUpdateWorkRequest)

                AppLogger.debug("RESERVE", "regScheduleUpdateReceiver addQueue")
            } else {
                AppLogger.debug("RESERVE", "regScheduleUpdateReceiver Not addQueue! lDelay = $lNext")
            }
        }
    }

    companion object {
        /**
         * These values are compared both with the stored and server cycle kinds and with the
         * cycleType argument that selects the scan (1) or update (2) keys.
         */
        private const val DAILY_CYCLE = 1
        private const val WEEKLY_CYCLE = 2
        private const val MONTHLY_CYCLE = 3

        /**
         * Callback passed to AhnReportHelper; it only logs the value it receives.
         */
        private fun logReportData(nLogData: Int) {
            AppLogger.info("REPORT_LOG", "SAVE REPORT DATA : $nLogData")
        }
    }
}
