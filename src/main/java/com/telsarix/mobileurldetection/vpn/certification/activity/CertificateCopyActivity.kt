/*
 * Lets the user save a PEM file from the app's cache directory to a location they choose in the
 * system create-document screen. It then hands the chosen Uri, or null on cancel or failure, to a
 * listener. start saves the listener and launches the activity, and onCreate checks the extras and
 * opens the picker. The file is copied on a background thread, and on the UI thread the activity
 * finishes before the listener is called.
 */
package com.telsarix.mobileurldetection.vpn.certification.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import files.FileExtension
import app.common.FileFactory
import app.log.VpnLogger
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

internal class CertificateCopyActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_SECRET_KEY = "EXTRA_SECRET"
        private const val EXTRA_ALIAS_KEY = "EXTRA_ALIAS"

        /**
         * The listener lives in the companion, so it survives recreation of the activity and is
         * shared by every instance. A second call to start replaces it, and it is not cleared
         * after use.
         */
        private var savedUriListener: ((Uri?) -> Unit)? = null

        fun start(context: Context, alias: String, savedUriListener: (Uri?) -> Unit) {
            this.savedUriListener = savedUriListener

            val intent = Intent(context, CertificateCopyActivity::class.java).apply {
                // onCreate checks only that this extra is present, so its value does not matter.
                putExtra(EXTRA_SECRET_KEY, EXTRA_SECRET_KEY)
                putExtra(EXTRA_ALIAS_KEY, alias)
                `package` = context.packageName
                // the installer calls this with the application context
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }
    }

    private lateinit var alias: String

    private lateinit var registerLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        registerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleActivityResult(it)
        }

        if (intent.hasExtra(EXTRA_SECRET_KEY) && intent.hasExtra(EXTRA_ALIAS_KEY)) {
            // A null alias extra becomes an empty string.
            alias = intent.getStringExtra(EXTRA_ALIAS_KEY) ?: ""

            // The picker opens only on first creation, so a recreated activity waits for the
            // pending result instead of opening a second picker.
            if (savedInstanceState == null) {
                launchCreateDocument()
            }
        } else {
            Toast.makeText(this, "잘못된 접근 방법입니다", Toast.LENGTH_SHORT).show()
            VpnLogger.info("잘못된 접근 방법입니다. VpnPrepareActivity.startActivity() 함수를 통해 접근해주세요")
            finish()
        }
    }

    private fun handleActivityResult(result: ActivityResult?) {
        val uri = result?.data?.data
        // When the picker is cancelled, no data comes back, so the listener receives null.
        if (uri == null) {
            finish()
            savedUriListener?.invoke(uri)
        } else {
            VpnLogger.debug("selected uri: $uri")
            // The copy does file I/O and runs off the main thread. An IOException ends the
            // activity on the UI thread with a null result.
            Thread {
                try {
                    startCopy(uri)
                } catch (e: IOException) {
                    runOnUiThread {
                        finishWithUri(null)
                    }
                }
            }.start()
        }
    }

    private fun startCopy(uri: Uri) {
        writeToUri(uri) {
            runOnUiThread {
                finishWithUri(it)
            }
        }
    }

    private fun finishWithUri(uri: Uri?) {
        finish()

        savedUriListener?.invoke(uri)
    }

    private fun launchCreateDocument() {
        val pemFile =
            FileFactory.resolveFile(cacheDir, alias, FileExtension.PEM)

        // If the PEM file is not in the cache, no picker opens and the listener gets null.
        if (pemFile.exists()) {
            Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/x-pem-file"
                putExtra(Intent.EXTRA_TITLE, "${alias}${FileExtension.PEM.suffix}")
                registerLauncher.launch(this)
            }
        } else {
            VpnLogger.info("PEM 파일을 찾을 수 없습니다")
            finishWithUri(null)
        }
    }

    private fun copyPemTo(fout: FileOutputStream) {
        val pemFile = FileFactory.resolveFile(cacheDir, alias, FileExtension.PEM)
        FileInputStream(pemFile).use { fis ->
            var data: Int
            // Copies one byte per read call until read returns -1 at the end of the file.
            while (fis.read().also { data = it } != -1) {
                fout.write(data)
            }
        }
    }

    private fun writeToUri(uri: Uri, completion: (Uri?) -> Unit) {
        // Mode w opens the chosen document for writing, and use closes the descriptor once the
        // block ends.
        contentResolver.openFileDescriptor(uri, "w").use {
            val fileDescriptor = it?.fileDescriptor
            if (fileDescriptor == null) {
                VpnLogger.info("파일을 복사 했지만 fileDescriptor 를 열 수 없습니다")
                completion(null)
                return
            }

            FileOutputStream(fileDescriptor).use { fout ->
                copyPemTo(fout)
                // completion runs only after the output stream is closed, so the listener sees a
                // finished file.
                fout.close()
                completion(uri)
            }
        }
    }
}
