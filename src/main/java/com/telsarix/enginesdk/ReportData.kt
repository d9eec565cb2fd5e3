package com.telsarix.enginesdk

/**
 * The title, detection text and report name of a diagnostic report (EngineSdk.scan).
 */
class ReportData private constructor(val title: String?, val detectInfo: String?, val reportName: String?) {
    class Builder {
        var title: String? = null
        var detectInfo: String? = null
        var reportName: String? = null

        fun build(): ReportData = ReportData(title, detectInfo, reportName)
    }
}
