/*
 * Copies the title, detect info and report name of a MailRecipient into a ReportData and returns
 * whatever SDKManager.sendReport gives back for the scan mode.
 */
package com.telsarix.enginesdk

import android.content.Context
import v3m.MailRecipient

class EngineSdk {
    companion object ReportScanner {
        fun scan(context: Context, v3mData: MailRecipient, scanMode: Int): Int {
            val builder = ReportData.Builder()
            builder.title = v3mData.title
            builder.detectInfo = v3mData.detectInfo
            builder.reportName = v3mData.reportName
            return SDKManager.sendReport(context, builder.build(), scanMode)
        }
    }
}
