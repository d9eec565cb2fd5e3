/*
 * Sends a POST through Volley with extra headers and returns the response without parsing it as
 * JSON: the body, as trimmed UTF-8 text, and the HTTP status code are put into a new JSONObject
 * under DATA_KEY and STATUS_CODE_KEY. The constructor stores the header values and sets caching
 * and retries. Volley then calls getHeaders when it builds the request and parseNetworkResponse
 * with the raw response, so a body that is not JSON still succeeds.
 */
package com.telsarix.msgclient.http

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonRequest
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import org.json.JSONException
import org.json.JSONObject

/**
 * JSON 응답을 위한 HTTP 요청.
 * 응답 본문과 상태 코드를 JSON 형태로 담아 반환한다.
 */
@Deprecated(
    message = "MSGClient2 의 사용 중단으로 Deprecated."
)
class HttpJsonRequest: JsonRequest<JSONObject> {

    private val appInfo: String
    private val client: String?
    private val adAgree: String?

    constructor(
        url: String,
        requestBody: String?,
        appInfo: String,
        client: String?,
        adAgree: String?,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) : super(1 /* POST */, url, requestBody, listener, errorListener) {
        this.appInfo = appInfo
        this.client = client
        this.adAgree = adAgree
        setShouldCache(false)
        // Arguments are a 5000 ms timeout, one retry and a backoff multiplier of 1.0, so at most
        // two attempts are made and the retry keeps the 5000 ms timeout.
        setRetryPolicy(DefaultRetryPolicy(
            5000,
            1,
            1.0f
        ))
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // Decoding with a Charset object replaces malformed bytes instead of throwing, and the
            // text is stored as one string value.
            val requestData = String(response.data, StandardCharsets.UTF_8).trim()
            val result = JSONObject()
            result.put(DATA_KEY, requestData)
            result.put(STATUS_CODE_KEY, response.statusCode)
            Response.success(result,
                HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (je: JSONException) {
            Response.error(ParseError(je))
        }
    }

    override fun getHeaders(): Map<String, String> {
        val params = mutableMapOf<String, String>()
        params["ACCEPT_CHARSET"] = "UTF-8"
        params["Content-Type"] = "application/x-www-form-urlencoded"
        params["appinfo"] = appInfo
        // A null client or adAgree leaves that header out entirely instead of sending an empty
        // value.
        client?.let { params["client"] = it }
        adAgree?.let { params["adagree"] = it }
        return params
    }

    companion object {
        const val DATA_KEY = "data"
        const val STATUS_CODE_KEY = "statusCode"
    }
}
