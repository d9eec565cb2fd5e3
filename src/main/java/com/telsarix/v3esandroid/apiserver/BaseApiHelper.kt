/*
 * Builds and sends API server requests keyed by integer request codes. getHttpReqData picks the
 * URL and headers; EULA requests go as GET with no body, others as POST with NBABase64-encoded
 * JSON. requestSyncApiServer sends through HttpConnMgr, decodes non-EULA replies and parses them
 * into the given class.
 */
package com.telsarix.v3esandroid.apiserver

import android.content.Context
import com.telsarix.v3esandroid.apiserver.common.APIServerUrl
import com.telsarix.v3esandroid.apiserver.common.NBABase64
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData
import com.telsarix.v3esandroid.main.AppLogger
import com.google.gson.GsonBuilder

open class BaseApiHelper(private val context: Context) {
    /**
     * Any code outside the known set falls back to the REG URL.
     */
    private fun getHttpAPIServerInfo(reqType: Int): APIServerUrl {
        return when (reqType) {
            REG -> APIServerUrl.REG
            AUTH -> APIServerUrl.AUTH
            EULA_VERSION -> APIServerUrl.EULA_VERSION
            EULA_GET_DATA -> APIServerUrl.EULA_GET_DATA
            INFO -> APIServerUrl.INFO
            FEEDBACK -> APIServerUrl.FEEDBACK
            URL_SCAN -> APIServerUrl.URLSCAN
            REQUEST_TOKEN -> APIServerUrl.REQUEST_TOKEN
            SEND_REGIST_RESULT -> APIServerUrl.SEND_REGIST_RESULT
            APP_LOCK_INSERT_LIST -> APIServerUrl.APP_LOCK_INSERT_LIST
            APP_LOCK_ICON -> APIServerUrl.APP_LOCK_ICON
            APP_LOCK_INQ_LIST -> APIServerUrl.APP_LOCK_INQ_LIST
            APP_LOCK_BLOCK_LOG -> APIServerUrl.APP_LOCK_BLOCK_LOG
			VERIFY -> APIServerUrl.VERIFY
            else -> APIServerUrl.REG
        }
    }

    fun getHttpReqData(reqType: Int, reqBody: Any?): HttpReqData? {
        // A null body gives no request at all, even for the EULA types that never serialize it.
        if (reqBody == null) {
            return null
        }
        var httpReqData: HttpReqData? = null
        try {
            httpReqData = HttpReqData()
            httpReqData.reqtype = reqType
            httpReqData.apiserverurl = getHttpAPIServerInfo(reqType)
            httpReqData.useragent = "android_v3_mobile"
            httpReqData.contenttype = "text/plain; charset=UTF-8"
            httpReqData.cachecontrol = "no-cache"
            // EULA requests get no accept header and no JSON payload.
            if (reqType == EULA_VERSION || reqType == EULA_GET_DATA) {
                httpReqData.reqmethod = "GET"
            } else {
                httpReqData.accept = "text/plain"
                httpReqData.reqmethod = "POST"
                // HTML escaping is off so characters such as < and = stay literal in the JSON
                // sent.
                val jsonReq = GsonBuilder().disableHtmlEscaping().create().toJson(reqBody)
                AppLogger.log("Req json = $jsonReq")
                httpReqData.reqjsondata = NBABase64.encode(jsonReq)
                AppLogger.log("NBBase64 enc data = " + httpReqData.reqjsondata)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return httpReqData
    }

    fun requestSyncApiServer(reqType: Int, reqBody: Any?, resDataClass: Class<*>?): Any? {
        try {
            // A null response ends the call with null before any decoding.
            var jsonresult = HttpConnMgr.requestApiServer(context, getHttpReqData(reqType, reqBody)) ?: return null
            AppLogger.log("Result = $jsonresult")
            // Only non-EULA replies are decoded, matching getHttpReqData, which encodes only
            // non-EULA requests.
            if (reqType != EULA_VERSION && reqType != EULA_GET_DATA) {
                jsonresult = NBABase64.decode(jsonresult)
                AppLogger.log("jsonresult = $jsonresult")
            }
            // An empty string in "data" is turned into an empty object so it parses into the response class
            if (jsonresult.contains("\"data\":\"\"")) {
                // For example {"result":0,"data":""} becomes {"result":0,"data":{}}.
                jsonresult = jsonresult.replace("\"data\":\"\"", "\"data\":{}")
            }
            return GsonBuilder().disableHtmlEscaping().create().fromJson(jsonresult, resDataClass)
        } catch (e: Exception) {
        }
        // Reached when sending or parsing throws; the exception is discarded, so callers see only
        // null.
        return null
    }

    companion object {
        /**
         * SUCCESS and FAILURE are result values, not request codes, although SUCCESS shares 0 with
         * REG.
         */
        const val SUCCESS = 0
        const val FAILURE = -1
        /**
         * Request codes passed to getHttpReqData and requestSyncApiServer and mapped to URLs by
         * getHttpAPIServerInfo.
         */
        const val REG = 0
        const val AUTH = 1
        const val EULA_VERSION = 2
        const val EULA_GET_DATA = 3
        const val INFO = 4
        const val FEEDBACK = 5

        const val URL_SCAN = 6
        const val REQUEST_TOKEN = 7
        const val SEND_REGIST_RESULT = 8

        const val APP_LOCK_INSERT_LIST = 9
        const val APP_LOCK_ICON = 10
        const val APP_LOCK_INQ_LIST = 11
        const val APP_LOCK_BLOCK_LOG = 12

        const val VERIFY = 13
    }
}
