/*
 * Collects device, app-version, policy and permission details and shapes them into strings and
 * numbers. It reads SettingsStore keys with fallback defaults and queries Android system services.
 * getPolicyState and getPrivacyState fill policyState and privacy objects with "Y"/"N" flags. The
 * privacy query waits up to two seconds for a background location-settings result, so it belongs
 * on a worker thread. Most readers catch exceptions and return placeholders instead of failing: a
 * single space, "0" or "0.00 GB".
 */
package com.telsarix.v3esandroid.auth

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.os.StatFs
import androidx.annotation.WorkerThread
import com.telsarix.v3esandroid.antitheft.AntiTheftHelper
import com.telsarix.v3esandroid.apiserver.auth.array.policyState
import com.telsarix.v3esandroid.apiserver.auth.array.privacy
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings
import com.google.android.gms.location.LocationSettingsResult
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.regex.Matcher
import java.util.regex.Pattern

object DeviceInfo {
    /** True while the device's location is off, so the system location settings must be opened. */
    @JvmStatic
    fun requiresLocationSettings(context: Context): Boolean =
        !androidx.core.location.LocationManagerCompat.isLocationEnabled(
            context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)

    const val COUNTRY_KR = "KR"
    const val COUNTRY_US = "US"
    const val COUNTRY_JP = "JP"

    private val EMAIL_PATTERN: Pattern =
        Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$")


    @JvmStatic
    fun getLastUpdateTime(
        context: Context
    ): Long {
        return SettingsStore(context).getLong("lastupdate", 0)
    }

    @JvmStatic
    fun getEngineVersion(
        context: Context
    ): String {
        // The default is a single space, not an empty string.
        return SettingsStore(context).getStringValue("msdk_engine_version", " ")
    }

    @JvmStatic
    fun getProductVersion(
        context: Context
    ): String {
        // With no stored version the result is " ". For "1.2.3" with no "(", result is set to the
        // whole string before index 1 throws, so "1.2.3" is returned. For "1.2.3(abc)" no digits
        // are found, giving "1.2.3".
        return SettingsStore(context).getStringValue("productversion", null)
            ?.let { version ->
                var result = " "
                try {
                    // "1.2.3(45)" becomes "1.2.3.45"
                    result = version.split("(")[0]
                    val p: Pattern = Pattern.compile("\\d+")
                    val m: Matcher = p.matcher(version.split("(")[1])
                    if (m.find()) {
                        result = version.split("(")[0] + "." + m.group()
                    }
                } catch (e: Exception) {
                }
                result
            } ?: " "
    }

    @JvmStatic
    fun getModel(): String {
        return Build.MODEL
    }

    @JvmStatic
    fun getTotalMemoryGb(
        context: Context
    ): Double {
        val mi = ActivityManager.MemoryInfo().also { am ->
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(am)
        }
        // Bytes are divided by 2^30 and rounded to three decimals through the ×1000 and /1000.0
        // step. For example, 3758096384 bytes gives 3.5.
        return Math.round(mi.totalMem.toDouble() / 1073741824 * 1000) / 1000.0
    }

    @JvmStatic
    fun getStorageSize(
        aFile: File?
    ): String {
        // A null file gives "0" without the " GB" suffix, unlike the exception path.
        if (aFile == null) {
            return "0"
        } else {
            try {
                val stat = StatFs(aFile.path)
                val blockSize = stat.blockSizeLong.toDouble()
                val blockCount = stat.blockCountLong.toDouble()
                // Example: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which is about
                // 3.81 after dividing by 2^30. A non-positive result falls back to the raw byte
                // product.
                val totalSizeGb = ((blockCount * blockSize / (1024 * 1024 * 1024))
                    .takeIf { it > 0.00 }
                    ?: (blockCount * blockSize))
                // The default locale sets the decimal separator, so some locales print "3,81 GB".
                return String.format(Locale.getDefault(), "%.2f", totalSizeGb) + " GB"
            } catch (e: java.lang.Exception) {
                return "0.00 GB"
            }

        }
    }

    @JvmStatic
    fun getPolicyState(
        context: Context
    ): policyState {
        return policyState().also { policyState ->
            val store = SettingsStore(context)
            with(store) {
                policyState.realtimeScanYn =
                    if (getBoolean("preference_noti_icon_state", true)) "Y" else "N"
                // Only an exact "N" or an absent key maps to "N". Any other stored string counts
                // as "Y".
                policyState.reserveUpdateYn =
                    if (getStringValue("preference_reserv_update_mod_on", "N") == "N") "N" else "Y"
                policyState.autoUpdateYn =
                    if (getBoolean("preference_smart_update", true)) "Y" else "N"
                policyState.reserveScanYn =
                    if (getStringValue("preference_reserv_scan_mod_on", "N") == "N") "N" else "Y"
                policyState.rootingCheckYn =
                    if (getBoolean("preference_rooted", true)) "Y" else "N"
                policyState.appControlYn =
                    if (getBoolean("preference_app_control_use_yn", true)) "Y" else "N"
                policyState.appControlWhiteListYn =
                    if (getBoolean("preference_app_control_white_list_yn", true)) "Y" else "N"
            }

            // The web filter fields come straight from WebFilterSettings and are not converted to
            // "Y"/"N" here.
            policyState.webFilterYn = WebFilterSettings.getUseFlag(context)
            policyState.webFilterType = WebFilterSettings.getFilterType(context)
        }
    }

    @JvmStatic
    fun getLastScanTime(
        context: Context
    ): Long {
        return SettingsStore(context).getLong("lastscan", 0)
    }

    @JvmStatic
    @WorkerThread
    fun getPrivacyState(
        context: Context
    ): privacy {
        var bLocationState: LocationSettingsResult? = null
        // A new single-thread executor per call lets the caller cap the location query at two
        // seconds. The finally block shuts the executor down on every path.
        val executor = Executors.newSingleThreadExecutor()
        val locationState = executor.submit<LocationSettingsResult?> { AntiTheftHelper.getLocationSettings(context) }
        try {
            bLocationState = locationState.get(2, TimeUnit.SECONDS)
        } catch (timeout: TimeoutException) {
            // cancel(true) interrupts the running query. bLocationState stays null, so only the
            // permission check decides the location flag.
            locationState.cancel(true);
        } catch (error: Exception) {
            // Any other failure, such as an exception inside the query, is logged and also leaves
            // bLocationState null.
            AppLogger.error(error.message)
        } finally {
            executor.shutdown()
        }

        return privacy().also { privacy ->
            var check = false
            bLocationState
                ?.let { locationSettingsResult ->
                    val status = locationSettingsResult.status
                    // status code 6: the location settings need a resolution
                    privacy.location =
                        if ((status.resolution != null && status.statusCode == 6)
                            || !AntiTheftHelper.hasLocationPermission(context)) "N" else "Y"
                    // check records that a settings result arrived, so the permission-only
                    // fallback below is skipped.
                    check = true
                }

            if (!check) {
                // Without a settings result, location is "Y" exactly when location permission is
                // held.
                privacy.location =
                    if (AntiTheftHelper.hasLocationPermission(context)) "Y" else "N"
            }

            privacy.deviceMng = if (AntiTheftHelper.isAdminActive(context)) "Y" else "N"
            privacy.disturb =
                if (AntiTheftHelper.isNotificationPolicyGranted(context)) "Y" else "N"
            privacy.overlay = if (AntiTheftHelper.canDrawOverlays(context)) "Y" else "N"
            privacy.alert = if (AntiTheftHelper.hasRecordAudioPermission(context)) "Y" else "N"
            privacy.record = if (AntiTheftHelper.hasRecordAudioPermission(context)) "Y" else "N"
            privacy.access = if (AntiTheftHelper.isWebAccessibilityEnabled(context)) "Y" else "N"
            privacy.vpn = if (AntiTheftHelper.hasVpnPermission(context)) "Y" else "N"
            privacy.usageInfo = if (AntiTheftHelper.hasUsageStatsPermission(context)) "Y" else "N"
        }
    }

    @JvmStatic
    fun getDeviceName(): String {
        // Build.MODEL is kept when there is no adapter, when its name is null, or when reading it
        // throws, for example with a SecurityException.
        var nameDevice: String = Build.MODEL

        try {
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (mBluetoothAdapter != null && mBluetoothAdapter.name != null) {
                nameDevice = mBluetoothAdapter.name
            }
        } catch (e: Exception) {
        }

        return nameDevice
    }

    @JvmStatic
    fun getPrimaryAbi(): String {
        return try {
            // The first entry is the most preferred ABI. If the array is empty, the exception is
            // caught and " " is returned.
            Build.SUPPORTED_ABIS[0]
        } catch (e: Exception) {
            " "
        }
    }

    @JvmStatic
    fun isMdmProfileOwner(
        context: Context
    ): Boolean {
        // The match is exact and case-sensitive. The empty default never matches.
        return SettingsStore(context).getStringValue("preference_mdm_mode", "").equals("PROFILE_OWNER")
    }

    @JvmStatic
    fun getTwilioNumber(
        context: Context
    ): String {
        return SettingsStore(context).getStringValue("preference_twilio", "")
    }

    @JvmStatic
    fun setTwilioNumber(
        context: Context,
        twilio: String?
    ) {
        // A null argument is stored as an empty string; the key is not removed.
        SettingsStore(context).putString("preference_twilio", twilio ?: "")
    }

    @JvmStatic
    fun getAppStartTime(
        context: Context
    ): Long {
        return SettingsStore(context).getLong("preference_app_start_time", 0)
    }

    @JvmStatic
    fun isValidEmail(
        email: String?
    ): Boolean {
        // Null input returns false. Otherwise the whole string must match EMAIL_PATTERN, not just
        // a part of it.
        return email?.let { EMAIL_PATTERN.matcher(it).matches() } ?: false
    }
}
