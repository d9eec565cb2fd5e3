/*
 * report reads four version numbers, returns early when OdmProvider.isOfficeSecurity() is true,
 * and builds an ErrorReport. The report carries the module id, a package;model;detail message, the
 * product code, the version numbers and the scanner title, and is passed to
 * AHLOHAClient.sendStatistics.
 */
package app.security.report

import android.content.Context
import android.os.Build
import com.telsarix.enginesdk.AHLOHAClient
import com.telsarix.enginesdk.ErrorReport
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.antivirus.AntiVirusScanner
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.odm.OdmProvider

/**
 * Sends failure logs to AHLOHA with the package name, device model, app version and error detail;
 * the send result is logged via AppLogger.
 */
object FailureLogReporter {
    private const val PRODUCT_ID: Int = 0x0300003B

    private fun buildDeviceTag(context: Context, detail: String): String {
        val sb = StringBuilder().append(context.packageName).append(';').append(Build.MODEL)
        // The check runs before the detail is added, so only package;model is capped: 70
        // characters become 63 and then ";" and the detail follow, while exactly 64 stays.
        if (sb.length > 64) sb.setLength(63)  // the tag is truncated to 63 characters
        return sb.append(';').append(detail).toString()
    }

    private fun readVersionParts(context: Context): ArrayList<String> {
        val parts = ArrayList<String>()
        try {
            val v = context.packageManager.getPackageInfo(context.packageName, 0).versionName.toString()
            if (v.length > 6) {
                parts.add(v[0].toString().toInt().toString())
                parts.add(v[2].toString().toInt().toString())
                parts.add(v[4].toString().toInt().toString())
                parts.add(v[6].toString().toInt().toString())
            }
            // fewer than four parts: pad with "0"
            while (parts.size < 4) parts.add("0")
            return parts
        } catch (ignored: Exception) {
            // pad to 4 zeros
            parts.add("0"); parts.add("0"); parts.add("0"); parts.add("0")
            // A parse failure partway through keeps the earlier digits in front, so "1.2.x.4"
            // returns 1, 2, 0, 0, 0, 0, and report reads only the first four.
            return parts
        }
    }

    private fun logSendResult(resultCode: Int) {
        AppLogger.log("Failed-Log send to AHLOHA result: $resultCode")
    }

    fun report(
        ctx: Context,
        ahlohaErrorModule: AhlohaErrorModule,
        errorCodeExtension: Int = 0,
        errorMsgDetail: String = ""
    ) {
        val versionParts = readVersionParts(ctx)
        if (OdmProvider.isOfficeSecurity()) return

        var av = AntiVirusScanner.getInstance(ctx).primaryTitle
        // Hyphens are stripped only when the title equals the hyphenatedTitle resource.
        if (av.equals(ctx.resources.getString(AppResources.StringIds.hyphenatedTitle))) {
            av = av.replace("-", "")
        }

        val report = ErrorReport.ProductReportBuilder()
            .setErrorCode(ahlohaErrorModule.moduleId)
            .setErrorCodeExtension(errorCodeExtension)
            .setMessage(buildDeviceTag(ctx, errorMsgDetail))
            .setProductCode(PRODUCT_ID)
            .setExtraParams(
                versionParts[0].toInt(), versionParts[1].toInt(),
                versionParts[2].toInt(), versionParts[3].toInt()
            )
            .setExtraInfo(av)
            .build()

        // The result code reaches logSendResult through the callback.
        try {
            AHLOHAClient.sendStatistics(report) { code -> logSendResult(code) }
        } catch (ignored: Exception) {
            // send failures are ignored
        }
    }
}
