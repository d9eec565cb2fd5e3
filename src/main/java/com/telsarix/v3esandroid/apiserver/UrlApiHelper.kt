package com.telsarix.v3esandroid.apiserver

import android.content.Context
import com.telsarix.v3esandroid.apiserver.url.UrlReqData
import com.telsarix.v3esandroid.apiserver.url.UrlResData

// URL 검사 Api 처리 객체
class UrlApiHelper(context: Context) : BaseApiHelper(context) {
    /**
     * Asks the server for verdicts on the URLs in the background. The callback gets, on the main
     * thread, SUCCESS and the response, or FAILURE and null when no answer could be read.
     */
    fun requestAsyncUrlScan(reqType: Int, reqData: UrlReqData, callback: (Int, UrlResData?) -> Unit) {
        ApiRequestTask(this, reqType, reqData, UrlResData::class.java) { resData ->
            callback(if (resData == null) FAILURE else SUCCESS, resData)
        }.start()
    }
}
