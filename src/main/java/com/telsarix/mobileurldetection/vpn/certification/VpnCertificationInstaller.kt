/*
 * Manages a locally generated VPN certificate. It creates a key store and a PEM copy in the app
 * cache, and records the alias, password, serial and saved location in a VpnCertificateStore. It
 * then derives an install state from those records and the files. getOrCreateCredentials supplies
 * the alias and password that every path uses to name the cache files, regenerating them when the
 * files are gone. Export either records a Uri returned by CertificateCopyActivity as a SAF
 * location, or copies bytes into a directory as a FILE location. Installation goes through
 * CertificateInstallActivity only below Android 10, and all methods share one lazily built store.
 */
package com.telsarix.mobileurldetection.vpn.certification

import android.content.Context
import android.content.Intent
import android.net.Uri
import certutil.CertificateFiles
import certutil.PemWriter
import com.telsarix.mobileurldetection.vpn.certification.activity.CertificateCopyActivity
import com.telsarix.mobileurldetection.vpn.certification.activity.CertificateInstallActivity
import com.telsarix.mobileurldetection.vpn.data.model.CertificateInstallState
import com.telsarix.mobileurldetection.vpn.data.model.CertificateLocation
import com.telsarix.mobileurldetection.vpn.data.model.CertificateStatus
import com.telsarix.mobileurldetection.vpn.data.model.CertificationResult
import com.telsarix.mobileurldetection.vpn.data.model.StorageAccessMode
import app.common.CommonMethods
import app.common.FileFactory
import app.common.VpnSupport
import app.common.existsSafely
import files.FileExtension
import keystore.Credentials
import app.log.VpnLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object VpnCertificationInstaller
{
    // Created by obtainStore from the first Context it receives; later calls reuse it whatever
    // Context they pass.
    private lateinit var store: VpnCertificateStore

    fun exportCertificate(context: Context, result: (CertificateStatus) -> Unit)
    {
        // Throws when no certificate info has been recorded, so credentials must have been created
        // before exporting.
        val alias = obtainStore(context).getCertificate()?.alias ?: throw IllegalStateException("인증서가 저장되지 않았습니다")

        CertificateCopyActivity.start(context, alias) {
            // A null Uri saves no location, but the current state is still reported to the caller.
            if(it!= null) {
                VpnLogger.warn("saved uri : $it")
                obtainStore(context).setAccount(CertificateLocation(it.toString(), StorageAccessMode.SAF))
            }

            result(getState(context))
        }
    }

    @Suppress("deprecation")
    fun saveCertificateTo(context: Context, certSaveDirectory: File, result: (CertificateStatus) -> Unit)
    {
        val alias = obtainStore(context).getCertificate()?.alias ?: throw IllegalStateException("인증서가 저장되지 않았습니다")
        // The copy runs on the IO dispatcher; on an IOException the coroutine returns before
        // recording a location or calling result.
        CoroutineScope(Dispatchers.IO).launch {
            val target = FileFactory.resolveFile(certSaveDirectory, alias, FileExtension.PEM)
            // The source is the PEM that createCertificate wrote into the cache, and both files
            // use the alias as their base name.
            val source = FileFactory.resolveFile(context.cacheDir, alias, FileExtension.PEM)

            try {
                copyBytes(FileInputStream(source), FileOutputStream(target))
            } catch (e: IOException) {
                VpnLogger.warn("인증서 저장 실패 : " + e.message)
                return@launch
            }

            // Stored as an absolute path with FILE mode, which getState later checks for
            // existence.
            obtainStore(context).setAccount(CertificateLocation(target.absolutePath, StorageAccessMode.FILE))

            withContext(Dispatchers.Main) {
                result(getState(context))

                // Asks the media scanner to index the copied file so it shows up in storage
                // browsers.
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                scanIntent.data = Uri.fromFile(target)
                context.sendBroadcast(scanIntent)
            }
        }
    }

    private fun doNothing() {

    }
    fun createCertificate(context: Context, validity: Int, complete: (CertificationResult) -> Unit)
    {
        val credentials = getOrCreateCredentials(context)
        // Both the P12 and the PEM are named by the alias; when both already exist, creation is
        // skipped and ALREADY_CREATED is reported synchronously.
        val target = FileFactory.resolveFile(context.cacheDir, credentials.alias, FileExtension.P12)
        val pem = FileFactory.resolveFile(context.cacheDir, credentials.alias, FileExtension.PEM)
        if (target.exists() && pem.exists()) {
            complete(CertificationResult.ALREADY_CREATED)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // The serial is saved on the main dispatcher, and getState uses it to judge validity.
            val keystoreData = CertificateFiles.createKeyStoreSource(credentials, validity)
            withContext(Dispatchers.Main) {
                obtainStore(context).setSerial(keystoreData.serialNumber)
            }

            FileOutputStream(target).use { out ->
                val keyStore = keystoreData.keyStore
                // The key store is protected with the same password kept in the store, so anyone
                // reading the P12 later needs the password from getCredentials.
                keyStore.store(out, credentials.password)

                FileWriter(pem).use { writer ->
                    PemWriter.writePem(keyStore.getCertificate(credentials.alias), writer) {
                        // Completion comes from PemWriter's callback and is posted to the main
                        // dispatcher.
                        CoroutineScope(Dispatchers.Main).launch {
                            complete(CertificationResult.SUCCEED_CREATE)
                        }
                    }
                }
            }
        }

        Thread {
            doNothing()
        }.start()
    }

    // Behaves like getOrCreateCredentials: it may persist a new alias and password, or clear stale
    // records when the cache files are missing.
    fun getCredentials(context: Context) : Credentials
    {
        return getOrCreateCredentials(context)
    }


    // Checks cases in order. No serial gives EMPTY. A serial accepted by CertificateFiles gives
    // INSTALLED, with the saved location if there is one. Otherwise, a SAF location, or a FILE
    // location whose file exists, gives NEED_INSTALL, and anything else falls to resolveState.
    // Example: the serial is rejected and the FILE path was deleted, so on Android 10 or higher
    // with the cache PEM present the result is NEED_MOVE.
    fun getState(context: Context): CertificateStatus
    {
        val serial = obtainStore(context).getSerial()
            ?: return CertificateStatus(CertificateInstallState.EMPTY)

        val isValid = CertificateFiles.isValidSerial(serial)
        val location = obtainStore(context).getAccount()
        return if (isValid)
            location?.let {
                CertificateStatus(CertificateInstallState.INSTALLED, it.path, it.type)
            } ?: run {
                // Only logs; the result is INSTALLED without a path either way.
                if (VpnSupport.instance.isAndroid10OrHigher())
                {
                    VpnLogger.info("certPath 가 저장되지 않았습니다. 논리나 과정이 잘못 되었으므로 수정이 필요합니다")
                }
                CertificateStatus(CertificateInstallState.INSTALLED)
            }
        else
            location?.let {
                if (it.type == StorageAccessMode.FILE)
                {
                    val file = File(it.path)
                    if (file.existsSafely()) CertificateStatus(CertificateInstallState.NEED_INSTALL, it.path, it.type) else resolveState(context)
                }
                else
                    CertificateStatus(CertificateInstallState.NEED_INSTALL, it.path, it.type)
            } ?: resolveState(context)
    }

    // Decides from cache files alone. A missing certificate record or a missing PEM gives EMPTY.
    // With a PEM, Android 10 or higher gives NEED_MOVE. Older versions give INSTALLED if a JKS
    // with the same alias exists, else NEED_INSTALL.
    private fun resolveState(context: Context) : CertificateStatus
    {
        val certInfo = obtainStore(context).getCertificate()
            ?: return CertificateStatus(CertificateInstallState.EMPTY)

        val pemFile = CertificateFiles.getFile(context.cacheDir, certInfo.alias, FileExtension.PEM)
        return if (pemFile.existsSafely())
        {
            if (VpnSupport.instance.isAndroid10OrHigher())
                CertificateStatus(CertificateInstallState.NEED_MOVE)
            else
            {
                val jksFile = CertificateFiles.getFile(context.cacheDir, certInfo.alias, FileExtension.JKS)
                if (jksFile.existsSafely()) {
                    CertificateStatus(CertificateInstallState.INSTALLED)
                } else
                    CertificateStatus(CertificateInstallState.NEED_INSTALL)
            }
        }
        else
            CertificateStatus(CertificateInstallState.EMPTY)
    }

    private fun obtainStore(context: Context) : VpnCertificateStore
    {
        if (!VpnCertificationInstaller::store.isInitialized) {
            store = VpnCertificateStore(context)
        }

        return store
    }

    // When records exist but either cache file is missing, the certificate and account records are
    // cleared and the method calls itself to start over; the serial is left in place.
    private fun getOrCreateCredentials(context: Context): Credentials
    {
        val store = obtainStore(context)
        val certificate = store.getCertificate()
        val alias: String
        val password: String
        if (certificate == null) {
            alias = CertificateFiles.generateAlias()
            password = CertificateFiles.generatePassword()
            // Saves the new alias and password together with the creation time in milliseconds.
            store.setCertificate(VpnCertificateInfo(alias, password, System.currentTimeMillis()))
        }
        else
        {
            alias = certificate.alias
            password = certificate.password

            val p12 = CommonMethods.resolveFile(context.cacheDir, certificate.alias, FileExtension.P12)
            val pem = CommonMethods.resolveFile(context.cacheDir, certificate.alias, FileExtension.PEM)
            if (!p12.exists() || !pem.exists())
            {
                store.clearCertificate()
                store.clearAccount()

                return getOrCreateCredentials(context)
            }
        }

        // The password is handed out as a char array, the form key store APIs take.
        return Credentials(alias, password.toCharArray())
    }

    fun installCertificate(context: Context, complete: (Boolean) -> Unit)
    {
        val credentials = getOrCreateCredentials(context)
        // On Android 10 or higher, true is reported without starting the install activity.
        if (VpnSupport.instance.isAndroid10OrHigher())
        {
            VpnLogger.info("Certificates can only be installed below Android 10. Skipped the installation")
            complete(true)
        }
        else
        {
            CertificateInstallActivity.start(context, credentials.alias, credentials.alias) { result ->
                when (result)
                {
                    CertificateInstallActivity.InstallResult.SUCCEED -> complete(true)
                    CertificateInstallActivity.InstallResult.FAILED -> complete(false)
                    // ERROR clears the serial, certificate and account records, so the next
                    // getOrCreateCredentials starts from an empty store.
                    CertificateInstallActivity.InstallResult.ERROR -> {
                        obtainStore(context).clearSerial()
                        obtainStore(context).clearCertificate()
                        obtainStore(context).clearAccount()
                        complete(false)
                    }
                }
            }
        }
    }

    // Copies one byte at a time until read signals end of stream. The use blocks close both
    // streams even when read or write throws, and the IOException reaches the catch in
    // saveCertificateTo.
    @Throws(IOException::class)
    private fun copyBytes(inputStream: FileInputStream, outputStream: FileOutputStream) {
        inputStream.use { fileInputStream ->
            outputStream.use { fileOutputStream ->
                var byte: Int
                while (fileInputStream.read().also { byte = it } != -0x1) {
                    fileOutputStream.write(byte)
                }
            }
        }
    }
}
