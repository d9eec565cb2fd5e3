/*
 * Turns a PermissionType into the matching Android flow: either a runtime permission request, or
 * launching a system settings screen followed by a guide activity (SystemGuideToastActivity or
 * SystemGuideToggleActivity) that sits on top of it. requestPermissionType is the main dispatcher,
 * while requestAllPermissions and requestPermissionGroups turn raw Android permission strings back
 * into PermissionType groups before PermissionDialog shows them. Most settings launches try a
 * package-scoped intent first and fall back to the plain action when no activity resolves it. VPN
 * requests end in requestVpnPrepare, which starts web filtering at once or waits for the
 * MobileUrlDetector controller's callback. SettingsStore flags record whether a system permission
 * dialog has already been shown.
 */
package com.telsarix.v3esandroid.permission

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.v3esandroid.AppResources.StringIds
import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver
import com.telsarix.v3esandroid.common.dialog.DialogHelper
import com.telsarix.v3esandroid.main.MainActivity
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.setting.SettingWebFilterActivity
import com.telsarix.v3esandroid.systemguide.SystemGuideToastActivity
import com.telsarix.v3esandroid.systemguide.SystemGuideToggleActivity
import com.telsarix.v3esandroid.webfiltering.WebAccessibilityService
import com.telsarix.v3esandroid.webfiltering.WebFilterManager

object PermissionRequest {
    private const val SYSTEM_ALERT_WINDOW_PERMISSION =
        "system_alert_window"

    /**
     * Passed to startActivityForResult in openBatterySettings so the calling activity's
     * onActivityResult can recognise a return from the battery or app-details screen.
     */
    const val REQUEST_CODE_BATTERY = 1015

    /**
     * Request code for requestAllFilesAccess, so the result of the all-files access screen can be
     * told apart from other results.
     */
    const val REQUEST_CODE_ALL_FILES_ACCESS = 1013

    const val REQUEST_CODE_RESERVED_1014 = 1014

    const val REQUEST_CODE_RESERVED_1016 = 1016

    const val REQUEST_CODE_RESERVED_1017 = 1017

    /**
     * Compares Build.MANUFACTURER without regard to case. It selects the vendor intent chain in
     * openAccessibilitySettings and the branch taken in openBatterySettings.
     */
    private fun isSamsungDevice(): Boolean {
        return Build.MANUFACTURER.equals("samsung", ignoreCase = true)
    }

    /**
     * On Samsung, tries two vendor actions in order and keeps the first one that resolves to an
     * activity, ending at the standard accessibility settings if neither does. Other devices go
     * straight to the standard screen. requestPermissionType passes 7000 as requestCode.
     */
    private fun openAccessibilitySettings(activity: Activity, requestCode: Int) {
        val isSamsung = isSamsungDevice()
        var intent: Intent
        if (isSamsung) {
            val packageManager = activity.packageManager
            intent = Intent("com.samsung.accessibility.installed_service")
            if (intent.resolveActivity(packageManager) == null) {
                intent = Intent("com.samsung.accessibility.ACCESSIBILITY_SETTINGS")
                if (intent.resolveActivity(packageManager) == null) {
                    intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                }
            }
        } else {
            intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        }
        // Component name in "package/fully.qualified.ServiceClass" form. It is sent both as a
        // direct extra and inside a Bundle under the show-fragment-args key, so a settings screen
        // reading either form receives the service's component.
        val settingValue =
            activity.packageName + "/" + WebAccessibilityService::class.java.name
        val bundle = Bundle()
        bundle.putString(EXTRA_FRAGMENT_ARGS_KEY, settingValue)
        intent.putExtra(EXTRA_FRAGMENT_ARGS_KEY, settingValue)
        intent.putExtra(EXTRA_SHOW_FRAGMENT_ARGS, bundle)
        activity.startActivityForResult(intent, requestCode)
        // Started after the settings activity so the guide is shown over it. The message is a
        // format string filled with the service's label.
        SystemGuideToastActivity.startWithMessage(
            activity, activity.getString(
                StringIds.accessibility_guide_format, activity.getString(
                    StringIds.accessibility_service_label
                )
            )
        )
    }

    /**
     * Opens the system device-admin activation screen for ATAdminReceiver. It uses startActivity
     * rather than startActivityForResult, so the caller gets no result code. The generic guide
     * toast follows.
     */
    private fun requestDeviceAdmin(context: Context) {
        val intent = Intent("android.app.action.ADD_DEVICE_ADMIN")
        intent.putExtra(
            "android.app.extra.DEVICE_ADMIN", ComponentName(
                context,
                ATAdminReceiver::class.java
            )
        )
        context.startActivity(intent)
        SystemGuideToastActivity.start(context)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun requestBackgroundLocation(activity: Activity) {
        val sdkInt = Build.VERSION.SDK_INT
        // 시스템 버전별 처리
        if (sdkInt == Build.VERSION_CODES.Q) {
            requestPermissions(
                activity,
                arrayListOf(PermissionType.LOCATION, PermissionType.BACKGROUND_LOCATION)
            )
        } else {
            val isLocationPermissionGranted =
                PermissionChecker.isPermissionGranted(activity, PermissionType.LOCATION)
            if (isLocationPermissionGranted) {
                requestPermissionGroups(
                    activity,
                    PermissionUtils.toAndroidPermissions(arrayOf(PermissionType.BACKGROUND_LOCATION))
                )
            } else {
                val uri = Uri.parse("package:" + activity.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                activity.startActivity(intent)
                // The S check comes first so the S text wins on S and above; R and below S gets
                // the R text.
                if (sdkInt >= Build.VERSION_CODES.S) {
                    Toast.makeText(activity, activity.getString(StringIds.background_location_guide_s), Toast.LENGTH_LONG).show()
                } else if (sdkInt >= Build.VERSION_CODES.R) {
                    Toast.makeText(activity, activity.getString(StringIds.background_location_guide_r), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Folds Android permission strings into PermissionType values and shows them in one dialog.
     * Strings that match no case are dropped. RECORD_AUDIO and PHONE_STATE are added without a
     * duplicate check.
     */
    private fun requestPermissionGroups(
        activity: Activity,
        permissions: Array<String>
    ) {
        val permissionList = ArrayList<PermissionType>()
        for (permission in permissions) {
            when (permission) {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION ->                     // 1개의 권한처럼 취급
                    if (!permissionList.contains(PermissionType.LOCATION)) {
                        permissionList.add(PermissionType.LOCATION)
                    }

                // Storage is only added below R; from R on, requestPermissionType routes STORAGE
                // to requestAllFilesAccess instead.
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE ->                     // 1개의 권한처럼 취급
                    if (!permissionList.contains(PermissionType.STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        permissionList.add(PermissionType.STORAGE)
                    }

                Manifest.permission.RECORD_AUDIO -> permissionList.add(PermissionType.RECORD_AUDIO)
                Manifest.permission.READ_PHONE_STATE -> permissionList.add(PermissionType.PHONE_STATE)
                // Order-dependent. For [FINE, BACKGROUND] the result is [LOCATION] only. For
                // [BACKGROUND, FINE] the result is [BACKGROUND_LOCATION, LOCATION], because
                // LOCATION was not yet in the list when background was checked.
                Manifest.permission.ACCESS_BACKGROUND_LOCATION -> if (!permissionList.contains(
                        PermissionType.LOCATION
                    )
                ) {
                    permissionList.add(PermissionType.BACKGROUND_LOCATION)
                }
            }
        }

        PermissionDialog.showPermissionRequestDialog(activity, null, permissionList)
    }

    /**
     * When permissionList is null, it uses PermissionUtils.getMissingRequired. When a list is
     * given, that list alone is used. If any permission needs a rationale, a warning dialog is
     * shown and its cancel does nothing. Otherwise the platform dialog is requested.
     */
    fun requestPermissions(activity: Activity, permissionList: ArrayList<PermissionType>? = null) {
        var permissionList = permissionList

        // Fetched in both cases, then cleared when the caller supplied a list, so only the
        // caller's list reaches the request.
        val missingPermissionList = PermissionUtils.getMissingRequired(activity)

        if (permissionList != null) {
            missingPermissionList.clear()
        } else {
            permissionList = missingPermissionList
        }

        val needToShowRationale = PermissionUtils.shouldShowRationale(
            activity,
            PermissionUtils.toAndroidPermissions(
                permissionList.toTypedArray()
            )
        )

        if (needToShowRationale) {
            PermissionDialog.showMissingPermissionsWarning(
                activity,
                permissionList,
                object : PermissionDialog.CancelListener {
                    override fun onCancel() {
                    }
                })
        } else {
            val permissionArray = PermissionUtils.toAndroidPermissions(
                permissionList.toTypedArray()
            )
            // Results return to the activity's onRequestPermissionsResult with code 102. The
            // "permission_asked" flag is written after the request is launched, not after the user
            // answers.
            activity.requestPermissions(permissionArray, 102)
            val pm = SettingsStore(activity)
            pm.putBoolean("permission_asked", true)
        }
    }

    /**
     * Both branches open this app's details page with REQUEST_CODE_BATTERY. Off Samsung, a failure
     * to start it (for example no matching activity) falls back to the general application
     * settings list under the same code. The guide toast is shown either way.
     */
    private fun openBatterySettings(activity: Activity) {
        if (isSamsungDevice()) {
            // Samsung 기기에서 앱 상세 설정 화면 열기
            activity.startActivityForResult(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.packageName)
                ),
                REQUEST_CODE_BATTERY
            )
        } else {
            // 다른 기기에서 앱 상세 설정 화면 열기, 실패하면 애플리케이션 설정 화면 열기
            try {
                activity.startActivityForResult(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.packageName)
                    ),
                    REQUEST_CODE_BATTERY
                )
            } catch (e: Exception) {
                activity.startActivityForResult(
                    Intent(Settings.ACTION_APPLICATION_SETTINGS),
                    REQUEST_CODE_BATTERY
                )
            }
        }
        SystemGuideToastActivity.startWithMessage(
            activity,
            activity.getString(StringIds.battery_settings_guide)
        )
    }

    /**
     * Uses the per-package notification-policy detail action when it resolves, else the generic
     * notification-policy access list. It is started without a result code.
     */
    private fun openNotificationPolicySettings(context: Context) {
        val intentWithData = Intent(
            "android.settings.NOTIFICATION_POLICY_ACCESS_DETAIL_SETTINGS",
            Uri.parse("package:" + context.packageName)
        )
        val intent =
            if (intentWithData.resolveActivity(context.packageManager) != null) intentWithData else Intent(
                Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
            )
        context.startActivity(intent)
        SystemGuideToggleActivity.start(context)
    }

    /**
     * Does nothing below Android 13. A stored "asked" flag combined with no rationale is taken to
     * mean the system dialog will not appear again, so the missing-permission warning is shown
     * instead. Otherwise the POST_NOTIFICATIONS request goes out with code 1000 and the flag is
     * set.
     */
    private fun requestNotificationPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val pm: SettingsStore =
                SettingsStore(activity)
            val wasPermissionAsked: Boolean =
                pm.getBoolean("permission_asked_notification", false)
            val showRequestPermissionRationale: Boolean = activity.shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS
            )

            if (wasPermissionAsked && !showRequestPermissionRationale) {
                PermissionDialog.showMissingPermissionsWarning(
                    activity,
                    arrayListOf(PermissionType.NOTIFICATION),
                    object : PermissionDialog.CancelListener {
                        override fun onCancel() {
                        }
                    })
            } else {
                activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1000)
                pm.putBoolean("permission_asked_notification", true)
            }
        }
    }

    /**
     * Builds the overlay intent scoped to this package. If nothing resolves it, it falls back to
     * the same action without the package URI. The toggle guide is then started.
     */
    private fun openOverlaySettings(context: Context) {
        val intent: Intent
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.packageName)
            )
        } else {
            intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.packageName)
            )
        }
        val overlayIntent: Intent = if (intent.resolveActivity(context.packageManager) != null) {
            intent
        } else {
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        }
        context.startActivity(overlayIntent)
        SystemGuideToggleActivity.start(context)
    }

    /**
     * Tries the per-app all-files access screen, then the generic all-files list. The result comes
     * back under REQUEST_CODE_ALL_FILES_ACCESS.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun requestAllFilesAccess(activity: Activity) {
        val uri = Uri.parse("package:" + activity.packageName)
        val intentWithData =
            Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
        val intent =
            if (intentWithData.resolveActivity(activity.packageManager) != null) intentWithData else Intent(
                Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
            )
        activity.startActivityForResult(intent, REQUEST_CODE_ALL_FILES_ACCESS)
        SystemGuideToggleActivity.start(activity)
    }

    /**
     * Same resolve-then-fallback pattern as the other settings launches, using the usage-access
     * action.
     */
    private fun openUsageAccessSettings(context: Context) {
        val intentWithData = Intent(
            Settings.ACTION_USAGE_ACCESS_SETTINGS,
            Uri.parse("package:" + context.packageName)
        )
        val intent =
            if (intentWithData.resolveActivity(context.packageManager) != null) intentWithData else Intent(
                Settings.ACTION_USAGE_ACCESS_SETTINGS
            )
        context.startActivity(intent)
        SystemGuideToggleActivity.start(context)
    }

    /**
     * Goes on to requestVpnPrepare only when VPN_PREPARE is already granted. Otherwise it shows
     * the VPN_START permission dialog, and complete is not called on that path.
     */
    private fun requestVpnPermission(activity: Activity, complete: () -> Unit) {
        val isVpnPrepared =
            PermissionChecker.isPermissionGranted(activity, PermissionType.VPN_PREPARE)
        if (isVpnPrepared) {
            requestVpnPrepare(activity, complete)
        } else {
            PermissionDialog.showPermissionDialog(PermissionType.VPN_START, activity)
        }
    }

    /**
     * Round-trips the missing required types through Android permission strings, so paired
     * permissions collapse back into one entry each. Everything is shown in a single dialog.
     */
    fun requestAllPermissions(activity: Activity) {
        val missingPermissionTypeList =
            PermissionUtils.getMissingRequired(activity).toTypedArray()
        val permissionArray =
            PermissionUtils.toAndroidPermissions(missingPermissionTypeList)

        requestPermissionGroups(activity, permissionArray)
    }

    /**
     * Types not listed fall to else and do nothing. BACKGROUND_LOCATION below Q and NOTIFICATION
     * below Android 13 also end without any request.
     */
    fun requestPermissionType(
        context: Activity,
        permissionType: PermissionType
    ) {
        when (permissionType) {
            PermissionType.NOTIFICATION -> requestNotificationPermission(
                context
            )

            PermissionType.STORAGE ->                 // Android 11(API 30) 이상일 경우, 파일 접근 권한을 처리하는 방법이 다름
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requestAllFilesAccess(context)
                } else {
                    val permissionArray =
                        PermissionUtils.toAndroidPermissions(
                            arrayOf(PermissionType.STORAGE)
                        )
                    requestPermissionGroups(context, permissionArray)
                }

            PermissionType.LOCATION -> {
                val permissionArray =
                    PermissionUtils.toAndroidPermissions(
                        arrayOf(PermissionType.LOCATION)
                    )
                requestPermissionGroups(context, permissionArray)
            }

            PermissionType.BACKGROUND_LOCATION -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestBackgroundLocation(context)
            }

            PermissionType.RECORD_AUDIO -> {
                val permissionArray =
                    PermissionUtils.toAndroidPermissions(
                        arrayOf(PermissionType.RECORD_AUDIO)
                    )
                requestPermissionGroups(context, permissionArray)
            }

            PermissionType.PHONE_STATE -> {
                val permissionArray =
                    PermissionUtils.toAndroidPermissions(
                        arrayOf(PermissionType.PHONE_STATE)
                    )
                requestPermissionGroups(context, permissionArray)
            }

            PermissionType.OVERLAY -> openOverlaySettings(context)
            PermissionType.ADMIN -> requestDeviceAdmin(context)
            PermissionType.ACCESS_NOTI_POLICY -> openNotificationPolicySettings(context)
            PermissionType.USAGE_ACCESS -> openUsageAccessSettings(context)
            PermissionType.ACCESSIBILITY -> openAccessibilitySettings(
                context,
                7000
            )

            // Both VPN entries pass an empty completion, so dispatching through here triggers
            // nothing after success beyond the toast.
            PermissionType.VPN_PREPARE -> requestVpnPermission(context) {}

            PermissionType.VPN_START -> requestVpnPrepare(context) {}
            PermissionType.BATTERY -> openBatterySettings(context)
            else -> {}
        }
    }

    /**
     * When VPN_PREPARE is granted, it prompts WebFilterManager, shows the started toast and calls
     * complete synchronously. Otherwise the same steps run inside the controller callback, and
     * only if access is granted. On denial, complete is never called: MainActivity gets a message
     * dialog, SettingWebFilterActivity is finished, and other activities see nothing.
     */
    fun requestVpnPrepare(activity: Activity, complete: () -> Unit) {
        if (PermissionChecker.isPermissionGranted(activity, PermissionType.VPN_PREPARE)) {
            WebFilterManager.promptIfNeeded(activity)
            Toast.makeText(
                activity,
                activity.getString(StringIds.web_filter_started),
                Toast.LENGTH_SHORT
            ).show()
            complete()
        } else {
            // The object at vpnController.options performs the prepare request and reports a
            // boolean result through the lambda.
            val vpnPermissionController = MobileUrlDetector.getInstance().vpnController.options
            vpnPermissionController.requestVpnPrepare(activity) { isGranted ->
                if (isGranted) {
                    WebFilterManager.promptIfNeeded(activity)
                    Toast.makeText(
                        activity,
                        activity.getString(StringIds.web_filter_started),
                        Toast.LENGTH_SHORT
                    ).show()
                    complete()
                } else {
                    if (activity is MainActivity) {
                        DialogHelper.showMessage(
                            activity,
                            activity.getString(StringIds.vpn_permission_denied)
                        )
                    }
                    if (activity is SettingWebFilterActivity) {
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Extra keys used by openAccessibilitySettings. As compile-time constants they are usable even
     * though they are declared after that method.
     */
    private const val EXTRA_FRAGMENT_ARGS_KEY = ":settings:fragment_args_key"
    private const val EXTRA_SHOW_FRAGMENT_ARGS = ":settings:show_fragment_args"
}
