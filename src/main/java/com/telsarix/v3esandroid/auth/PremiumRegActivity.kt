/*
 * Collects an email, activation code and optional device alias, submits them through
 * AuthRequestTask, and on success stores the returned license data, reports the device sequence as
 * a keyed app state and registers for incoming VoIP calls. onCreate reads the launch mode and any
 * preset install-key bundle, then wires the views. If that bundle has content, it starts a check
 * of it (request type 1); otherwise it focuses the email field. Both request types come back
 * through onAuthRequestCompleted, which branches on the numeric response code to success handling
 * or to one of several dialogs. enterpriseId is refreshed from app restrictions on every onResume
 * and is read only when a registration request is sent.
 */
package com.telsarix.v3esandroid.auth

import android.content.DialogInterface
import android.content.RestrictionsManager
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.enterprise.feedback.KeyedAppState
import androidx.enterprise.feedback.KeyedAppStatesReporter

import com.telsarix.v3esandroid.AppResources.DrawableIds
import com.telsarix.v3esandroid.AppResources.LayoutIds
import com.telsarix.v3esandroid.AppResources.StringIds
import com.telsarix.v3esandroid.AppResources.StyleIds
import com.telsarix.v3esandroid.AppResources.ViewIds
import com.telsarix.v3esandroid.apiserver.TwilioApiHelper
import com.telsarix.v3esandroid.apiserver.auth.AuthResData
import com.telsarix.v3esandroid.auth.asynctask.AuthRequestTask
import com.telsarix.v3esandroid.common.dialog.CustomDialog
import com.telsarix.v3esandroid.common.dialog.CustomDialog.ButtonType
import com.telsarix.v3esandroid.common.dialog.DialogHelper
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.odm.OdmProvider
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.utils.DateUtils
import com.twilio.voice.RegistrationException
import com.twilio.voice.RegistrationListener
import com.twilio.voice.Voice

import app.callback.AuthCallback
import app.callback.CancelCallback
import app.dialog.ConfirmDialog
import app.dialog.PaymentInfoDialog
import app.security.report.FailureLogReporter as ErrorReporter
import app.security.report.AhlohaErrorModule as ReportType

/**
 * 프리미엄 등록 시 개별/일괄 등록 모든 상황을 다 받아서 처리하는 액티비티
 */
class PremiumRegActivity :
    AppCompatActivity(),
    View.OnClickListener, TextWatcher, AuthCallback, CancelCallback{

    /**
     * regType is compared with these values. MODE_NEW changes the toolbar and info layout, and
     * MODE_MIGRATE adds an init step after success.
     */
    companion object {
        const val MODE_NEW = 1
        const val MODE_RENEW = 2
        const val MODE_MIGRATE = 3

        /**
         * ENTERPRISE_ID_KEY is read from app restrictions. DEVICE_SEQ_KEY and REG_STATE_KEY are
         * used as KeyedAppState keys, and DELETE_VALUE is the data sent with REG_STATE_KEY.
         */
        const val ENTERPRISE_ID_KEY = "enterpriseId"
        const val DEVICE_SEQ_KEY = "deviceSeq"
        const val REG_STATE_KEY = "regState"
        const val DELETE_VALUE = "DELETE"

        /**
         * Intent extra name read in readIntentExtras. If the launching intent lacks it, regType
         * falls back to MODE_NEW.
         */
        @JvmField
        var REG_TYPE_EXTRA = "premiumreg_type"
    }

    private var regType = 0 // 등록 종류
    /**
     * Filled by AutoAuthProvider.getInstallKey, not from the intent. If it is null or empty,
     * onCreate skips the preset-credential check and only focuses the email field.
     */
    private var bundle: Bundle? = null // 일괄 등록 번들
    /**
     * Stays null until onResume finds the restriction key. It is passed as-is, possibly null, as
     * the third argument of the registration request.
     */
    private var enterpriseId: String? = null // MDM 엔터프라이즈 아이디
    private var emailEditText: ClearEditText? = null // 이메일 편집창
    private var activationCodeEditText: ClearEditText? = null // 정품 인증키 편집창
    private var deviceAliasEditText: ClearEditText? = null // 디바이스 별명 편집창
    private var warningText: TextView? = null // 워닝 메세지
    private var regButton: Button? = null // 등록 버튼
    private var autoAuthDialog: ConfirmDialog? = null // 자동인증 확인 다이얼로그
    /**
     * Assigned in readIntentExtras. That must run before onAuthSucceeded or the delete-device
     * confirmation touch this property.
     */
    private lateinit var reporter: KeyedAppStatesReporter // MDM 상태 리포터
    /**
     * Set from the bundle's userEmail, or empty if it is absent. An empty value means the
     * auto-auth dialog is never offered.
     */
    private var autoAuthEmail: String = "" // 자동인증할 이메일
    private var autoAuthActivationCode: String = "" // 자동인증할 정품인증키
    /**
     * Starts as "0" and is replaced by the bundle's deviceSequence. It is sent in the type 1
     * request and saved to settings when the auto-auth dialog is confirmed. onAuthSucceeded
     * declares a local of the same name from the response, so its state report uses the server
     * value.
     */
    private var deviceSeq: String = "0"
    /**
     * Runs first in onCreate, because setupToolbar inside bindViews reads regType.
     */
    private fun readIntentExtras() {
        regType = intent.getIntExtra(REG_TYPE_EXTRA, MODE_NEW)
        bundle = AutoAuthProvider.getInstallKey(this)
        reporter = KeyedAppStatesReporter.create(this)
    }

    /**
     * The register button starts disabled; afterTextChanged enables it later. Each field's focus
     * listener blanks the hint while the field is focused and restores the string resource when
     * focus leaves.
     */
    private fun bindViews() {
        // 툴바 설정
        setupToolbar()
        setupKeyboardListener()
        regButton = findViewById<Button>(ViewIds.btn_register)?.also {
            it.setOnClickListener(this)
            it.isEnabled = false
        }
        emailEditText = (findViewById<ClearEditText>(ViewIds.edit_email))?.also {
            it.addTextChangedListener(this)
            it.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus: Boolean ->
                    emailEditText?.setHint(
                        if (hasFocus) "" else getString(
                            StringIds.hint_email
                        )
                    )
                }
        }
        activationCodeEditText = (findViewById<ClearEditText>(ViewIds.edit_activation_code))?.also {
            it.addTextChangedListener(this)
            it.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus: Boolean ->
                    activationCodeEditText?.setHint(
                        if (hasFocus) "" else getString(
                            StringIds.hint_activation_code
                        )
                    )
                }
        }

        warningText = findViewById(ViewIds.text_warning)

        deviceAliasEditText = (findViewById<ClearEditText>(ViewIds.edit_device_alias))?.also {
            it.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus: Boolean ->
                    deviceAliasEditText?.setHint(
                        if (hasFocus) "" else getString(
                            StringIds.hint_device_alias
                        )
                    )
                }
            // The alias uses its own watcher instead of this activity's, so alias text never
            // affects the register button.
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        // Leading whitespace is removed through setText, which re-enters this
                        // callback with the trimmed text. For example, "  ab" becomes "ab", and
                        // the second pass shows the warning.
                        if (it.matches("^\\s.*".toRegex())) {
                            deviceAliasEditText?.setText(it.replace("^\\s+".toRegex(), ""))
                        } else {
                            // The warning is visible exactly while the alias is non-empty after
                            // trimming.
                            if (it.isNotEmpty()) {
                                warningText?.visibility = View.VISIBLE
                            } else {
                                warningText?.visibility = View.INVISIBLE
                            }
                        }
                    } ?: run {
                        warningText?.visibility = View.INVISIBLE
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }

    /** 키보드가 화면 높이의 15%를 넘게 가리면 등록 버튼을 숨긴다. */
    private fun setupKeyboardListener() {
        // The !! makes a layout without this root view fail immediately in onCreate.
        val rootLayout = findViewById<ConstraintLayout>(ViewIds.layout_root)!!
        // Runs on every global layout pass, so the button follows the keyboard each time it opens
        // or closes.
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootLayout.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootLayout.rootView.height
            // The keyboard height is the part of the screen below the visible frame. For example,
            // with a screen height of 2000 and a frame bottom of 1200, the height is 800, which
            // exceeds 300 (15%), so the button is hidden.
            val keypadHeight = screenHeight - r.bottom

            if (keypadHeight > screenHeight * 0.15) {
                regButton?.visibility = View.GONE
            } else {
                // An animator with no property changes acts as a 100 ms delay before the button
                // becomes visible again.
                regButton?.apply {
                    animate()
                        .setDuration(100)
                        .withEndAction {
                            this.visibility = View.VISIBLE
                        }.start()
                }
            }
        }
    }

    /**
     * Copies the preset credentials into fields. The type 1 check is sent only when
     * customerSequence, installKey and clientSequence are all present. If any is missing, nothing
     * else happens and the email field is not focused.
     */
    private fun readBundleExtras() {
        bundle?.let {
            // Missing keys become empty strings, so later isNotEmpty checks treat them as absent.
            autoAuthEmail = (bundle?.get("userEmail") ?: "").toString()
            autoAuthActivationCode = (bundle?.get("installKey") ?: "").toString()
            deviceSeq = bundle?.get("deviceSequence").toString()

            val customerSequence = bundle?.get("customerSequence")
            val installKey = bundle?.get("installKey")
            val clientSequence = bundle?.get("clientSequence")
            if (customerSequence != null &&
                installKey != null &&
                clientSequence != null
            ) {
                // The argument order is customer sequence, device sequence, install key, client
                // sequence.
                AuthRequestTask(this, 1, true, this).execute(
                    customerSequence.toString(),
                    deviceSeq,
                    installKey.toString(),
                    clientSequence.toString()
                )
            }
        }
    }

    /**
     * Request type 0 carries email, activation code, enterpriseId and alias. Both the register
     * button and the retry dialog call it, so a retry resends whatever the fields hold at that
     * moment.
     */
    private fun startRegistration() {
        AuthRequestTask(this, 0, true, this).execute(
            emailEditText?.text.toString(),
            activationCodeEditText?.text.toString(),
            enterpriseId,
            deviceAliasEditText?.text.toString()
        )
    }

    /**
     * MODE_NEW shows the info layout with an empty title and no up arrow. Other modes hide the
     * info layout and show the title and up arrow.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        val isNew = regType == MODE_NEW
        findViewById<View>(ViewIds.layout_new_reg_info)!!.visibility = if (isNew) View.VISIBLE else View.GONE

        getSupportActionBar()?.apply {
            setTitle(if (isNew) "" else getString(StringIds.title_premium_reg))
            setDisplayHomeAsUpEnabled(!isNew)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before bindViews, which looks up every view by id.
        setContentView(LayoutIds.activity_premium_reg)

        readIntentExtras()
        bindViews()

        // Both checks are needed, because getInstallKey may return null or an empty bundle.
        if (bundle != null && !bundle!!.isEmpty) {
            readBundleExtras()
        } else {
            emailEditText!!.requestFocus()
        }
        // The token stored here is read back by Voice.register in onAuthSucceeded.
        FcmTokenHelper.fetchAndStoreToken()
    }

    override fun onResume() {
        super.onResume()

        // Re-reading on each resume picks up managed configuration that changed while the activity
        // was in the background.
        applyMdmRestrictions()
    }

    /**
     * Logs every restriction key and value. enterpriseId is overwritten only when the key exists,
     * so a key that has since been removed leaves the earlier value in place.
     */
    private fun applyMdmRestrictions() {
        val rc = getSystemService(RESTRICTIONS_SERVICE) as RestrictionsManager
        val restrictions = rc.applicationRestrictions

        val restrictionSets = restrictions.keySet()
        if (restrictionSets == null || restrictionSets.size == 0) {
            AppLogger.warn("no Configurations")
        }
        for (res in restrictionSets) {
            val value = restrictions[res]
            AppLogger.info("MDM RESTRICTIONS[$res] : $value")
        }
        if (restrictions.containsKey(ENTERPRISE_ID_KEY)) {
            enterpriseId = restrictions.getString(ENTERPRISE_ID_KEY)
            AppLogger.debug("MDM ID : $enterpriseId")
        }
    }

    /**
     * This activity is the callback handed to PaymentInfoDialog in showRegisterProgress. onCancel
     * finishes with the default result, and onComplete finishes with RESULT_OK.
     */
    override fun onCancel() {
        finish()
    }

    override fun onComplete() {
        setResult(RESULT_OK)
        finish()
    }

    /** 인증 요청 결과 처리 (0: 등록, 1: 자동인증 정보 확인) */
    override fun onAuthRequestCompleted(reqType: Int, reqData: String?, resData: AuthResData?) {
        // Type 0 is the user's registration. Type 1 is the check of preset credentials started by
        // readBundleExtras.
        when (reqType) {
            0 -> {
                try {
                    // A missing response is handled like a failure, offering a retry.
                    if (resData == null) {
                        showRetryRegistrationDialog()
                        return
                    }

                    // A null or non-numeric code throws here and lands in the catch below, which
                    // also leads to the retry dialog.
                    val code = resData.code!!.toInt()
                    // Every code other than 1000 is reported under INSTALL before a dialog is
                    // chosen.
                    if (code != 1000) {
                        ErrorReporter.report(
                            applicationContext,
                            ReportType.INSTALL,
                            code,
                            resData.message ?: ""
                        )
                    }

                    // 2001 and 2003 share one message, and 3001 and 3101 both show reg_error_3001.
                    // 2101 offers re-registration, and any unlisted code offers a retry.
                    when (code) {
                        1000 -> onAuthSucceeded(resData)

                        1106 -> showErrorDialog(getString(StringIds.reg_error_1106))

                        2101 -> showReRegisterDialog()

                        2102 -> showErrorDialog(getString(StringIds.reg_error_2102))

                        2001, 2003 -> showErrorDialog(getString(StringIds.reg_error_2001))

                        3001 -> showErrorDialog(getString(StringIds.reg_error_3001))

                        3101 -> showErrorDialog(getString(StringIds.reg_error_3001))

                        else -> showRetryRegistrationDialog()
                    }
                } catch (e: Exception) {
                    showRetryRegistrationDialog()
                }
            }

            // A missing response or a code other than 1000 only focuses the email for manual
            // entry; a non-1000 code is also reported under AUTHENTICATION. Code 1000 offers
            // auto-fill.
            1 -> {
                if (resData == null) {
                    emailEditText!!.requestFocus()
                    return
                }

                val code = resData.code!!
                if (code.toInt() == 1000) {
                    autoAuthIfEmailPresent()
                } else {
                    ErrorReporter.report(applicationContext, ReportType.AUTHENTICATION, code.toInt(), resData.message ?: "")
                    emailEditText!!.requestFocus()
                }
            }
        }
    }

    /**
     * If the bundle had no userEmail, no dialog appears and no field receives focus.
     */
    private fun autoAuthIfEmailPresent() {
        if (autoAuthEmail.isNotEmpty()) {
            showAutoAuthDialog()
        }
    }

    /**
     * Persists the response, derives the remaining days, saves the credentials from the fields,
     * reports the device sequence, opens the progress dialog and, if enabled, registers for VoIP.
     */
    private fun onAuthSucceeded(resData: AuthResData) {
        val custSeq = resData.custSeq
        val deviceSeq = resData.deviceSeq
        val serverDate = resData.serverDate
        val startDate = resData.activateDate
        val expiredDate = resData.expireDate
        val payType = resData.paymentType
        val payEnable = resData.enablePayment

        val pref = SettingsStore(this)
        pref.putString("preference_cust_seq", custSeq.toString())
        pref.putString("preference_device_seq", deviceSeq.toString())
        pref.putLong("preference_server_date", serverDate)
        pref.putString("preference_start_date", startDate)
        pref.putString("preference_expired_date", expiredDate)
        pref.putInt("preference_payment_type", payType)
        pref.putInt("preference_enable_payment", payEnable)

        // The server time in millis is formatted to yyyyMMdd so that both values passed to
        // daysBetween use the pattern given there.
        val currentServerDate = DateUtils.formatMillis("yyyyMMdd", serverDate)
        val expiredDateLong = expiredDate
        val remainDay = DateUtils.daysBetween("yyyyMMdd", expiredDateLong, currentServerDate).toInt()
        AppLogger.debug("remainDay = $remainDay")
        // 남은 기간 저장
        AuthState.saveRemainingDays(this, remainDay)

        // In the auto-auth flow these fields hold the bundle values that the confirm step filled
        // in.
        val email = emailEditText?.text.toString()
        val key = activationCodeEditText?.text.toString()
        pref.putString("preference_install_key", key)
        pref.putString("preference_user_email", email)
        pref.putString("preference_user_device_alias", deviceAliasEditText?.text.toString())
        AuthState.saveAuthResult(this, 52)

        // 마이그레이션 등록이면 초기화 단계를 지정한다
        if (regType == MODE_MIGRATE) {
            // Only migration sets main_init_step; other modes leave it untouched.
            pref.putInt("main_init_step", 31)
        }

        // MDM 등록 여부 저장
        pref.putBoolean("preference_is_mdm", true)

        // MDM 에 디바이스 번호 상태 보고
        val map = hashSetOf(KeyedAppState.builder().setKey(DEVICE_SEQ_KEY).setSeverity(1).setData(deviceSeq.toString()).build())
        // Reports the response's device sequence under DEVICE_SEQ_KEY.
        reporter.setStates(map)
        // The dialog opens before VoIP registration starts. Its callbacks finish this activity,
        // while the registration listener keeps reporting via TwilioApiHelper.
        showRegisterProgress()

        // VoIP 수신 대기를 위해 등록
        if (OdmProvider.isVoipEnabled()) {
            // Registration uses the device's Twilio number and the FCM token stored by
            // fetchAndStoreToken.
            Voice.register(
                DeviceInfo.getTwilioNumber(this),
                Voice.RegistrationChannel.FCM,
                FcmTokenHelper.getStoredToken(this),
                object : RegistrationListener {
                    // A failure is not retried here. It is logged and sent via TwilioApiHelper
                    // with false.
                    override fun onError(exception: RegistrationException, accessToken: String, fcmToken: String) {
                        AppLogger.debug("Twilio accToken onRegistered error = $exception")
                        // 오류 메시지를 서버로 전송
                        TwilioApiHelper(this@PremiumRegActivity).simpleAsyncSend(false, exception.toString())
                    }

                    // On success, the flag and the current time are stored before sending the
                    // success result.
                    override fun onRegistered(accessToken: String, fcmToken: String) {
                        AppLogger.debug("Twilio accToken onRegistered success")
                        val s = SettingsStore(this@PremiumRegActivity)
                        s.putBoolean("AT_VOIP_REGISTED", true) // 등록 완료 여부 저장
                        s.putLong("AT_VOIP_REGISTER_TIME", System.currentTimeMillis())
                        // 성공 메시지를 서버로 전송
                        TwilioApiHelper(this@PremiumRegActivity).simpleAsyncSend(true, null)
                    }
                }
            )
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * The email and activation code fields share this watcher. The button is enabled only when
     * DeviceInfo.isValidEmail accepts the email and the code is non-empty.
     */
    override fun afterTextChanged(s: Editable) {
        val email: String = emailEditText?.text.toString()
        val key: String = activationCodeEditText?.text.toString()
        regButton?.isEnabled = DeviceInfo.isValidEmail(email) && key.isNotEmpty()
    }

    /**
     * Only the register button uses this listener, but the id check keeps other views from
     * starting a request.
     */
    override fun onClick(view: View) {
        if (view.id == ViewIds.btn_register) {
            startRegistration()
        }
    }

    /**
     * Confirm fills both fields, which triggers afterTextChanged and may enable the button, but
     * the user still has to tap register. It also locks the email field and saves the bundle
     * deviceSeq. Cancel closes the dialog and finishes the activity.
     */
    private fun showAutoAuthDialog() {
        autoAuthDialog = ConfirmDialog(this, StyleIds.dialog_theme, object : CancelCallback {
            override fun onComplete() {
                // 편집창에 자동으로 이메일과 정품인증키 추가.
                emailEditText?.setText(autoAuthEmail)
                emailEditText?.isEnabled = false
                activationCodeEditText?.setText(autoAuthActivationCode)
                activationCodeEditText?.requestFocus()
                val pref = SettingsStore(this@PremiumRegActivity)
                pref.putString("preference_device_seq", deviceSeq)
            }

            override fun onCancel() {
                autoAuthDialog?.dismiss()
                finish()
            }
        })
        autoAuthDialog!!.setMessage(autoAuthEmail)
        autoAuthDialog?.show()
    }

    /**
     * On confirm, it reports REG_STATE_KEY with DELETE_VALUE and shows an eNoButtonProgress dialog
     * that nothing in this class dismisses. Other buttons only close the confirmation.
     */
    private fun showDeleteDeviceDialog() {
        DialogHelper.showConfirmDialog(
            this@PremiumRegActivity,
            getString(StringIds.delete_device_title),
            getString(StringIds.delete_device_message)
        ) { btn: View ->
            if (btn.id == ViewIds.btn_confirm) {
                val map = hashSetOf(
                    KeyedAppState.builder()
                        .setKey(REG_STATE_KEY)
                        .setSeverity(2)
                        .setData(DELETE_VALUE)
                        .build()
                )
                reporter.setStates(map)
                CustomDialog(this, ButtonType.eNoButtonProgress, false, false)
                    .setDescription(getString(StringIds.delete_device_progress))
                    .show()
            }
        }
    }

    /**
     * Reached from response code 2101. Cancel just closes the dialog, and the positive button
     * moves on to the delete-device confirmation.
     */
    private fun showReRegisterDialog() {
        CustomDialog(this, ButtonType.eTwoButton, false, true)
            .setIcon(DrawableIds.ic_dialog_warning)
            .setTitleText(getString(StringIds.reregister_title))
            .setDescription(getString(StringIds.reregister_message))
            .setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.cancel)) {
                    dialog: DialogInterface,
                    _: Int ->
                dialog.dismiss()
            }
            .setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds.reregister)) {
                    dialog: DialogInterface,
                    _: Int ->
                dialog.dismiss()
                showDeleteDeviceDialog()
            }
            .displayDialog()
    }

    /**
     * Shown only after a successful registration. Its completion or cancellation finishes this
     * activity through onComplete or onCancel.
     */
    private fun showRegisterProgress() {
        val dialog = PaymentInfoDialog(this, StyleIds.dialog_theme, this)
        dialog.bindContent()
        dialog.show()
    }

    /**
     * Cancel leaves the entered values in place, so the user can edit them and tap register again.
     */
    private fun showRetryRegistrationDialog() {
        CustomDialog(this, ButtonType.eTwoButton, false, true)
            .setIcon(DrawableIds.ic_dialog_warning)
            .setTitleText(getString(StringIds.registration_failed))
            .setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.cancel)) {
                    dialog: DialogInterface,
                    _: Int ->
                dialog.dismiss()
            }
            .setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds.retry)) {
                    dialog: DialogInterface,
                    _: Int ->
                dialog.dismiss()
                startRegistration()
            }
            .displayDialog()
    }

    /**
     * The single OK button sits in the negative slot and only dismisses the dialog, leaving the
     * form editable.
     */
    private fun showErrorDialog(message: String) {
        CustomDialog(this, ButtonType.eOneButton, false, true)
            .setIcon(DrawableIds.ic_dialog_warning)
            .setTitleText(message)
            .setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.ok)) {
                    dialog: DialogInterface,
                    _: Int ->
                dialog.dismiss()
            }
            .displayDialog()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow exists only outside MODE_NEW, so this path is reachable only in those
        // modes.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
