/*
 * Shows a list of permission and setting rows, hides each row whose grant is already in place, and
 * starts the request flow for what is still missing. Bit flags read from the launching intent
 * choose which rows appear and which request path requestPermissions follows. onResume rebuilds
 * every row with initView and then calls requestPermissions, which sets RESULT_OK and finishes
 * once its callback reports a grant. Results from VPN prepare and from the location resolution
 * re-run the same two calls after a short delay on the main thread. A static FinishHandler and a
 * registered receiver let other code close the screen through sendFinishExpiredBroadcast, while
 * back and close always go through a confirmation dialog.
 */
package com.telsarix.v3esandroid.permission

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import callback.PermissionResultCallback
import com.telsarix.v3esandroid.R
import com.telsarix.v3esandroid.auth.DeviceInfo
import com.telsarix.v3esandroid.databinding.PermissionSetupBinding
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationSettingsStatusCodes
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PermissionPanelActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key for the panel flags; onCreate reads it with PANEL_TYPE_VPN as the
         * default, so an intent without it opens the VPN panel.
         */
        private const val EXTRA_PANEL_TYPE = "KEY_PANEL_TYPE"

        /**
         * Builds an intent that opens the screen with only the permissions flag set, so isVpnPanel
         * and isCallBlockPanel are false for it.
         */
        @JvmStatic
        fun createPermissionIntent(context: Context): Intent =
            Intent(context, PermissionPanelActivity::class.java).apply {
                putExtra(EXTRA_PANEL_TYPE, PANEL_TYPE_PERMISSIONS)
            }

        /** VPN 패널을 띄우는 Intent 생성 */
        @JvmStatic
        fun createVpnIntent(context: Context): Intent =
            Intent(context, PermissionPanelActivity::class.java).apply {
                putExtra(EXTRA_PANEL_TYPE, PANEL_TYPE_VPN)
            }

        /**
         * Each flag is a separate bit, so flags combine with or and are tested with and; for
         * example, 0x10 or 0x100 gives 0x110, for which both isVpnPanel and isCallBlockPanel are
         * true and isPermissionsPanel is false.
         */
        private const val PANEL_TYPE_PERMISSIONS = 0x01
        private const val PANEL_TYPE_VPN = 0x10
        private const val PANEL_TYPE_CALL_BLOCK = 0x100

        /**
         * Wait before rebuilding the view after the location resolution returns OK; used only by
         * gpsJob.
         */
        private const val RESULT_DELAY_MILLIS = 200L
        /**
         * Wait between the VPN prepare callback and rebuilding the view; used only by vpnJob.
         */
        private const val PREPARE_DELAY_MILLIS = 200L

        // 브로드캐스트로 Activity를 종료하기 위한 액션
        private const val ACTION_FINISH_EXPIRED = "finish_expired"

        /**
         * The only message code FinishHandler acts on; any other what value is ignored.
         */
        private const val MSG_FINISH = 9001

        /**
         * Shared by every instance; onCreate overwrites it, so a finish broadcast reaches only the
         * most recently created activity.
         */
        private var activityHandler: FinishHandler? = null

        /**
         * 외부에서 Activity를 종료시키고 싶을 때 호출
         */
        fun sendFinishExpiredBroadcast(context: Context) {
            // Broadcasts ACTION_FINISH_EXPIRED; the receiver registered in onCreate turns it into
            // MSG_FINISH on the main looper, which finishes the activity if it still exists.
            context.sendBroadcast(Intent(ACTION_FINISH_EXPIRED))
        }
    }

    private lateinit var binding: PermissionSetupBinding
    /**
     * Replaced in onCreate from the intent, and widened in onResume for MDM profile owners.
     */
    private var panelType = PANEL_TYPE_VPN

    /**
     * The infix and binds tighter than >, so this reads as (panelType and flag) > 0; for 0x110,
     * 0x110 and 0x01 is 0, so this returns false.
     */
    private fun isPermissionsPanel() = panelType and PANEL_TYPE_PERMISSIONS > 0
    private fun isVpnPanel() = panelType and PANEL_TYPE_VPN > 0
    private fun isCallBlockPanel() = panelType and PANEL_TYPE_CALL_BLOCK > 0

    /**
     * Lazy, so the same receiver instance is registered in onCreate and unregistered in onDestroy.
     */
    private val finishExpiredReceiver by lazy { FinishExpiredReceiver() }

    /**
     * A nested class with no activity reference; it reaches the activity only through the static
     * activityHandler.
     */
    class FinishExpiredReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == ACTION_FINISH_EXPIRED) {
                activityHandler?.sendEmptyMessage(MSG_FINISH)
            }
        }
    }

    /**
     * Holds the activity weakly and runs on the main looper, so finish runs on the UI thread and
     * does nothing once the activity has been collected.
     */
    class FinishHandler(activity: PermissionPanelActivity) : Handler(Looper.getMainLooper()) {
        private val activityRef = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_FINISH -> activityRef.get()?.finish()
            }
        }
    }

    /**
     * Returns comma-joined names of the required permissions still missing, in the order storage,
     * location, audio, phone; for example, missing storage and phone gives
     * storageName,phoneStateName. It returns an empty string when none are missing.
     */
    private fun buildPermissionDescription(): String {
        return buildString {
            if (!PermissionChecker.isStorageGranted(this@PermissionPanelActivity) && PermissionType.STORAGE.isRequired())
                append(getString(R.string.storageName))
            if (!PermissionChecker.isLocationGranted(this@PermissionPanelActivity) && PermissionType.LOCATION.isRequired()) {
                // Checks the builder's own length, so a comma is added only when an earlier item
                // was appended.
                if (isNotEmpty()) append(",")
                append(getString(R.string.locationName))
            }
            if (!PermissionChecker.isRecordAudioGranted(this@PermissionPanelActivity) && PermissionType.RECORD_AUDIO.isRequired()) {
                if (isNotEmpty()) append(",")
                append(getString(R.string.recordAudioName))
            }
            if (!PermissionChecker.isPhoneStateGranted(this@PermissionPanelActivity) && PermissionType.PHONE_STATE.isRequired()) {
                if (isNotEmpty()) append(",")
                append(getString(R.string.phoneStateName))
            }
        }
    }

    /**
     * Returns at most two items: the storage label, then one shared summary item if any of
     * location, phone state or audio is required and missing.
     */
    private fun buildPermissionSummary(): String {
        return buildString {
            if (!PermissionChecker.isStorageGranted(this@PermissionPanelActivity) && PermissionType.STORAGE.isRequired())
                append(getString(R.string.storageLabel))
            if ((!PermissionChecker.isLocationGranted(this@PermissionPanelActivity)
                        && PermissionType.LOCATION.isRequired())
                || (!PermissionChecker.isPhoneStateGranted(this@PermissionPanelActivity)
                        && PermissionType.PHONE_STATE.isRequired())
                || (!PermissionChecker.isRecordAudioGranted(this@PermissionPanelActivity)
                        && PermissionType.RECORD_AUDIO.isRequired())
            ) {
                if (isNotEmpty()) append(",")
                append(getString(R.string.summaryItem))
            }
        }
    }

    /**
     * Both branches run when both flags are set, and either callback can finish the screen; a
     * callback reporting false leaves the screen open.
     */
    private fun requestPermissions() {
        if (isPermissionsPanel()) {
            PermissionChecker.requestPermissions(this, object : PermissionResultCallback {
                override fun onResult(isGranted: Boolean) {
                    if (isGranted) {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            })
        }
        // Builds the PermissionType list for requestPermissionsExcept from the web filter
        // settings: filter in use with type one adds VPN prepare and start, filter in use
        // otherwise adds accessibility, and filter not in use adds all three.
        if (isVpnPanel()) {
            val requestPermissionList: ArrayList<PermissionType> = arrayListOf()
            if (WebFilterSettings.isWebFilterUsed(this)) {
                if (WebFilterSettings.isFilterTypeOne(this)) {
                    // VPN 설정만 부여
                    requestPermissionList.add(PermissionType.VPN_PREPARE)
                    requestPermissionList.add(PermissionType.VPN_START)
                } else {
                    // 접근성 설정만 부여
                    requestPermissionList.add(PermissionType.ACCESSIBILITY)
                }
            } else {
                // VPN, 접근성 설정 부여
                requestPermissionList.add(PermissionType.VPN_PREPARE)
                requestPermissionList.add(PermissionType.VPN_START)
                requestPermissionList.add(PermissionType.ACCESSIBILITY)
            }
            // 사용 통계 접근 권한 설정
            if (!SettingsStore(this)
                    .getBoolean("preference_app_control_use_yn", true)
            ) {
                requestPermissionList.add(PermissionType.USAGE_ACCESS)
            }
            PermissionChecker.requestPermissionsExcept(this, requestPermissionList, object : PermissionResultCallback {
                override fun onResult(isGranted: Boolean) {
                    if (isGranted) {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            })
        }
    }

    /**
     * Runs the VPN prepare flow, then waits PREPARE_DELAY_MILLIS off the main thread and rebuilds
     * the rows and reruns the requests on Main. The job is stored so onDestroy can cancel it.
     */
    private fun requestPrepare() {
        PermissionRequest.requestVpnPrepare(this) {
            vpnJob = CoroutineScope(Dispatchers.Default).launch {
                delay(PREPARE_DELAY_MILLIS)
                withContext(Dispatchers.Main) {
                    initView()
                    requestPermissions()
                }
            }
        }
    }

    /**
     * 권한이 부여된 행은 뷰 공간을 제거하고, 미부여 행만 노출한다.
     * @receiver 설정 행 뷰
     * @param isPermissionGranted 해당 권한의 부여 여부
     */
    private fun View.setRowVisible(isPermissionGranted: Boolean) {
        // GONE removes the row's space from the layout, so granted rows leave no gap.
        visibility = if (isPermissionGranted) View.GONE else View.VISIBLE
    }

    /**
     * 설정 행의 선택 상태(활성/비활성)·제목 텍스트·클릭 동작을 한 번에 바인딩한다.
     * @receiver 설정 행 뷰
     * @param isActivated 행의 선택 상태 (true 이면 클릭 비활성)
     * @param rowTextResId 행 제목 문자열 리소스 ID
     * @param onclick 미부여 상태에서 클릭 시 수행할 설정 화면 이동/권한 요청 동작
     */
    private fun View.bindRow(isActivated: Boolean, @StringRes rowTextResId: Int, onclick: (() -> Unit)?) {
        // The activated state marks the row as granted. The listener reads the value captured at
        // bind time, so a granted row ignores clicks until initView binds it again.
        this.isActivated = isActivated
        // The !! throws if the row layout has no permission_txt view.
        this.findViewById<TextView>(R.id.permission_txt)!!.text = getString(rowTextResId)
        setOnClickListener {
            if (!isActivated) {
                onclick?.invoke()
            }
        }
    }

    /**
     * 설정 패널 종료 확인 다이얼로그를 표시한다.
     */
    private fun showExitDialog() {
        // Inflated without a parent because AlertDialog hosts the view.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.exit_dialog_layout, null, false)
        val exitDialog = AlertDialog.Builder(this)
            .setCancelable(false)
            .setView(dialogView)
            .create()
        dialogView.findViewById<TextView>(R.id.exitDialogTitleText)?.text = getString(R.string.exitDialogTitle)
        dialogView.findViewById<TextView>(R.id.exitDialogMessageText)?.text = getString(R.string.exitDialogMessage)
        dialogView.findViewById<Button>(R.id.exitConfirmButton)?.apply {
            text = getString(R.string.exitConfirmText)
            setOnClickListener {
                exitDialog.dismiss()
                // 스토리지 권한이 있거나 VPN 패널이 아닌 경우
                if (PermissionChecker.isPermissionGranted(this@PermissionPanelActivity, PermissionType.STORAGE) || !isVpnPanel()) {
                    setResult(RESULT_CANCELED)
                    finish()
                } else {    // VPN 패널에서 스토리지 권한 설정이 안된 상태이면 아예 앱 종료
                    finishAffinity()
                }
            }
        }
        dialogView.findViewById<Button>(R.id.exitCancelButton)?.apply {
            text = getString(R.string.exitCancelText)
            setOnClickListener { exitDialog.dismiss() }
        }
        // Together with setCancelable(false), only the two buttons can close the dialog.
        exitDialog.setCanceledOnTouchOutside(false)
        exitDialog.show()
    }

    /**
     * 권한 설정 항목(알림·접근권한·저장소·위치·배터리·오버레이·관리자·통화차단·사용통계·접근성·VPN)을
     * 디바이스/패널 유형에 맞게 초기화하고, 미충족 행만 노출한다.
     */
    private fun initView() {
        // Runs on every onResume and after each delayed result, rebinding every row and listener
        // from the current grant state.
        val settingsStore = SettingsStore(this)
        // Title
        findViewById<TextView>(R.id.titleText)!!.text = String.format(getString(R.string.itemFormat), getString(R.string.appName))

        // 1. 알림
        val isNotificationGranted = PermissionChecker.isPermissionGranted(this, PermissionType.NOTIFICATION)
        // Below API 33 true is passed, so the notification row stays hidden whatever the grant
        // state.
        binding.notificationLayout.setRowVisible(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) isNotificationGranted else true)
        val notificationView = binding.notificationBtn.root
        notificationView.bindRow(isNotificationGranted, R.string.notificationRowText) {
            PermissionRequest.requestPermissionType(this, PermissionType.NOTIFICATION)
        }

        // 2. 접근 권한 (위치/전화/오디오) → Summary, Description
        findViewById<TextView>(R.id.permissionDescriptionText)!!.text = String.format(getString(R.string.summaryFormat), buildPermissionSummary(), buildPermissionDescription())
        // The description text is built before the grant check; both builders return empty strings
        // when nothing required is missing.
        val isAppPermissionGranted = PermissionChecker.arePermissionsSatisfied(this)
        binding.appLayout.setRowVisible(isAppPermissionGranted)
        binding.appBtn.root.bindRow(isAppPermissionGranted, R.string.appRowText) {
            PermissionRequest.requestAllPermissions(this)
        }

        // 3. 저장소
        findViewById<TextView>(R.id.storageDescriptionText)!!.text = String.format(getString(R.string.itemFormat), getString(R.string.storageLabel))
        val isStorageGranted = PermissionChecker.isPermissionGranted(this, PermissionType.STORAGE)
        // The storage row can appear only on API 30 and up; older versions always hide it.
        binding.storageLayout.setRowVisible(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) isStorageGranted else true)
        binding.storageBtn.root.apply {
            bindRow(isStorageGranted, R.string.storageRowText) {
                PermissionRequest.requestPermissionType(this@PermissionPanelActivity, PermissionType.STORAGE)
            }
        }
        // The storage title depends only on the API level, choosing between two string resources
        // at API 31.
        findViewById<TextView>(R.id.storageTitleText)!!.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getString(R.string.storageTitleApi31)
        } else {
            getString(R.string.storageTitle)
        }

        // 4. 백그라운드 위치
        val isBackgroundLocationGranted = PermissionChecker.isPermissionGranted(this, PermissionType.BACKGROUND_LOCATION)
        // The background location row can appear only on API 29 and up.
        binding.locationLayout.setRowVisible(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) isBackgroundLocationGranted else true)
        binding.locationBtn.root.apply {
            bindRow(isBackgroundLocationGranted, R.string.locationRowText) {
                PermissionRequest.requestPermissionType(this@PermissionPanelActivity, PermissionType.BACKGROUND_LOCATION)
            }
        }

        // 5. 배터리 최적화
        findViewById<TextView>(R.id.batteryDescriptionText)!!.text = getString(R.string.batteryDescription)
        val isBatteryGranted = PermissionChecker.isPermissionGranted(this, PermissionType.BATTERY)
        // The battery row can appear only on API 28 and up.
        binding.batteryLayout.setRowVisible(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) isBatteryGranted else true)
        binding.batteryBtn.root.apply {
            bindRow(isBatteryGranted, R.string.batteryRowText) {
                PermissionDialog.showPermissionDialog(PermissionType.BATTERY, this@PermissionPanelActivity)
            }
        }
        // The MDM title is used only for profile owners below API 28, where the battery row itself
        // stays hidden.
        findViewById<TextView>(R.id.batteryTitleText)!!.text = if (DeviceInfo.isMdmProfileOwner(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            getString(R.string.batteryTitleMdm)
        } else {
            getString(R.string.batteryTitleDefault)
        }

        if (refreshGps) {
            mGoogleApiClient?.disconnect()
            // The previous client is disconnected before a new one replaces it, and the last one
            // is kept so onDestroy can disconnect it.
            mGoogleApiClient = PermissionChecker
                .requestLocationSettings(this) { locationSettingsResult ->
                    val status = locationSettingsResult.status
                    AppLogger.log("REQUEST GPS : ${status.status}, ${status.statusMessage}, ${status.resolution}")
                    // 위치 설정이 충족되었거나 해결 화면을 띄울 수 없으면 행을 숨긴다
                    val isLocationOn =
                        status.statusCode == CommonStatusCodes.SUCCESS ||
                        (status.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED && status.resolution == null) ||
                        status.statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE

                    binding.gpsLayout.setRowVisible(isLocationOn)
                    binding.gpsBtn.root.apply {
                        bindRow(isLocationOn, R.string.gpsRowText) {
                            // MDM profile owners below API 30 get the system location settings
                            // screen and a toast. Everyone else gets the Play services resolution
                            // dialog with request code 1014, which onActivityResult handles.
                            if (DeviceInfo.isMdmProfileOwner(this@PermissionPanelActivity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                this@PermissionPanelActivity.startActivity(intent)
                                // Below API 28 the toast depends on the providers: one message
                                // when GPS and network are both off, a different one otherwise.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                    val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
                                    val isGPSDisabled = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    val isNetworkDisabled = !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                                    if (isGPSDisabled && isNetworkDisabled) {
                                        Toast.makeText(
                                            this@PermissionPanelActivity,
                                            getString(R.string.gpsOffBothToast),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else {
                                        Toast.makeText(
                                            this@PermissionPanelActivity,
                                            getString(R.string.gpsOffNetworkToast),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                } else {
                                    Toast.makeText(
                                        this@PermissionPanelActivity,
                                        getString(R.string.gpsOffToast),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else {
                                try {
                                    // Show the dialog by calling startResolutionForResult(),
                                    // and check the result in onActivityResult().
                                    status.startResolutionForResult(
                                        this@PermissionPanelActivity,
                                        1014
                                    )
                                } catch (e: IntentSender.SendIntentException) {
                                    // A failed resolution launch is only printed; the row stays
                                    // visible and can be tapped again.
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
        }

        // Set after the location block so that only one initView skips the location settings
        // request.
        refreshGps = true

        // 6. 오버레이
        val isOverlayGranted = PermissionChecker.isPermissionGranted(this, PermissionType.OVERLAY)
        findViewById<TextView>(R.id.overlayDescriptionText)!!.text = String.format(getString(R.string.itemFormat), getString(R.string.overlayName))
        // Overlay and admin rows have no API guard and are hidden purely by grant state.
        binding.overlayLayout.setRowVisible(isOverlayGranted)
        binding.overlayBtn.root.apply {
            bindRow(isOverlayGranted, R.string.overlayRowText) {
                PermissionRequest.requestPermissionType(this@PermissionPanelActivity, PermissionType.OVERLAY)
            }
        }

        // 7. 관리자 권한
        val isAdminGranted = PermissionChecker.isPermissionGranted(this, PermissionType.ADMIN)
        binding.adminLayout.setRowVisible(isAdminGranted)
        binding.adminBtn.root.apply {
            bindRow(isAdminGranted, R.string.adminRowText) {
                PermissionRequest.requestPermissionType(this@PermissionPanelActivity, PermissionType.ADMIN)
            }
        }

        // 8. 통화 차단 허용 (DND)
        val isAccessNotiPolicyGranted = PermissionChecker.isPermissionGranted(this, PermissionType.ACCESS_NOTI_POLICY)
        // In a call-block panel true is passed, which hides the row; other panels show it only
        // while DND access is missing.
        binding.callblockLayout.setRowVisible(if (isCallBlockPanel()) true else isAccessNotiPolicyGranted)
        binding.callblockBtn.root.apply {
            bindRow(isAccessNotiPolicyGranted, R.string.callBlockRowText) {
                PermissionRequest.requestPermissionType(this@PermissionPanelActivity, PermissionType.ACCESS_NOTI_POLICY)
            }
        }

        // 9. 사용 통계 접근
        val isUsageStateGranted = PermissionChecker.isPermissionGranted(this, PermissionType.USAGE_ACCESS)
        // Outside the permissions panel, a stored false flag forces the usage row hidden;
        // otherwise the row shows only while usage access is missing.
        if (!isPermissionsPanel() && !settingsStore.getBoolean("preference_app_control_use_yn", true)) {
            binding.usageLayout.setRowVisible(true)
        } else {
            binding.usageLayout.setRowVisible(isUsageStateGranted)
        }
        binding.usageBtn.root.apply {
            bindRow(isUsageStateGranted, R.string.usageRowText) {
                PermissionRequest.requestPermissionType(this@PermissionPanelActivity, PermissionType.USAGE_ACCESS)
            }
        }

        // [11] 접근성, [12] VPN
        val isAccessibilityGranted = PermissionChecker.isPermissionGranted(this, PermissionType.ACCESSIBILITY)
        val isVpnEnabled = PermissionChecker.isPermissionGranted(this, PermissionType.VPN_START)
        // On the permissions panel, the web filtering group hides only when both accessibility and
        // VPN are granted, and each button hides on its own grant.
        if (isPermissionsPanel()) {
            binding.webfilteringLayout.setRowVisible(isAccessibilityGranted && isVpnEnabled)
            binding.accessibilityBtn.root.setRowVisible(isAccessibilityGranted)
            binding.vpnBtn.root.setRowVisible(isVpnEnabled)
        } else {
            // On other panels, filter type one leaves only the accessibility button able to show,
            // and type zero leaves only the VPN button. Any other filter type leaves the
            // visibility from the previous binding. With the filter unused, the whole group is
            // hidden.
            if (WebFilterSettings.isWebFilterUsed(this)) {
                if (WebFilterSettings.isFilterTypeOne(this)) {
                    binding.webfilteringLayout.setRowVisible(isAccessibilityGranted)
                    binding.accessibilityBtn.root.setRowVisible(isAccessibilityGranted)
                    binding.vpnBtn.root.setRowVisible(true)
                } else if (WebFilterSettings.isFilterTypeZero(this)) {
                    binding.webfilteringLayout.setRowVisible(isVpnEnabled)
                    binding.accessibilityBtn.root.setRowVisible(true)
                    binding.vpnBtn.root.setRowVisible(isVpnEnabled)
                }
            } else {
                binding.webfilteringLayout.setRowVisible(true)
            }
        }
        binding.accessibilityBtn.root.bindRow(isAccessibilityGranted, R.string.accessibilityRowText) {
            PermissionDialog.showPermissionDialog(PermissionType.ACCESSIBILITY, this@PermissionPanelActivity)
        }
        // Tapping the VPN row goes through requestPrepare, whose callback rebuilds the screen
        // after PREPARE_DELAY_MILLIS.
        binding.vpnBtn.root.bindRow(isVpnEnabled, R.string.vpnRowText) {
            requestPrepare()
        }

        // The close button is shown only on VPN panels and routes to the same exit dialog as back.
        if (isVpnPanel()) {
            binding.closeBtn.visibility = View.VISIBLE
            binding.closeBtn.setOnClickListener { onBackPressed() }
        } else {
            binding.closeBtn.visibility = View.GONE
        }
    }

    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Starts true so the first initView always requests the location settings.
     */
    private var refreshGps = true

    /**
     * Activity의 finish() 오버라이드 실행
     * - 실행 시 전환 애니메이션 제거
     */
    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the transition for every finish path, including
        // the result callbacks and FinishHandler.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log("requestCode : $requestCode, resultCode : $resultCode, ")
        when (requestCode) {
            // After a successful location resolution, any pending gpsJob is cancelled, so repeated
            // results trigger only one delayed rebuild.
            1014 -> {
                if (resultCode == RESULT_OK) {
                    refreshGps = false
                    gpsJob?.cancel()
                    gpsJob = CoroutineScope(Dispatchers.Default).launch {
                        delay(RESULT_DELAY_MILLIS)
                        withContext(Dispatchers.Main) {
                            initView()
                            requestPermissions()
                        }
                    }
                }
            }
            // Request code 7000 only checks accessibility again and shows a toast while it is
            // still missing; it does not rebuild the view.
            7000 -> {
                if (!PermissionChecker.isPermissionGranted(this, PermissionType.ACCESSIBILITY)) {
                    val appName = getString(R.string.accessibilityToastArg)
                    val message = getString(R.string.accessibilityToastFormat, appName)
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                }
            }
            else -> {}
        }
    }

    private var vpnJob : Job? = null
    private var gpsJob : Job? = null

    /**
     * Back never closes the screen directly; it always opens the confirmation dialog.
     */
    override fun onBackPressed() = showExitDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PermissionSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 패널 유형이 없으면 VPN 패널을 기본값으로 사용
        panelType = this.intent.getIntExtra(EXTRA_PANEL_TYPE, PANEL_TYPE_VPN)
        // Replaces the shared handler with one bound to this instance.
        activityHandler = null
        activityHandler = FinishHandler(this)
        // Registered as not exported, and paired with the unregister call in onDestroy.
        ContextCompat.registerReceiver(this, finishExpiredReceiver,
            IntentFilter(ACTION_FINISH_EXPIRED), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending location callbacks and delayed rebuilds so they do not touch views after
        // destruction.
        mGoogleApiClient?.disconnect()
        vpnJob?.cancel()
        gpsJob?.cancel()
        unregisterReceiver(finishExpiredReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only logs each permission with its result and rationale flag; grantResults is read at
        // the same index as permissions, and no state changes here.
        permissions.forEachIndexed { index, permStr ->
            val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permStr)
            val isDenied = grantResults[index] == PackageManager.PERMISSION_DENIED
            AppLogger.log("reqCode : $requestCode, perm : $permStr, deny? : $isDenied, shouldShow? : $shouldShowRequestPermissionRationale")
        }
    }

    override fun onResume() {
        super.onResume()
        // MDM profile owners always get the call-block flag; or-ing it again on later resumes
        // leaves panelType unchanged.
        if (DeviceInfo.isMdmProfileOwner(this)) {
            panelType = panelType or PANEL_TYPE_CALL_BLOCK
        }
        // Rows are rebuilt from current grants before requestPermissions, whose callbacks can
        // finish the screen.
        initView()
        requestPermissions()
    }
}
