/*
 * Works out which permission items the device still lacks, as a count or as a list, and maps items
 * to Android manifest permission strings. requestPermissions turns the missing list into a
 * PermissionResult and gives it to a PermissionCallback. In ODM mode it first runs a location
 * settings check, and that outcome decides whether GPS stays in the list and carries the status
 * needed to resolve it. SettingsStore keys and the web filter type decide whether usage access,
 * accessibility or VPN items are checked at all.
 */
package com.telsarix.v3esandroid.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.telsarix.v3esandroid.auth.DeviceInfo
import com.telsarix.v3esandroid.odm.OdmProvider
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import callback.PermissionCallback

object PermissionUtils {
    /**
     * Its checks differ from getMissingList: it adds one for arePermissionsSatisfied, skips
     * RECORD_AUDIO and LOCATION, counts STORAGE only on Android 11+ and OVERLAY only on Android
     * 10+, and ignores the profile-owner check. Example: on Android 9, with only storage and
     * overlay ungranted and everything else satisfied, the count is 0.
     */
    fun countMissingItems(context: Context): Int {
        val settings = SettingsStore(context)
        var count = 0

        // Notification
        if (!PermissionChecker.isPermissionGranted(context, PermissionType.NOTIFICATION)) count++

        if (!PermissionChecker.arePermissionsSatisfied(context)) count++

        // External storage (but only if Android 11+)
        if (!PermissionChecker.isPermissionGranted(context, PermissionType.STORAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            count++
        }

        // Background location
        if (!PermissionChecker.isPermissionGranted(context, PermissionType.BACKGROUND_LOCATION)) count++

        // Battery
        if (!PermissionChecker.isPermissionGranted(context, PermissionType.BATTERY)) count++

        // GPS ON
        if (!PermissionChecker.isPermissionGranted(context, PermissionType.GPS)) count++

        // Noti policy
        if (!PermissionChecker.isPermissionGranted(context, PermissionType.ACCESS_NOTI_POLICY)) count++

        // Device admin
        if (!PermissionChecker.isPermissionGranted(context, PermissionType.ADMIN)) count++

        // Overlay permission (Android 10+)
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            if (!PermissionChecker.isPermissionGranted(context, PermissionType.OVERLAY)) count++
        }

        // Usage access
        if (settings.getBoolean("preference_app_control_use_yn", true)) {
            // A missing key reads as true, so usage access is counted unless the key is stored as
            // false.
            if (!PermissionChecker.isPermissionGranted(context, PermissionType.USAGE_ACCESS)) count++
        }

        // Accessibility or VPN
        if (WebFilterSettings.isWebFilterUsed(context)) {
            // The type-one branch is tested first, so if both tests hold only ACCESSIBILITY is
            // checked; if neither holds, nothing is counted.
            when {
                WebFilterSettings.isFilterTypeOne(context) -> {
                    if (!PermissionChecker.isPermissionGranted(context, PermissionType.ACCESSIBILITY)) count++
                }

                WebFilterSettings.isFilterTypeZero(context) -> {
                    if (!PermissionChecker.isPermissionGranted(context, PermissionType.VPN_START)) count++
                }
            }
        }

        return count
    }

    private fun getMissingCount(context: Context): Int = countMissingItems(context)

    private fun checkRecordAudioPermission(context: Context) {
        PermissionChecker.isPermissionGranted(context, PermissionType.RECORD_AUDIO)
    }

    /**
     * Each call reruns every check in countMissingItems, so two calls can disagree if a grant
     * changes in between.
     */
    fun hasSingleMissing(context: Context): Boolean = countMissingItems(context) == 1

    fun hasMultipleMissing(context: Context): Boolean = countMissingItems(context) >= 2

    /**
     * isExternalStorageManager exists only from API 30, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun isAllFilesAccessGranted(): Boolean = android.os.Environment.isExternalStorageManager()

    fun openAppSettings(activity: Activity) {
        val uri = android.net.Uri.parse("package:" + activity.packageName)
        val settingsIntent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
        activity.startActivity(settingsIntent)
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun openAllFilesAccessSettings(context: Context) {
        val intent = android.content.Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
        context.startActivity(intent)
    }

    fun prepare(context: Context) {
    }

    /**
     * Below Android 11 the stored flag is not read at all, so the result is false there whatever
     * was saved.
     */
    fun isNewInstallOverTarget30(context: Context) : Boolean {
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val store = SettingsStore(context)
            val flag = store.getBoolean("new_installed_over_target30", false)
            if (flag) {
                result = true
            }
        }
        return result
    }

    /** Android permissions requested for storage. */
    private fun getStoragePermissions(): Array<String> =
        arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Collects the missing permissions and passes them to the callback,
     * after a location settings check when the ODM mode is on.
     */
    fun requestPermissions(context: Context, callback: PermissionCallback): GoogleApiClient? {
        // The list is built before any location check, so GPS appears here only if
        // PermissionChecker reports it ungranted.
        val missingPermissions = getMissingList(context)

        val permissionResult = PermissionResult()
        permissionResult.permissions = missingPermissions

        // In ODM mode the callback fires later from the location settings listener, and the
        // returned client comes from PermissionChecker; otherwise the callback fires at once and
        // null is returned.
        if (OdmProvider.isOdmMode()) {
            return PermissionChecker.requestLocationSettings(context) { result ->
                handleLocationSettings(permissionResult, callback, result)
            }
        }

        callback.onResult(permissionResult)
        return null
    }

    /** True if any of the requested permissions remain denied. */
    fun isAnyPermissionDenied(activity: Activity, permissions: Array<String>): Boolean =
        permissions.any { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }

    /**
     *  Handles the result of the location settings check.
     */
    private fun handleLocationSettings(
        result: PermissionResult,
        callback: PermissionCallback,
        locationSettingsResult: LocationSettingsResult
    ) {
        val status: Status = locationSettingsResult.status
        when (status.statusCode) {
            // Both codes mean there is nothing to resolve, so GPS is dropped from the list before
            // reporting.
            LocationSettingsStatusCodes.SUCCESS,
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                result.permissions?.let {
                    if (it.contains(PermissionType.GPS)) {
                        it.remove(PermissionType.GPS)
                    }
                }

                // Location settings are satisfied or cannot be changed.
                callback.onResult(result)
            }

            // Example: GPS is missing and a resolution exists; GPS stays in the list with this
            // status, so a later showResolution on it can open the settings dialog.
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                // When getResolution() is null, GPS is dropped just as in the success case.
                if (status.resolution == null) {
                    result.permissions?.let {
                        if (it.contains(PermissionType.GPS)) {
                            it.remove(PermissionType.GPS)
                        }
                    }

                    callback.onResult(result)
                    return
                }

                // Keep GPS in the list together with the status needed to resolve it.
                if (result.permissions == null) {
                    // The list may have been left null, so it is created here to make room for
                    // GPS.
                    result.permissions = ArrayList()
                }

                result.permissions?.let {
                    if (it.contains(PermissionType.GPS)) {
                        // find returns the same enum constant, so setStatus stores the status on
                        // the shared GPS singleton.
                        val gpsPermission = it.find { perm -> perm == PermissionType.GPS }
                        gpsPermission?.setStatus(status)
                        callback.onResult(result)
                        return
                    }
                }

                // GPS was not in the list, yet a resolution is needed, so it is added with the
                // status attached.
                result.permissions?.add(PermissionType.GPS.setStatus(status))
                callback.onResult(result)
            }

            else -> callback.onResult(result)
        }
    }

    /**
     * Build a list of all missing permissions.
     *
     * @param context Context to check permissions.
     * @return List of missing permissions.
     */
    fun getMissingList(context: Context): ArrayList<PermissionType> {
        // The order of the checks below sets the order of items in the returned list.
        val result = ArrayList<PermissionType>()
        val store = SettingsStore(context)

        if (!PermissionChecker.isPermissionGranted(context, PermissionType.NOTIFICATION)) {
            result.add(PermissionType.NOTIFICATION)
        }

        if (!PermissionChecker.isPermissionGranted(context, PermissionType.RECORD_AUDIO)) {
            result.add(PermissionType.RECORD_AUDIO)
        }

        if (!PermissionChecker.isPermissionGranted(context, PermissionType.STORAGE)) {
            result.add(PermissionType.STORAGE)
        }

        if (!PermissionChecker.isPermissionGranted(context, PermissionType.LOCATION)) {
            // Below Android 10 the location permission itself is listed; from Android 10 on, only
            // the background location item is listed instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                result.add(PermissionType.LOCATION)
            }
        }

        if (!PermissionChecker.isPermissionGranted(context, PermissionType.BACKGROUND_LOCATION)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result.add(PermissionType.BACKGROUND_LOCATION)
            }
        }

        if (!PermissionChecker.isPermissionGranted(context, PermissionType.GPS)) {
            result.add(PermissionType.GPS)
        }

        // When the app is MDM profile owner, the notification policy item is never listed.
        val isMdmProfileOwner = DeviceInfo.isMdmProfileOwner(context)
        if (!isMdmProfileOwner) {
            if (!PermissionChecker.isPermissionGranted(context, PermissionType.ACCESS_NOTI_POLICY)) {
                result.add(PermissionType.ACCESS_NOTI_POLICY)
            }
        }

        if (!PermissionChecker.isPermissionGranted(context, PermissionType.ADMIN)) {
            result.add(PermissionType.ADMIN)
        }

        if (!PermissionChecker.isPermissionGranted(context, PermissionType.BATTERY)) {
            result.add(PermissionType.BATTERY)
        }

        // Unlike countMissingItems, overlay is checked on every SDK here.
        if (!PermissionChecker.isPermissionGranted(context, PermissionType.OVERLAY)) {
            result.add(PermissionType.OVERLAY)
        }

        if (store.getBoolean("preference_app_control_use_yn", true)) {
            if (!PermissionChecker.isPermissionGranted(context, PermissionType.USAGE_ACCESS)) {
                result.add(PermissionType.USAGE_ACCESS)
            }
        }

        if (WebFilterSettings.isWebFilterUsed(context)) {
            when {
                WebFilterSettings.isFilterTypeOne(context) -> {
                    if (!PermissionChecker.isPermissionGranted(context, PermissionType.ACCESSIBILITY)) {
                        result.add(PermissionType.ACCESSIBILITY)
                    }
                }

                WebFilterSettings.isFilterTypeZero(context) -> {
                    if (!PermissionChecker.isPermissionGranted(context, PermissionType.VPN_START)) {
                        result.add(PermissionType.VPN_START)
                    }
                }
            }
        }

        return result
    }

    /**
     * Walks every constant in declaration order; only the first four can pass isRequired, since
     * the rest have all flags false. Example: in ODM mode on Android 11, STORAGE and LOCATION are
     * not required, so at most RECORD_AUDIO and PHONE_STATE are returned.
     */
    fun getMissingRequired(context: Context): ArrayList<PermissionType> {
        val missing = ArrayList<PermissionType>()

        PermissionType.entries.forEach {
            if (it.isRequired() && !PermissionChecker.isPermissionGranted(context, it)) {
                missing.add(it)
            }
        }

        return missing
    }

    /**
     * Returns all Android permissions requested by the app.
     */
    fun getAllPermissions(): Array<String> =
        arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECORD_AUDIO"
        )

    /**
     * Returns true when permissions were asked before and any of them
     * no longer shows a rationale.
     */
    fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean {
        // The flag reads as false until something stores it, and then the method returns false
        // whatever the permissions are.
        val askedBefore = SettingsStore(activity)
            .getBoolean("permission_asked", false)

        if (!askedBefore) return false

        // The platform also returns false for a permission that was never asked, so the
        // asked-before flag is what separates that case from a permanent denial.
        return permissions.any { !activity.shouldShowRequestPermissionRationale(it) }
    }

    /**
     * Example: [STORAGE, GPS, RECORD_AUDIO] becomes [READ_EXTERNAL_STORAGE,
     * WRITE_EXTERNAL_STORAGE, RECORD_AUDIO]; GPS and the other special items map to nothing, and
     * duplicate input items give duplicate strings.
     */
    fun toAndroidPermissions(permissions: Array<PermissionType>): Array<String> {
        var result = arrayOf<String>()
        for (perm in permissions) {
            when (perm) {
                PermissionType.STORAGE -> result += getStoragePermissions()
                PermissionType.LOCATION -> result += arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)
                // Below Android 10 BACKGROUND_LOCATION adds nothing, since that manifest
                // permission does not exist there.
                PermissionType.BACKGROUND_LOCATION -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    result += arrayOf(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)

                PermissionType.RECORD_AUDIO -> result += arrayOf(android.Manifest.permission.RECORD_AUDIO)
                PermissionType.PHONE_STATE -> result += arrayOf(android.Manifest.permission.READ_PHONE_STATE)
                else -> {}
            }
        }
        return result
    }
}
