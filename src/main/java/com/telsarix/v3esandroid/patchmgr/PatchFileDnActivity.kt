/*
 * Downloads a patch APK in a background task, shows its progress in an arc view, and then hands
 * the file to the system installer. onCreate starts the download together with a repeating
 * 5-second watchdog. The task reports back through the listener methods, and each progress call
 * stamps the time that the watchdog compares with the value it last saw. Back or up asks for
 * confirmation, then stops the task and finishes with RESULT_CANCELED. A completion with type 0
 * launches the installer and finishes with RESULT_OK.
 */
package com.telsarix.v3esandroid.patchmgr

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.telsarix.v3esandroid.R
import com.telsarix.v3esandroid.patchmgr.asynctask.PatchFileDnAsynctask
import com.telsarix.v3esandroid.patchmgr.listener.PatchFileDnListener
import com.telsarix.v3esandroid.patchmgr.view.ArcProgressView
import com.telsarix.v3esandroid.common.dialog.DialogHelper

import java.io.File

class PatchFileDnActivity : AppCompatActivity(), PatchFileDnListener {
    private var handler: Handler? = null
    private var fileDnProgressView: ArcProgressView? = null
    private var patchFileDnAsynctask: PatchFileDnAsynctask? = null

    private val TYPE_APK: String = "application/vnd.android.package-archive"

    /**
     * Watchdog interval in milliseconds, used for the first check and for every repeat.
     */
    private val NETWORK_TIME_OUT = 5000
    /**
     * Code passed to the error dialog when the watchdog finds no new progress.
     */
    private val ERROR_NETWORK_TIME_OUT = -2
    /**
     * Both timestamps start at 0, so if no progress arrives before the first check they are equal
     * and the timeout error shows.
     */
    private var fileDnOldTime: Long = 0
    private var fileDnCurTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_patch_fdn)
        startDownload()
        initView()
    }

    private fun initView() {
        setupToolbar()
        fileDnProgressView = ArcProgressView(this)
        val layFileDnProgress: LinearLayout = findViewById<View>(R.id.filednprogress) as LinearLayout
        layFileDnProgress.addView(fileDnProgressView)
    }

    private fun startDownload() {
        handler = Handler()
        // The first watchdog check runs 5000 ms after the download starts.
        handler!!.postDelayed(networkcheck, NETWORK_TIME_OUT.toLong())
        patchFileDnAsynctask = PatchFileDnAsynctask(this, this)
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        patchFileDnAsynctask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(R.string.UPDA_PATC_TTL01)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up leads to the same confirmation as back, and the activity closes only if the user
        // confirms.
        if (item.itemId == android.R.id.home) {
            showPatchCancelDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so back never closes the screen directly; only the confirm dialog can.
     */
    override fun onBackPressed() {
        showPatchCancelDialog()
    }

    private fun showPatchCancelDialog() {
        DialogHelper.showConfirmDialog(this, this.getString(R.string.COM_AMS_TTL_WARNING), this.getString(R.string.PATCH_STOP_DES01), object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only the right confirm button cancels the download, and any other button id is
                // ignored here.
                when (v.id) {
                    R.id.confirm_right_button -> {
                        if (patchFileDnAsynctask != null) {
                            patchFileDnAsynctask!!.stopDownload()
                        }
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the task and removing the pending watchdog keeps neither of them running
        // against a destroyed activity.
        if (patchFileDnAsynctask != null) {
            patchFileDnAsynctask!!.stopDownload()
        }
        if (handler != null) {
            handler!!.removeCallbacks(networkcheck)
        }
    }

    override fun onPatchFileDnProgress(progress: Int) {
        fileDnProgressView!!.setCurValue(progress)
        // Any change of this stamp between two watchdog runs counts as progress.
        fileDnCurTime = System.currentTimeMillis()
    }

    override fun onPatchFileDnCompleted(resultType: Int, patchVersion: String) {
        // Only resultType 0 launches the installer; any other value returns without setting a
        // result or finishing, so the screen stays open.
        when (resultType) {
            // From API 24, file URIs cannot be passed to other apps, so a FileProvider content URI
            // under the packageName.provider authority is sent with a read grant.
            0 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val filePath: String = PatchFileUtils.getFilePath(this.applicationContext, patchVersion)
                val file = File(filePath)
                val apkUri: Uri = FileProvider.getUriForFile(
                    this@PatchFileDnActivity,
                    packageName + ".provider",
                    file
                )
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(apkUri, TYPE_APK)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                this.startActivity(intent)
            } else {
                // Older versions accept a plain file URI with ACTION_INSTALL_PACKAGE.
                val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                val filePath: String = PatchFileUtils.getFilePath(this.applicationContext, patchVersion)
                intent.setDataAndType(Uri.fromFile(File(filePath)), TYPE_APK)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this.startActivity(intent)
            }
            else -> return
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    // Shows a timeout error when no download progress arrived since the last check
    private val networkcheck: Runnable = object : Runnable {
        override fun run() {
            // Example: progress at 1.2 s sets the current stamp to t. At 5 s the old stamp 0
            // differs from t, so old becomes t and the check is rescheduled. At 10 s with no new
            // progress both stamps equal t, so the error shows and the check stops repeating.
            if (fileDnOldTime == fileDnCurTime) {
                DialogHelper.showErrorDialog(this@PatchFileDnActivity, ERROR_NETWORK_TIME_OUT)
            } else {
                fileDnOldTime = fileDnCurTime
                handler?.postDelayed(this, NETWORK_TIME_OUT.toLong())
            }
        }
    }
}
