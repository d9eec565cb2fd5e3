/*
 * Collects diagnostic data from the app's private storage into a staging folder, builds a report
 * file through SDKManager and hands it, with a recipient, to EngineSdk, telling a ReportListener
 * the result code. report() is the entry point: generateReportData() runs on the IO dispatcher and
 * clears the staging folder, copies each requested folder and the shared-preferences folder in
 * parallel, then writes permission and MDM text files. Only a result of 1 leads on to
 * createReportFile(), whose callback calls sendMail(). recipient and paths must be set before
 * report() is called.
 */
package com.telsarix.v3esandroid.report

import com.telsarix.v3esandroid.listener.ReportListener
import app.util.PathUtils
import android.content.Context
import v3m.MailRecipient
import app.session2.MdmConfigReport
import app.session2.PermissionInfoReport
import streamutil.StreamUtils
import com.telsarix.enginesdk.EngineSdk
import com.telsarix.enginesdk.SDKManager
import com.telsarix.v3esandroid.main.AppLogger
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AhnReportHelper(val context: Context, val reportType: Int, val listener: ReportListener) {
    var recipient: MailRecipient? = null
    /**
     * Extra source folders to copy. When non-null, this same list gains the shared-preferences
     * folder during generateReportData().
     */
    var paths:ArrayList<String?>? = null
    /**
     * Staging root that every copied file and generated text file lands under; it is wiped at the
     * start of each generateReportData() call.
     */
    private val baseDir = PathUtils.dataDir(context) + "/files/ahnlab/engine/V3EndpointSecurity/"

    private fun deleteRecursively(path:String) {
        val fileOrDirectory = File(path)
        if(fileOrDirectory.exists()) {
            fileOrDirectory.listFiles()?.forEach { child ->
                if(fileOrDirectory.isDirectory) {
                    deleteRecursively(child.absolutePath)
                }
                else {
                    child.delete()
                }
            }
            fileOrDirectory.delete()
        }
    }

    /**
     * Copies the direct children of one folder into the same relative location under baseDir and
     * returns 1 if the last file copied, -1 on failure or an empty folder, or -995 if the path
     * cannot be listed.
     */
    private fun copyFiles(path:String?):Int {
        var code = -1
        var fis: InputStream? = null
        var fos: OutputStream? = null

        if(context == null || path == null) {
            return -1
        }
        val dataDir = PathUtils.dataDir(context)
        // The path is expected to start with the data directory, so for dataDir + "/shared_prefs/"
        // the remainder "/shared_prefs/" is reused under baseDir.
        val subPath = path.substring(dataDir.length)

        File(path).listFiles()?.let {
            it.forEach { file ->
                try {
                    fis = file.inputStream()
                    val fileName = file.name
                    val saveDir = File(baseDir + subPath)
                    if(!saveDir.exists()) {
                        saveDir.mkdirs()
                    }
                    else {
                        saveDir.delete()
                    }
                    fos = FileOutputStream(baseDir + subPath + fileName)
                    StreamUtils.copy(fis, fos)
                    fis?.close()
                    fos?.close()
                    code = 1
                } catch (e: Exception) {
                    code = -1
                } finally {
                    // Each stream is closed in its own try so that a failing close on one cannot
                    // skip the other.
                    try {
                        fis?.close()
                    } catch (e: Exception) {
                    }
                    try {
                        fos?.close()
                    } catch (e: Exception) {
                    }
                }
            }
        } ?: run {
            return -995
        }

        return code
    }

    /**
     * The callback only runs sendMail(); this method's own return value is checked by report().
     */
    private fun createReportFile(): Int {
        return SDKManager.makeReportFile(context) { code ->
            AppLogger.log(REPORT_LOG, "Report File Created : $code")
            sendMail()
        }
    }

    /**
     * Always ends by passing a code to the listener: -998 when there is no recipient, -999 on
     * IllegalStateException, otherwise the value from EngineSdk.scan.
     */
    private fun sendMail() {
        var code = -999

        if(recipient == null) {
            code = -998
        }
        else {
            try {
                if(recipient?.email?.isEmpty() == true) {
                    recipient!!.email = DEFAULT_EMAIL
                }
                AppLogger.log(REPORT_LOG, "RECIPIENT EMAIL : ${recipient?.email}")
                code = EngineSdk.scan(context, recipient!!, reportType)
            } catch (e: IllegalStateException) {
                code = -999
            }
        }
        AppLogger.log(REPORT_LOG, "Mail Sent : $code")
        listener.onMailSent(code)
    }

    fun generateReportData(): Int {
        val sharedPrefPath = PathUtils.dataDir(context) + "/shared_prefs/"

        deleteRecursively(baseDir)
        var totalCount = 0
        var totalSize = 0

        val pathArr: ArrayList<String?>
        if (paths == null) {
            pathArr = arrayListOf(sharedPrefPath)
        }
        else {
            pathArr = paths ?: return -997
        }

        // Shared preferences are always copied, whether or not the caller listed them.
        if(!pathArr.contains(sharedPrefPath)) {
            pathArr.add(sharedPrefPath)
        }

        // Every copy result is 1 or below, so the threshold is minus the folder count. With two
        // folders, 1 + 1 = 2 passes; 1 + -1 = 0 passes; -1 + -1 = -2 fails; 1 + -995 fails.
        totalSize = (pathArr.size * -1)

        runBlocking(Dispatchers.IO) {
            val jobs = Array<Deferred<Int>?>(pathArr.size) { i ->
                async(Dispatchers.IO) {
                    copyFiles(pathArr[i])
                }
            }
            // The results are awaited one after another inside this coroutine, so totalCount is
            // only ever updated by one coroutine.
            jobs.forEach {
                totalCount += it?.await() ?: -1
            }
        }

        if(totalCount > totalSize) {
            val permInfo = PermissionInfoReport()
            // Errors in these writes are only logged by writeTextFile, so a result of 1 does not
            // guarantee that both text files exist.
            writeTextFile(baseDir + "perm/", "cur_permission_info.txt", permInfo.build(context))

            val mdmConfig = MdmConfigReport()
            writeTextFile(baseDir + "mdm/", "mdm_configuration.txt", mdmConfig.build(context))
            AppLogger.log(REPORT_LOG, "Local File Success")
        }
        else {
            return -996
        }
        return 1
    }

    fun report() {
        // Failures before mail sending are reported through onMailSent using the step's own
        // negative code.
        CoroutineScope(Dispatchers.Main).launch {
            val dumpCode = withContext(Dispatchers.IO) { generateReportData() }
            if(dumpCode != 1) {
                listener.onMailSent(dumpCode)
                return@launch
            }
            val fileCode = createReportFile()
            if(fileCode != 1) {
                listener.onMailSent(fileCode)
            }
        }
    }

    private fun writeTextFile(folderPath: String, filename: String, text: String) {
        val file: File?
        var oos: FileOutputStream? = null

        val path = folderPath + filename
        file = File(path)

        // 상위 폴더가 존재하지 않으면 생성
        val fileDir = File(folderPath)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }

        try {

            // append is false, so each call replaces any earlier content of the file.
            oos = FileOutputStream(file, false)
            oos.write(text.toByteArray(Charset.defaultCharset()))

            oos.close()
            AppLogger.log(REPORT_LOG, "SUCCESS WRITE PERM")

        } catch (e: Exception) {
            e.printStackTrace()
            try {
                oos?.close()
            } catch (e: Exception) {
            }
        }
    }
    /**
     * A separate flow that sends the report mail to DEFAULT_EMAIL with 0 and only logs the code;
     * the listener is never called.
     */
    fun sendReport() {
        SDKManager.sendReportMail(context, DEFAULT_EMAIL, 0) { code ->
            AppLogger.log(REPORT_LOG, "Mail Sent : $code")
        }
    }
    companion object {
        private const val DEFAULT_EMAIL = "mobile@vendor.example"
        const val REPORT_LOG = "REPORT_LOG"
    }
}
