/*
 * Reports, for each PermissionType, whether the app currently holds that permission or setting,
 * and combines these answers into overall checks. isPermissionGranted is the single dispatcher.
 * The aggregate methods loop over PermissionType values through it, and several then ask Play
 * services whether high-accuracy location settings are satisfied, passing the final answer to a
 * PermissionResultCallback later. Many checks report true when the OS version or the device
 * (OdmProvider support, MDM profile owner) makes an item not applicable. Runtime-permission checks
 * cast the context to Activity, so callers on those paths must pass an Activity.
 */
package com.telsarix.v3esandroid.permission

import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationManagerCompat
import callback.PermissionResultCallback
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver
import com.telsarix.v3esandroid.auth.DeviceInfo
import com.telsarix.v3esandroid.odm.OdmProvider
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.webfiltering.WebAccessibilityService
import com.telsarix.v3esandroid.webfiltering.WebFilteringSdkController
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult

object PermissionChecker {

    /**
     * True only while ATAdminReceiver is an active device admin on this device.
     */
    private fun isDeviceAdminActive(context: Context): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val admin = ComponentName(context, ATAdminReceiver::class.java)
        return dpm.isAdminActive(admin)
    }

    /**
     * A device running as MDM profile owner is treated as having Do Not Disturb policy access,
     * without asking NotificationManager.
     */
    private fun isNotificationPolicyGranted(context: Context): Boolean {
        if (DeviceInfo.isMdmProfileOwner(context)) {
            return true
        }

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return nm.isNotificationPolicyAccessGranted
    }

    /**
     * Checks the GET_USAGE_STATS app op for this app's own uid and package. Only MODE_ALLOWED
     * counts, so MODE_DEFAULT or MODE_IGNORED give false.
     */
    private fun isUsageAccessGranted(context: Context): Boolean {
        val usageStatsIntent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
        val usageStatsList: List<ResolveInfo> = context.packageManager.queryIntentActivities(
            usageStatsIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // 사용 정보 접근 설정 화면이 없는 기기는 허용된 것으로 처리
        if (usageStatsList.isEmpty()) {
            return true
        }

        // Any exception while looking up the app info or the app op falls through to the false
        // return below.
        try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(context.packageName, 0)
            val mAppOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = mAppOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationInfo.uid, applicationInfo.packageName
            )
            return (mode == AppOpsManager.MODE_ALLOWED)
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Below Android Q, overlay drawing is reported as allowed without asking the system.
     */
    private fun canDrawOverlay(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Settings.canDrawOverlays(context)
        } else true
    }

    /**
     * Below API 33, notifications are reported as enabled without asking the system.
     */
    private fun areNotificationsEnabled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= 33) {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        } else true
    }

    /**
     * 특정 권한에 대한 권한 및 설정이 되어 있는지 체크
     *
     * @param context      인스턴스 context
     * @param permissionType   권한 type
     * @return true : 체크한 권한 및 설정 허용됨, false : 권한 및 설정이 거부됨.
     */
    @JvmStatic
    fun isPermissionGranted(context: Context, permissionType: PermissionType): Boolean {
        // The when is used as an expression with no else branch, so each new PermissionType
        // constant needs its own case here before the code compiles.
        return when (permissionType) {
            PermissionType.NOTIFICATION -> areNotificationsEnabled(context)
            PermissionType.STORAGE -> isStorageGranted(context)
            PermissionType.LOCATION -> isLocationGranted(context)
            PermissionType.GPS -> isGpsEnabled(context)
            PermissionType.VPN_PREPARE -> isVpnPrepared(context)
            PermissionType.VPN_START -> isVpnStarted(context)
            PermissionType.OVERLAY -> canDrawOverlay(context)
            PermissionType.ADMIN -> isDeviceAdminActive(context)
            PermissionType.ACCESS_NOTI_POLICY -> isNotificationPolicyGranted(context)
            PermissionType.USAGE_ACCESS -> isUsageAccessGranted(context)
            PermissionType.ACCESSIBILITY -> isAccessibilityEnabled(context)
            PermissionType.BACKGROUND_LOCATION -> isBackgroundLocationGranted(context)
            PermissionType.PHONE_STATE -> isPhoneStateGranted(context)
            PermissionType.RECORD_AUDIO -> isRecordAudioGranted(context)
            PermissionType.BATTERY -> isBackgroundUnrestricted(context)
        }
    }

    /** 앱의 백그라운드 동작 제한 여부 체크 */
    private fun isBackgroundUnrestricted(context: Context): Boolean {
        // ActivityManager.isBackgroundRestricted exists from Android P; earlier versions are
        // treated as unrestricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return true

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val isRestrict = am.isBackgroundRestricted
        return isRestrict.not()
    }

    /**
     * 웹 필터링 접근성 서비스 활성화 여부 체크
     *
     * @param context context
     * @return true : 활성화됨, false : 비활성화됨
     */
    @JvmStatic
    fun isAccessibilityEnabled(context: Context): Boolean {
        // Outside the profile-owner case, asks MobileUrlDetector's accessibility controller
        // whether WebAccessibilityService is enabled.
        if (DeviceInfo.isMdmProfileOwner(context)) {
            return true
        }
        val controller = MobileUrlDetector.getInstance().accessibilityController
        return controller.serviceChecker.isServiceEnabled(context, WebAccessibilityService::class.java)
    }

    @JvmStatic
    fun checkPermissionsAndSettings(context: Context, callback: PermissionResultCallback): GoogleApiClient? {
        // Starts true and drops to false if any of the six listed types is denied. The loop never
        // stops early, so every check still runs.
        var isSetAll = true
        val requiredPermissions = arrayListOf<PermissionType>(
            PermissionType.ADMIN, PermissionType.LOCATION,
            PermissionType.PHONE_STATE, PermissionType.BACKGROUND_LOCATION,
            PermissionType.RECORD_AUDIO, PermissionType.ACCESS_NOTI_POLICY
        )
        for (pt in requiredPermissions) {
            if (isPermissionGranted(context, pt).not()) {
                isSetAll = false
            }
        }

        // The callback reports true only when isSetAll holds and the status is not code 6 with a
        // resolution. On an unsupported device requestLocationSettings answers with code 0, so the
        // result equals isSetAll. The returned client is not disconnected here.
        return requestLocationSettings(context) { locationSettingsResult ->
            //GPS 켜져있는지 체크 (6 : RESOLUTION_REQUIRED)
            var isAllHas: Boolean
            if (isSetAll) {
                val status = locationSettingsResult.status
                isAllHas = !(status.statusCode == 6 && status.hasResolution())
            } else {
                isAllHas = false
            }
            callback.onResult(isAllHas)
        }
    }

    private fun isVpnStarted(context: Context): Boolean {
        return WebFilteringSdkController.isWebFilteringEnabled(context)
    }

    /**
     * Delegates to the VPN controller options held by MobileUrlDetector.
     */
    fun isVpnPrepared(context: Context): Boolean {
        return MobileUrlDetector.getInstance().vpnController.options.isVpnPrepared(context)
    }

    @JvmStatic
    fun isStorageGranted(context: Context): Boolean {
        val sharedPreferences = SettingsStore(context)
        // Flag read from SettingsStore, defaulting to false. When it is set on Android R or later,
        // storage means all-files access rather than the runtime storage permission.
        val newTarget30 = sharedPreferences.getBoolean(
            "new_installed_over_target30",
            false
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && newTarget30) {
            return PermissionUtils.isAllFilesAccessGranted()
        }
        val permTypes = arrayOf<PermissionType>(
            PermissionType.STORAGE
        )
        val deniedPermissions =
            PermissionUtils.toAndroidPermissions(
                permTypes
            )
        // The cast requires an Activity; passing any other context throws ClassCastException here.
        return !PermissionUtils.isAnyPermissionDenied(context as Activity, deniedPermissions)
    }

    fun isLocationGranted(context: Context): Boolean {
        var bLocation = true

        // On devices OdmProvider does not support, location is reported as granted without a
        // check.
        if (OdmProvider.isSupportedDevice()) {
            val permTypes = arrayOf<PermissionType>(
                PermissionType.LOCATION,
            )
            val deniedPermissions = PermissionUtils.toAndroidPermissions(permTypes)
            bLocation = !PermissionUtils.isAnyPermissionDenied(context as Activity, deniedPermissions)
        }

        return bLocation
    }

    fun isPhoneStateGranted(context: Context): Boolean {
        val permTypes = arrayOf<PermissionType>(
            PermissionType.PHONE_STATE
        )
        val deniedPermissions =
            PermissionUtils.toAndroidPermissions(
                permTypes
            )
        return !PermissionUtils.isAnyPermissionDenied(context as Activity, deniedPermissions)
    }

    /**
     * 엔진 동작 관련 권한 설정 여부 체크
     *
     *
     * 해당 함수는 필수 권한만 체크하여 비필수 권한은 체크에서 제외됨.
     *
     *
     * true : 권한이 허용되지 않은 필수권한 개수가 0 인 경우<br></br>
     * false : 권환이 사용자에 의해 거부된 필수 권한 개수가 1개 이상인 경우
     *
     * @param context 현재 context
     * @return 엔진 동작시 필요한 권한의 허용 여부
     */
    fun arePermissionsSatisfied(context: Context): Boolean {
        // 엔진 검색에 필요한 권한이 다 있는지 검사
        var granted = true
        // The per-version checks below run only when getMissingRequired reports something, and
        // then only their listed permissions decide the result. Example: on Android R with a
        // non-empty missing list but audio and phone state both granted, the result stays true.
        val deniedRequiredPermissionList =
            PermissionUtils.getMissingRequired(context)
        val deniedRequiredPermissionCount = deniedRequiredPermissionList.size
        if (deniedRequiredPermissionCount > 0) {

            // Check required permission .
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val isNotGranted = !isRecordAudioGranted(context) || !isPhoneStateGranted(context)
                if (isNotGranted) {
                    granted = false
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q, storage joins audio and phone state; below Q, location is added as well.
                val isNotGranted = !(isStorageGranted(context) && isRecordAudioGranted(context) && isPhoneStateGranted(context))
                if (isNotGranted) {
                    granted = false
                }
            } else {
                // Check permission.
                val isNotGranted = !(isLocationGranted(context) && isStorageGranted(context) && isRecordAudioGranted(context) && isPhoneStateGranted(context))
                if (isNotGranted) {
                    granted = false
                }
            }
        }
        return granted
    }

    /**
     * On an unsupported device, the callback runs synchronously with status code 0 and null
     * states, and null is returned. Otherwise this connects a new GoogleApiClient and asks Play
     * services to check a high-accuracy request with setAlwaysShow(true). It returns the client,
     * and the callback fires later with the result.
     */
    fun requestLocationSettings(context: Context, callback: ResultCallback<LocationSettingsResult>): GoogleApiClient? {
        if (!OdmProvider.isSupportedDevice()) {
            callback.onResult(LocationSettingsResult(Status(0), null))
            return null
        }
        val apiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .build()
        apiClient.connect()
        val request: LocationRequest = LocationRequest.create()
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val requestBuilder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder().addLocationRequest(request)
        requestBuilder.setAlwaysShow(true)
        val result = LocationServices.SettingsApi.checkLocationSettings(apiClient, requestBuilder.build())
        result.setResultCallback(callback)
        return apiClient
    }

    fun isGpsEnabled(context: Context): Boolean {
        var gpsEnable = false
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Unsupported devices report GPS as on; supported ones ask whether the GPS provider is
        // enabled.
        if (OdmProvider.isSupportedDevice()) {
            gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }else{
            gpsEnable = true
        }

        return gpsEnable
    }

    /**
     * 설정-내 위치에 접근 관련 설정 유무 체크
     *
     * @param context context
     * @return 위치 설정 확인 결과, 지원하지 않는 기기인 경우 null
     */
    @WorkerThread
    fun getLocationSettingsResult(context: Context): LocationSettingsResult? {
        // Unlike requestLocationSettings, unsupported devices get null here rather than a code-0
        // status.
        if (!OdmProvider.isSupportedDevice()) {
            return null
        }
        val apiClient: GoogleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .build()
        apiClient.connect()
        val request = LocationRequest.create()
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val requestBuilder = LocationSettingsRequest.Builder().addLocationRequest(request)
        requestBuilder.setAlwaysShow(true)
        val result = LocationServices.SettingsApi.checkLocationSettings(apiClient, requestBuilder.build())
        // await blocks until the check completes, hence @WorkerThread. The finally disconnects the
        // client even when await throws.
        return try { result.await() } finally { apiClient.disconnect() }
    }

    fun requestPermissions(context: Context, callback: PermissionResultCallback) {
        // At the first denied type, the callback gets false once and the method returns without
        // starting the location settings check.
        for (pt: PermissionType in PermissionType.values()) {
            // GPS와 VPN_START는 permission requester에서 체크하지 않음
            if (pt == PermissionType.GPS || pt == PermissionType.VPN_START) continue

            if (!isPermissionGranted(context, pt)) {
                callback.onResult(false)
                return
            }
        }

        // GPS 설정 상태 확인 후 결과 전달 (6 : RESOLUTION_REQUIRED)
        var apiClient: GoogleApiClient? = null
        // When requestLocationSettings answers synchronously, the lambda runs before apiClient is
        // assigned, so apiClient?.disconnect() does nothing. That only happens when null is
        // returned, so no client exists anyway.
        apiClient = requestLocationSettings(context) { result ->
            val status = result.status
            // True unless the code is 6 with a resolution; with the synthetic code 0 it is always true.
            val gpsEnabled = status.statusCode != 6 || status.resolution == null
            callback.onResult(gpsEnabled)
            apiClient?.disconnect()
        }
    }

    fun isAllPermissionsGranted(context: Context): Boolean {
        // Unlike requestPermissions, GPS is checked here and only VPN_START is skipped, so GPS
        // must be on for a true result.
        for (pt: PermissionType in PermissionType.values()) {
            if (pt == PermissionType.VPN_START) continue
            if (!isPermissionGranted(context, pt)) {
                return false
            }
        }

        return true
    }

    /**
     * Returns false after calling the callback with false when a type outside the exceptions is
     * denied. Returns true once the asynchronous settings check has been started, before its
     * result arrives. VPN_START is checked unless it appears in exceptionList.
     */
    fun requestPermissionsExcept(context: Context, exceptionList: ArrayList<PermissionType>, callback: PermissionResultCallback): Boolean {
        for (pt: PermissionType in PermissionType.values()) {
            // 예외 목록의 권한과 GPS는 체크하지 않음
            if (exceptionList.contains(pt) || pt == PermissionType.GPS) continue

            if (!isPermissionGranted(context, pt)) {
                callback.onResult(false)
                return false
            }
        }

        var apiClient: GoogleApiClient? = null
        apiClient = requestLocationSettings(context) { result ->
            val status = result.status
            val gpsEnabled = status.statusCode != 6 || status.resolution == null
            callback.onResult(gpsEnabled)
            apiClient?.disconnect()
        }

        return true
    }

    /**
     * 사용자 음성 녹음 사용 여부 체크
     *
     * @param context context
     * @return true : 사용, false : 미사용
     */
    fun isRecordAudioGranted(context: Context): Boolean {
        // Unsupported devices report recording as granted.
        if (!OdmProvider.isSupportedDevice()) return true

        val permTypes = arrayOf(PermissionType.RECORD_AUDIO)
        val deniedPermissions = PermissionUtils.toAndroidPermissions(permTypes)
        return !PermissionUtils.isAnyPermissionDenied(context as Activity, deniedPermissions)
    }

    fun isBackgroundLocationGranted(context: Context): Boolean {
        if (!OdmProvider.isSupportedDevice()) return true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true

        // Both background and foreground location must be granted. Below Q, the earlier return
        // reports true without checking either.
        val permTypes = arrayOf(PermissionType.BACKGROUND_LOCATION, PermissionType.LOCATION)
        val deniedPermissions = PermissionUtils.toAndroidPermissions(permTypes)
        return !PermissionUtils.isAnyPermissionDenied(context as Activity, deniedPermissions)
    }
}
