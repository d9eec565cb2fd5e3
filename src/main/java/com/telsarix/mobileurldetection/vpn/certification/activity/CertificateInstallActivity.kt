package com.telsarix.mobileurldetection.vpn.certification.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.security.KeyChain
import app.common.FileFactory
import files.FileExtension

/**
 * Below Android 10: asks the system to install the VPN CA (the PEM in the cache dir) as a trusted
 * credential, and reports the outcome to the listener given to start.
 */
internal class CertificateInstallActivity : Activity() {

    enum class InstallResult { SUCCEED, FAILED, ERROR }

    companion object {
        private const val EXTRA_ALIAS_KEY = "EXTRA_ALIAS"
        private const val EXTRA_NAME_KEY = "EXTRA_NAME"
        private const val REQUEST_INSTALL = 1

        private var resultListener: ((InstallResult) -> Unit)? = null

        fun start(context: Context, alias: String, name: String, listener: (InstallResult) -> Unit) {
            resultListener = listener
            val intent = Intent(context, CertificateInstallActivity::class.java).apply {
                putExtra(EXTRA_ALIAS_KEY, alias)
                putExtra(EXTRA_NAME_KEY, name)
                `package` = context.packageName
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val alias = intent.getStringExtra(EXTRA_ALIAS_KEY)
        val pem = alias?.let { FileFactory.resolveFile(cacheDir, it, FileExtension.PEM) }
        if (pem == null || !pem.exists()) {
            finishWith(InstallResult.ERROR)
            return
        }
        val install = KeyChain.createInstallIntent().apply {
            putExtra(KeyChain.EXTRA_CERTIFICATE, pem.readBytes())
            putExtra(KeyChain.EXTRA_NAME, intent.getStringExtra(EXTRA_NAME_KEY) ?: alias)
        }
        try {
            startActivityForResult(install, REQUEST_INSTALL)
        } catch (e: Exception) {
            finishWith(InstallResult.ERROR)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_INSTALL) {
            finishWith(if (resultCode == RESULT_OK) InstallResult.SUCCEED else InstallResult.FAILED)
        }
    }

    private fun finishWith(result: InstallResult) {
        finish()
        resultListener?.invoke(result)
        resultListener = null
    }
}
