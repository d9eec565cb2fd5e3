/*
 * Lets the user type a report and send it, and shows the app version, device model and OS release
 * above the text box. The send button stays disabled until the text box holds text. Clicking it
 * checks the network type from NetworkUtils, then sends straight away, asks for confirmation
 * first, or shows an error dialog. Sending shows a full-screen loading dialog and hands the text,
 * device sequence, recipient address and a private folder path to AhnReportHelper, which reports
 * back through onMailSent. That callback closes the loading dialog and then either finishes the
 * activity on a zero result or shows a message.
 */
package com.telsarix.v3esandroid.report

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.telsarix.v3esandroid.R
import com.telsarix.v3esandroid.common.dialog.DialogHelper
import com.telsarix.v3esandroid.listener.ReportListener
import com.telsarix.v3esandroid.main.AppLogger
import v3m.MailRecipient
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.utils.NetworkUtils

class ReportActivity : AppCompatActivity(), View.OnClickListener, ReportListener {

    private var loadingDialog: Dialog? = null

    /**
     * Returns the app-private directory's absolute path with a trailing slash; getDir creates the
     * directory if it is absent. Any exception yields null, and that null still goes into the path
     * list.
     */
    private fun getFolderPath(folderName: String): String? {
        return try {
            "${getDir(folderName, Context.MODE_PRIVATE).absolutePath}/"
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Builds text such as "2.1.0(Build 42)" from the package info, and falls back to "N/A" if the
     * lookup throws.
     */
    private fun getAppVersion(): String {
        return try {
            val info = packageManager.getPackageInfo(packageName, 0)
            "${info.versionName}(Build ${info.versionCode})"
        } catch (e: Exception) {
            e.printStackTrace()
            "N/A"
        }
    }

    /**
     * The loading dialog is shown first and is dismissed only in onMailSent, so it stays up until
     * the helper calls back.
     */
    private fun sendReport(netType: Int) {
        showLoadingDialog()

        val settingsStore = SettingsStore(this)

        val extraPathList = arrayOf(
            getFolderPath("applock"),
        )

        // The activity itself is passed as the ReportListener, so results arrive in onMailSent.
        val reportHelper = AhnReportHelper(this, netType, this)
        reportHelper.paths = ArrayList(extraPathList.asList())

        // The device sequence and recipient come from SettingsStore with null defaults, so either
        // may be null if it was never stored. The content is whatever the text box holds at that
        // moment.
        val recipient = MailRecipient().apply {
            setDeviceSeq(settingsStore.getString("preference_device_seq", null))
            setContent(findViewById<EditText>(R.id.t1)!!.text.toString())
            setEmail(SettingsStore(this@ReportActivity).getString("preference_report_recipient", null))
        }

        reportHelper.recipient = recipient
        reportHelper.report()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.I5) as Toolbar
        this.setSupportActionBar(toolbar)
        this.supportActionBar?.apply {
            setTitle(R.string.wd)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * The negative button finishes the activity, while the positive button and a cancel do nothing
     * and leave the user on the screen. Touching outside does not cancel the dialog, but the back
     * key does because it is cancelable.
     */
    private fun showExitDialog() {
        val builder = AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle(R.string.t1)
            .setMessage(R.string.o9)
            .setNegativeButton(R.string.J1) { dialog, which ->
                onExitConfirmed(dialog, which)
            }
            .setPositiveButton(R.string.m9) { dialog, which ->
                onPositiveClicked(dialog, which)
            }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener { dialog ->
            onExitDialogDismissed(dialog)
        }
        dialog.show()
    }

    private fun onExitConfirmed(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun onPositiveClicked(dialog: DialogInterface, which: Int) {

    }

    private fun onExitDialogDismissed(dialog: DialogInterface) {
    }

    /**
     * Fills the info label with three lines (version, model, OS release), each prefixed by a
     * string resource and " : ".
     */
    private fun initView() {
        val versionName = getString(R.string.q9) + " : " + getAppVersion() + "\n"

        val modelName = getString(R.string.r9) + " : " + Build.MODEL + "\n"
        val osVersion = getString(R.string.s9) + " : " + Build.VERSION.RELEASE

        findViewById<TextView>(R.id.U0)!!.text = versionName + modelName + osVersion


        findViewById<EditText>(R.id.t1)!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 텍스트가 변경될 때 호출되는 메서드
                findViewById<Button>(R.id.h0)!!.isEnabled = s != null && s.isNotEmpty() // 텍스트가 변경될 때 버튼을 활성화/비활성화
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 텍스트가 변경되기 전에 호출되는 메서드
            }

            override fun afterTextChanged(s: Editable?) {
                // 텍스트가 변경된 후 호출되는 메서드
            }
        })
    }


    /**
     * Reuses a single Dialog instance across calls and sets its content again each time it is
     * shown.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        }
        loadingDialog?.setContentView(R.layout.report_loading)
        loadingDialog?.show()
    }

    /**
     * Every finish plays the exit transition, including after the exit dialog and after a
     * successful send.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.e, R.anim.h)
    }

    /**
     * With text present, back asks for confirmation before leaving; with empty text it leaves
     * directly.
     */
    override fun onBackPressed() {
        if (findViewById<EditText>(R.id.t1)!!.text.length > 0) showExitDialog()
        else super.onBackPressed()
    }

    /**
     * A network type of 0 prompts through DialogHelper before sending, 1 sends immediately, and
     * any other value shows an error dialog with code -999.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.h0 -> {
                val netType = NetworkUtils.getNetworkType(this)
                if (netType == 0) {
                    val promptDialog = DialogHelper().apply {
                        message = getString(R.string.t9)
                        positiveText = getString(R.string.A1)
                        negativeText = getString(R.string.i2)
                    }
                    promptDialog.showPromptDialog(this, this)
                } else if (netType == 1) {
                    sendReport(netType)
                } else {
                    DialogHelper.showErrorDialog(this, -999)
                }
            }
            // Confirming the prompt sends with network type 0.
            R.id.prompt_positive_button -> {
                sendReport(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The entry transition is set before the layout is built.
        overridePendingTransition(R.anim.f, R.anim.g)

        setContentView(R.layout.x)

        setupToolbar()
        initView()

        findViewById<Button>(R.id.h0)!!.setOnClickListener(this)
    }

    /**
     * The Up arrow goes through onBackPressed, so the same confirmation applies; the method still
     * returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * A result of 0 shows a toast and closes the screen, -3 shows a fixed message, and any other
     * code is inserted into a formatted message.
     */
    override fun onMailSent(result: Int) {
        loadingDialog?.dismiss()

        AppLogger.log("RESULT : $result")

        when(result) {
            -3 -> DialogHelper.showMessage(this, getString(R.string.T2))
            0 -> {
                Toast.makeText(this, R.string.p9, Toast.LENGTH_SHORT).show()
                finish()
            }
            else -> DialogHelper.showMessage(this, getString(R.string.R2, result.toString()))
        }
    }
}
