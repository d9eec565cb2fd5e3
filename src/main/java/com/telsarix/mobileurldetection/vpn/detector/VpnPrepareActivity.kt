/*
 * Obtains VPN consent through an activity that exists only for that step. requestPrepare stores
 * one listener in the companion and launches the activity. The activity calls VpnService.prepare
 * and either reports true at once or shows the system consent screen and reports its result. The
 * listener is cleared after each report, so a second requestPrepare made before the first finishes
 * replaces the earlier callback.
 */
package com.telsarix.mobileurldetection.vpn.detector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.widget.Toast
import detection.LogCategory
import app.log.NoOpLogWriter
import app.log.VpnLogger

internal class VpnPrepareActivity : Activity() {
    companion object {
        private const val EXTRA_SECRET_KEY = "EXTRA_SECRET"
        private const val REQUEST_PREPARE = 1
        private var prepareListener: ((Boolean) -> Unit)? = null

        fun requestPrepare(context: Context, prepareSucceedListener: (Boolean) -> Unit) {
            prepareListener = prepareSucceedListener
            val intent = Intent(context, VpnPrepareActivity::class.java)
            // The extra's value is never read; onCreate only checks that the key is present.
            intent.putExtra(EXTRA_SECRET_KEY, EXTRA_SECRET_KEY)
            intent.setPackage(context.packageName)
            try {
                context.startActivity(intent)
            } catch (ex: Exception) {
                // Retry as a new task when started from a non-activity context
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.startActivity(intent)
                } catch (ex2: Exception) {
                    // If both launches fail, the stored listener is never invoked.
                    NoOpLogWriter.error(
                        LogCategory.VPN_HTTP,
                        ex2.message ?: "something error",
                        ex2
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only launches made through requestPrepare carry this extra
        if (intent.hasExtra(EXTRA_SECRET_KEY)) {
            val vpnIntent = VpnService.prepare(this)
            if (vpnIntent != null) {
                // Returns without finishing, so the activity stays to receive the consent result;
                // request code 1 is the one onActivityResult checks.
                startActivityForResult(vpnIntent, 1)
                return
            }
            prepareListener?.invoke(true)
            prepareListener = null
        } else {
            // A launch without the extra only shows a toast and logs, leaving the listener
            // untouched.
            Toast.makeText(this, "잘못된 접근 방법입니다", Toast.LENGTH_SHORT).show()
            VpnLogger.info("잘못된 접근 방법입니다")
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            // Any other code than RESULT_OK, including a dismissed consent screen, reports false.
            prepareListener?.invoke(resultCode == RESULT_OK)
            prepareListener = null
            finish()
        }
    }
}
