/*
 * Sends one URL to a remote scan service and reports the verdict through callbacks. Constructing a
 * UrlFilter starts the check at once. checkUrl filters out bypass hosts and quick repeats, builds
 * the request from the stored customer and device numbers, and hands the asynchronous reply to
 * handleResponse. handleResponse then calls blockCallback with the redirect URL and category, or
 * calls noneCallback.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import com.telsarix.msgclient.ClientInfoProvider
import com.telsarix.v3esandroid.apiserver.UrlApiHelper
import com.telsarix.v3esandroid.apiserver.url.UrlReqData
import com.telsarix.v3esandroid.apiserver.url.UrlResData
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.odm.OdmProvider
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import app.security.report.FailureLogReporter as ErrorReporter
import app.security.report.AhlohaErrorModule as ReportCategory

class UrlFilter(
    private val context: Context,
    private val url: String,
    private val noneCallback: () -> Unit = {},
    private val blockCallback: (String, String) -> Unit,
) {
    companion object Defaults {
        private const val DEBOUNCE_MILLIS = 1000L
        /**
         * The debounce state sits in the companion, so it is shared by every UrlFilter instance
         * rather than kept per object.
         */
        private var lastScanTime = 0L
        private var lastUrl = ""
        private val LOG_TAG = UrlFilter::class.java.simpleName
    }

    private enum class Verdict { None, Blocked }

    private val bypassHostA = OdmProvider.bypassHostA()
    private val bypassHostB = OdmProvider.bypassHostB()
    private val bypassHostC = OdmProvider.bypassHostC()
    // Kotlin runs property initializers and init blocks in declaration order, so the bypass host
    // fields must stay above this block or checkUrl would read them before they are set.
    init {
        checkUrl()
    }

    private fun handleResponse(response: UrlResData?) {
        // Handle error cases
        if(null==response) return

        if (response.code != "1000") {
            ErrorReporter.report(
                context,
                ReportCategory.WEB_FILTERING,
                response.code.toInt(),
                response.message.orEmpty()
            )
            return
        }

        val data = response.data ?: return
        val resultList = data.verify ?: return
        if (resultList.isEmpty()) {
            return
        }
        // Only the first verify entry decides the verdict: result 1 means blocked, and any other
        // value means none.
        val verify = resultList[0]
        val verdict = if (verify.result == 1) Verdict.Blocked else Verdict.None
        val category = verify.category

        if (verdict == Verdict.Blocked) {
            AppLogger.info(LOG_TAG, "Blocked URL = $url")
            // A blocked verdict with no redirectUrl returns here without calling either callback.
            blockCallback.invoke(data.redirectUrl ?: return, category)
        }
        else {
            noneCallback.invoke()
        }
    }

    private fun checkUrl() {
        // 1. skip the configured bypass hosts
        if(url.contains(bypassHostA) || url.contains(bypassHostB) || url.contains(bypassHostC))
            return

        // 2. to skip duplicates if time is less than a threshold(1 sec here)
        if (url == lastUrl && lastScanTime + DEBOUNCE_MILLIS > System.currentTimeMillis()) {
            return
        }

        lastScanTime = System.currentTimeMillis()
        lastUrl = url

        val urlApiHelper = UrlApiHelper(context = context)
        val request = UrlReqData()
        val settingsStore = SettingsStore(context)
        val cust_seq = settingsStore.getString("preference_cust_seq", null)
        val device_seq = settingsStore.getString("preference_device_seq", null)
        val requestedUrls = ArrayList<String>()
        requestedUrls.add(url)

       request.let {
           it.custSeq = cust_seq!!.toLong()
           it.deviceSeq = device_seq!!.toLong()
           it.urls = requestedUrls
       }

        if (OdmProvider.needsRequestSignature()) {
            // Attach rn and md
            val info = ClientInfoProvider().buildClientInfo(context, null)
            request.run {
                rn = info?.first
                md = info?.second
            }
        }

        // Request the URL scan
        urlApiHelper.requestAsyncUrlScan(6, request)
        { errcode, res ->
            handleResponse(res)
        }

    }

}
