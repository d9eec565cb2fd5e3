/*
 * Sends the client's analysis requests to one server endpoint and turns the replies into
 * MSGResult3 values. Six request methods each build a query string from buildRequestQuery and add
 * an MD payload. The payload is either URL-encoded JSON or JSON encrypted with a key from
 * buildSessionKey and then Base64-encoded. Each method sends it through request on a fresh Ktor
 * client and passes the response to parsingResult or parsingJsonResult. The session key uses
 * cachedKey, which is filled once per instance, and a time string that is recomputed on every
 * call. Failures inside each try block become fixed error codes, while requestNoticeRevision
 * issues a GET and buildFilterBlockUrl only builds a string.
 */
package com.telsarix.msgclient

import android.net.Uri
import android.util.Base64

import com.telsarix.msgclient.security.CryptoUtils

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess

import java.net.URLEncoder

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.ClosedReceiveChannelException

import model.AppInfo
import model.ContentInfo
import model.DeviceInfo
import model.Language

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * productCode appears in the PI query value, in the server lookup and in the notice URL. clientKey
 * is the key material that buildSessionKey interleaves, and encodingId, when given, replaces the
 * derived base URL.
 */
internal class MSGInterface3 (
    private val productCode: String,
    private var clientKey: String,
    appInfo: AppInfo,
    encodingId: String? = null,
    clientUserAgent: String? = null
) {
    /**
     * Sent as the PV value of every query built by buildRequestQuery.
     */
    private val apiVersion = "2.3"
    /**
     * Computed once at construction and sent as the "client" header. It is null, and the header is
     * left out, when the client id is empty.
     */
    private val encodedAppKey: String? =
        if (appInfo.getClientId().isNotEmpty())
            AppUtils.toHex(CryptoUtils.encrypt(appInfo.getClientId()))
        else
            null

    /**
     * Filled on the first buildSessionKey call and kept for the life of this instance. Only its
     * length and the time string derived from it affect later keys.
     */
    private var cachedKey: String? = null
    /**
     * A given base URL (MSGClient3's baseUrl) wins. Otherwise staging resolves the base URL without
     * using productCode.
     */
    val baseUrl: String = encodingId ?: if (appInfo.isStaging())
        MsgConfig.getServerUrl((ServerRegion.STG.prefix * 100).toString())
    else
        MsgConfig.getServerUrl(productCode)
    private val httpEngine = CIO
    /**
     * Snapshot of appInfo.toString() taken at construction and sent unchanged as the "appinfo"
     * header on every request.
     */
    private val appInfo = appInfo.toString()
    /**
     * Every request method except requestNoticeRevision posts here.
     */
    private val analyzeUrl: String = "$baseUrl/msg_analyze.do"

    /**
     * Builds a new client for each request, and request closes it once the call is done. The 5000
     * ms limit covers the whole request, and a timeout surfaces as HttpRequestTimeoutException,
     * which callers map to 10120. Redirects are not followed, so a 3xx reply fails isSuccess and
     * the parsers map it to 10100.
     */
    private fun createHttpClient(): HttpClient {
        return HttpClient(httpEngine) {
            install(HttpTimeout) {
                requestTimeoutMillis = 5000L
            }
            followRedirects = false
        }
    }

    private object HttpLogger : Logger {
        override fun log(message: String) {
            AppUtils.ignore(message)
        }
    }

    /**
     * Wraps the URLs as an array under "MU" for scanMultipleUrls. An empty list gives {"MU":[]}.
     */
    private fun buildUrlListJson(urls: List<String>): String {
        val jO = JSONObject()
        val jA = JSONArray()

        // More than 100 URLs yields "{}" with no MU key. The server then gets no URLs, and
        // parsingResult still expects urls.size result groups.
        if (urls.size > 100) {
            // Stripping every backslash turns org.json's "\/" escapes into plain slashes. It also
            // removes any backslash that escapes a quote or belongs to a value.
            return jO.toString().replace("\\", "")
        }

        try {
            for (url in urls) {
                jA.put(url)
            }
            jO.put("MU", jA)
        } catch (e: JSONException) {
        }
        return jO.toString().replace("\\", "")
    }

    /**
     * Produces the plaintext that scanContent encrypts. PNM carries whatever the caller passes as
     * phoneNumber, and scanContent passes contentInfo.getPackageName().
     */
    private fun generateContentJson(
        timestamp: Long,
        message: String,
        phoneNumber: String,
        callerId: String?,
        shadowId: String?
    ): String {
        val timestampStr = AppUtils.formatTimestamp(timestamp)
        val json = JSONObject()

        try {
            json.put("MRT", timestampStr)
            json.put("OM", message)
            json.put("PNM", phoneNumber)

            // MON and PNB are added only when their values are non-null, so the server sees the
            // keys missing rather than set to null.
            callerId?.let {
                json.put("MON", it)
            }

            shadowId?.let {
                json.put("PNB", it)
            }
        } catch (e: JSONException) {
        }
        // Backslashes are kept here, unlike the other builders, because the text is encrypted and
        // never placed in the URL as plain JSON.
        val result = json.toString()
        AppUtils.ignore("generateContentJson: $result")
        return result
    }

    /**
     * Gives {"AGR":"Y"} for true and {"AGR":"N"} for false, and sendPrivacyAgreement URL-encodes
     * it.
     */
    private fun generateAgreementJson(isAgree: Boolean): String {
        val agreement = if (isAgree) "Y" else "N"

        val json = JSONObject()
        try {
            json.put("AGR", agreement)
        } catch (e: JSONException) {
        }
        val result = json.toString()
        return result.replace("\\", "")
    }

    /**
     * MF is left out when manufacturer is null, while MN and SUD are always present. The result is
     * encrypted by checkSecurityPatchStatus.
     */
    private fun generateSecurityPatchJson(
        manufacturer: String?,
        model: String,
        securityUpdateDate: String
    ): String {
        val json = JSONObject()
        try {
            manufacturer?.let {
                json.put("MF", it)
            }

            json.put("MN", model)
            json.put("SUD", securityUpdateDate)
        } catch (e: JSONException) {
        }

        val result = json.toString().replace("\\", "")
        AppUtils.ignore("generateSecurityPatchJson: $result")
        return result
    }

    /**
     * LU and SC are always set, and AL only when category is non-null. scanSingleUrl replaces a
     * null sender or category with "Unknown", so from that caller AL is always present.
     */
    private fun generateLinkJson(linkUrl: String, senderId: String, category: String?): String {
        val json = JSONObject()

        try {
            json.put("LU", linkUrl)
            json.put("SC", senderId)
            category?.let {
                json.put("AL", it)
            }
        } catch (e: JSONException) {
        }

        return json.toString().replace("\\", "")
    }


    /**
     * Returns the value sent as RN and the source of the 32-character encryption key. It
     * interleaves the client key with a time string whose length matches cachedKey. For cachedKey
     * of length L (L even), padded must have at least 2L characters and the time string at least
     * L. The output length is padded.length + L, for example 40 + 4 = 44.
     */
    private fun buildSessionKey(): String {
        // The hex parts are joined in C, B, A order and mixed with SEED only once. Later calls
        // reuse cachedKey, so CryptoUtils is read a single time per instance.
        if (cachedKey == null) {
            val strHex3 = String.format("%x", CryptoUtils.PART_C)
            val strHex2 = String.format("%x", CryptoUtils.PART_B)
            val strHex1 = String.format("%x", CryptoUtils.PART_A)
            cachedKey = strHex3 + strHex2 + strHex1
            cachedKey = CryptoUtils.mix(CryptoUtils.SEED, cachedKey)
        }

        val digestLength = cachedKey?.length ?: 0
        // Recomputed on every call, so two calls can give different keys if this value changes
        // between them. The callers build the RN key and the encryption key with separate calls.
        val currentMonth = AppUtils.formatNow(cachedKey)
        // An empty clientKey is swapped for a fixed 40-character string so that the substring
        // ranges below still have characters to read.
        val padded: String = if (clientKey.isEmpty()) "0000000000000000000000000000000000000000" else clientKey
        var result = ""

        // Interleaves four characters of the client key with two characters of the time string
        for (digestIdx in 0 until digestLength step 2) {
            // Trace for L = 4: step 0 takes padded[0,4) and the time string's [0,2), and step 2
            // takes padded[4,8) and [2,4). The remaining padded.substring(8) is then appended.
            val keyFrom = digestIdx * 2
            result += padded.substring(keyFrom, keyFrom + 4)
            result += currentMonth.substring(digestIdx, digestIdx + 2)
        }

        // Appends the rest of the client key after the 2L characters the loop consumed. A key
        // shorter than 2L makes this or the loop throw StringIndexOutOfBoundsException.
        result += padded.substring(digestLength * 2)
        return result
    }

    /**
     * Every public call builds this before its try block, so anything thrown while building the
     * session key reaches the caller instead of becoming a MSGResult3.
     */
    private fun buildRequestQuery(requestType:Int): String {
        // Values are joined without URL encoding. For example, RT 8 gives
        // "RN=<key>&RT=8&PI=<productCode>&PV=2.3", and callers then append "&MD=...".
        return "RN=" + buildSessionKey() +
                "&" + "RT=" + requestType +
                "&" + "PI=" + productCode +
                "&" + "PV=" + apiVersion
    }

    /**
     * Builds a failure result with result -1. In the parsers the requestType slot receives the
     * HTTP status code, and in the catch handlers it receives -1 with a null session.
     */
    private fun createResult(
        errorCode: Int,
        requestType: Int,
        serverType: String?
    ): MSGResult3 = MSGResult3(-1, errorCode, requestType).apply {
        this.setSessionId(serverType)
    }

    /**
     * Used only by checkSecurityPatchStatus with code 11. A non-2xx status, an empty body or any
     * other requestCode falls through to 10100.
     */
    private suspend fun parsingJsonResult(
        responseData: HttpResponse,
        requestCode: Int
    ): MSGResult3 {
        val responseStatus = responseData.status
        val responseBody: String = responseData.bodyAsText().trim()
        // A missing S-Type header becomes "r" and is stored as the session id.
        val serverType = responseData.headers["S-Type"] ?: "r"

        if (responseStatus.isSuccess() && (responseBody.isEmpty() == false)) {
            if (requestCode == 11) {
                // A malformed body throws JSONException here, and the caller's handler returns
                // 10400.
                val jsonObject = JSONObject(
                    responseBody
                )

                // A non-numeric RS throws NumberFormatException, which the caller maps to 10100. A
                // missing RS, SUD or LD throws JSONException, which becomes 10400.
                when (Integer.parseInt(jsonObject.getString("RS"))) {
                    1 -> {
                        // On RS == 1 the HTTP status goes into the third slot, and SUD with LD are
                        // stored through setSud.
                        return MSGResult3(0, 0, responseStatus.value).apply {
                            this.setSessionId(serverType)
                            this.setSud(
                                jsonObject.getString("SUD"),
                                jsonObject.getInt("LD")
                            )
                        }
                    }

                    else -> return createResult(
                        10400,
                        responseStatus.value,
                        serverType
                    )
                }
            }
        }

        return createResult(
            10100,
            responseStatus.value,
            serverType
        )
    }

    /**
     * Reads a pipe-separated reply into per-URL codes. urls sets the expected number of
     * three-character groups, and single-payload callers pass listOf(""), so they expect one
     * group.
     */
    private suspend fun parsingResult(
        requestCode: Int,
        responseData: HttpResponse,
        urls: List<String>
    ): MSGResult3 {
        val responseStatus = responseData.status
        val responseBody: String = responseData.bodyAsText().trim()
        val serverType = responseData.headers["S-Type"] ?: "r"

        // Any non-2xx status, redirects included, is 10100 whatever the body holds.
        if (!responseStatus.isSuccess()) {
            return createResult(
                10100,
                responseStatus.value,
                serverType
            )
        }

        // An empty success body is an error (10400) for codes 3, 10, 7 and 8. Of the callers here,
        // only sendDeviceInfo's code 4 reaches the success branch with no added results.
        if (responseBody.isEmpty()) {
            val errorCode = when (requestCode) {
                3, 10, 7, 8 -> 10400
                else -> {
                    val success = MSGResult3(0, 0, responseStatus.value)
                    success.setSessionId(serverType)
                    return success
                }
            }
            return createResult(errorCode, responseStatus.value, serverType)
        }

        val urlCount = urls.size
        // The regex escapes "|" so the body is split on the literal pipe.
        val parts = responseBody.split(Regex("\\|"))

        val resultCode: Int
        val originalResult: String

        // Replies with 3 or more than 4 fields return 10400.
        when (parts.size) {
            1, 2 -> {
                // Only one three-character group per URL of the last field is kept (three
                // characters for an error code), e.g. "1|00523" for one URL yields "005".
                resultCode = AppUtils.parseIntSafe(parts[0])
                val keep = if (resultCode == 1) 3 * maxOf(urlCount, 1) else 3
                originalResult =
                    if (parts[1].length >= keep) parts[1].substring(0, keep) else parts[1]
            }

            // A four-field reply takes its payload from the last field, for example "1|x|y|005012"
            // with two URLs keeps "005012".
            4 -> {
                resultCode = AppUtils.parseIntSafe(parts[0])
                val keep = if (resultCode == 1) 3 * maxOf(urlCount, 1) else 3
                originalResult =
                    if (parts[3].length >= keep) parts[3].substring(0, keep) else parts[3]
            }

            else -> return createResult(10400, responseStatus.value, serverType)
        }

        // Any resultCode other than 1, including 0 or an unparsable first field, is treated as an
        // error whose code comes from the kept payload.
        when (resultCode) {
            1 -> {
                when {
                    // A status of 1 with an empty or blank payload counts as success with no
                    // per-URL results.
                    originalResult.isEmpty() || originalResult.isBlank() -> {
                        return MSGResult3(0, 0, responseStatus.value).apply { setSessionId(serverType) }
                    }

                    // A payload shorter than keep and not a multiple of 3, for example "05" for
                    // one URL, gives 10200.
                    originalResult.length % 3 != 0 -> {
                        return createResult(
                            10200,
                            responseStatus.value,
                            serverType
                        )
                    }

                    // A whole number of groups that still differs from the URL count, for example
                    // "005" for two URLs, gives 10300.
                    urlCount != originalResult.length / 3 -> {
                        return createResult(
                            10300,
                            responseStatus.value,
                            serverType
                        )
                    }

                    urlCount != originalResult.chunked(3).size -> {
                        return createResult(
                            10300,
                            responseStatus.value,
                            serverType
                        )
                    }

                    originalResult.chunked(3).last().length != 3 -> {
                        return createResult(
                            10200,
                            responseStatus.value,
                            serverType
                        )
                    }

                    else -> {
                        // Pairs URL index i with characters [3i, 3i+3) of the payload. With
                        // "005012" and two URLs, the first gets the value read from "005" and the
                        // second from "012".
                        val success = MSGResult3(0, 0, responseStatus.value)
                        success.setSessionId(serverType)
                        urls.forEachIndexed { index, url ->
                            success.addResult(
                                url,
                                AppUtils.parseIntSafe(
                                    originalResult.chunked(3)[index]
                                )
                            )
                        }
                        return success
                    }
                }
            }

            else -> return createResult(
                AppUtils.parseIntSafe(originalResult),
                responseStatus.value,
                serverType
            )
        }
    }

    /**
     * POSTs when jsonData is non-null and GETs otherwise. The ContentType header is form-encoded
     * either way, and the body is the raw query string.
     */
    private suspend fun request(
        targetUrl: String,
        jsonData: String?,
        adPrivacyPolicy: String?
    ): HttpResponse {
        // use closes the client after the call, so each request opens and releases its own client.
        val responseData: HttpResponse = createHttpClient().use {
            it.request(targetUrl) {
                method =
                    if (jsonData != null) HttpMethod.Post else HttpMethod.Get
                header(HttpHeaders.AcceptCharset, "UTF-8")
                header(HttpHeaders.ContentType, "application/x-www-form-urlencoded")
                header("appinfo", appInfo)

                // Sent only when the client id was non-empty at construction.
                encodedAppKey?.let { key ->
                    header("client", key)
                }

                // Only sendDeviceInfo passes a value here, taken from deviceInfo.getAdAgree().
                adPrivacyPolicy?.let { agreement ->
                    header("adagree", agreement)
                }

                jsonData?.let { body ->
                    setBody(body)
                }
            }
        }

        // The header, body text and status are read only for the log message. The response itself
        // is returned unchanged for the parsers.
        val serverType: String = responseData.headers["S-Type"] ?: "r"
        // The placeholder text stands in for an empty body only inside the log string.
        val resData: String = responseData.bodyAsText().trim().let { trimmed ->
            if (trimmed.isEmpty()) "resData null or empty" else trimmed
        }
        val serverStatusCode: Int = responseData.status.value
        AppUtils.ignore("resData: $resData, serverStatusCode: $serverStatusCode, serverType: $serverType")
        return responseData
    }

    /**
     * Encrypts the content JSON with the first 32 characters of a session key and sends it with
     * code 8. listOf("") makes parsingResult expect one three-character group.
     */
    suspend fun scanContent(contentInfo: ContentInfo): MSGResult3? {
        val requestCode = 8
        val data = buildRequestQuery(requestCode) +
                "&" + "MD=" + generateContentJson(
            contentInfo.getTime(),
            contentInfo.getMessage(),
            contentInfo.getPackageName(),
            contentInfo.getMonitorName(),
            contentInfo.getPnb()
        ).let { jsonData ->
            val hexKey = buildSessionKey().substring(0, 32)
            val encrypted = CryptoUtils.encrypt(jsonData.toByteArray(Charsets.UTF_8), hexKey)
            // The URL_SAFE Base64 text is appended directly after "MD=", without Uri.encode.
            Base64.encodeToString(encrypted, Base64.URL_SAFE)
        }
        try {
            // Timeouts and a closed channel give 10120, cancellation gives 10110, and index or
            // JSON errors give 10400. Any other Exception or Throwable gives 10100. These handlers
            // only cover parsing and the request; a failure in building data above is thrown to
            // the caller.
            return parsingResult(requestCode, request(analyzeUrl, data, null), listOf(""))
        } catch (e: Exception) {
            AppUtils.ignore("error rt:$requestCode, e: $e")
            return when (e) {
                is HttpRequestTimeoutException, is SocketTimeoutException, is java.net.SocketTimeoutException, is ConnectTimeoutException, is ClosedReceiveChannelException
                -> createResult(
                    10120,
                    -1,
                    null
                )

                is CancellationException -> createResult(
                    10110,
                    -1,
                    null
                )

                is IndexOutOfBoundsException, is JSONException -> createResult(
                    10400,
                    -1,
                    null
                )

                else -> createResult(
                    10100,
                    -1,
                    null
                )
            }
        } catch (t: Throwable) {
            AppUtils.ignore("error rt:$requestCode, t: $t")
            return createResult(10100, -1, null)
        }
    }


    /**
     * Sends one URL as plain JSON with code 3 and expects exactly one three-character group for it
     * in the reply.
     */
    suspend fun scanSingleUrl(
        url: String,
        sender: String?,
        urlVerificationCategory: String?
    ): MSGResult3? {
        val requestCode = 3
        // Uri.encode escapes the JSON so its quotes, braces and the URL's own characters survive
        // inside the form body.
        val data = buildRequestQuery(requestCode) +
                "&" + "MD=" + Uri.encode(
            generateLinkJson(
                url,
                sender ?: "Unknown",
                urlVerificationCategory ?: "Unknown"
            )
        )

        try {
            return parsingResult(requestCode, request(analyzeUrl, data, null), listOf(url))
        } catch (e: Exception) {
            AppUtils.ignore("error rt:$requestCode, e: $e")
            return when (e) {
                is HttpRequestTimeoutException, is SocketTimeoutException, is java.net.SocketTimeoutException, is ConnectTimeoutException, is ClosedReceiveChannelException
                -> createResult(
                    10120,
                    -1,
                    null
                )

                is CancellationException -> createResult(
                    10110,
                    -1,
                    null
                )

                is IndexOutOfBoundsException, is JSONException -> createResult(
                    10400,
                    -1,
                    null
                )

                else -> createResult(
                    10100,
                    -1,
                    null
                )
            }
        } catch (t: Throwable) {
            AppUtils.ignore("error rt:$requestCode, t: $t")
            return createResult(10100, -1, null)
        }
    }

    /**
     * Sends up to 100 URLs with code 7 and expects one three-character group per URL, in list
     * order.
     */
    suspend fun scanMultipleUrls(urls: List<String>): MSGResult3? {
        val requestCode = 7
        val data = buildRequestQuery(requestCode) + "&" + "MD=" +
                Uri.encode(buildUrlListJson(urls))
        try {
            return parsingResult(requestCode, request(analyzeUrl, data, null), urls)
        } catch (e: Exception) {
            AppUtils.ignore("error rt:$requestCode, e: $e")
            return when (e) {
                is HttpRequestTimeoutException, is SocketTimeoutException, is java.net.SocketTimeoutException, is ConnectTimeoutException, is ClosedReceiveChannelException
                -> createResult(
                    10120,
                    -1,
                    null
                )

                is CancellationException -> createResult(
                    10110,
                    -1,
                    null
                )

                is IndexOutOfBoundsException, is JSONException -> createResult(
                    10400,
                    -1,
                    null
                )

                else -> createResult(
                    10100,
                    -1,
                    null
                )
            }
        } catch (t: Throwable) {
            AppUtils.ignore("error rt:$requestCode, t: $t")
            return createResult(10100, -1, null)
        }
    }

    /**
     * Encrypts deviceInfo.toJSONString() like scanContent but with code 4, and forwards the ad
     * agreement as the adagree header.
     */
    suspend fun sendDeviceInfo(deviceInfo: DeviceInfo): MSGResult3? {
        val requestCode = 4
        val initData = buildRequestQuery(requestCode).let {
            val hexKey = buildSessionKey().substring(0, 32)
            val encrypted = CryptoUtils.encrypt(
                deviceInfo.toJSONString().toByteArray(Charsets.UTF_8),
                hexKey
            )
            "$it&MD=${Base64.encodeToString(encrypted, Base64.URL_SAFE)}"
        }

        try {
            // Because 4 is not in parsingResult's empty-body list, an empty 2xx reply counts as
            // success here.
            return parsingResult(
                requestCode,
                request(analyzeUrl, initData, deviceInfo.getAdAgree()),
                listOf("")
            )
        } catch (e: Exception) {
            AppUtils.ignore("error rt:$requestCode, e: $e")
            return when (e) {
                is HttpRequestTimeoutException, is SocketTimeoutException, is java.net.SocketTimeoutException, is ConnectTimeoutException, is ClosedReceiveChannelException
                -> createResult(
                    10120,
                    -1,
                    null
                )

                is CancellationException -> createResult(
                    10110,
                    -1,
                    null
                )

                is IndexOutOfBoundsException, is JSONException -> createResult(
                    10400,
                    -1,
                    null
                )

                else -> createResult(
                    10100,
                    -1,
                    null
                )
            }
        } catch (t: Throwable) {
            AppUtils.ignore("error rt:$requestCode, t: $t")
            return createResult(10100, -1, null)
        }
    }

    /**
     * Sends the agreement flag as plain URL-encoded JSON with code 10. An empty 2xx reply gives
     * 10400.
     */
    suspend fun sendPrivacyAgreement(isAgree: Boolean): MSGResult3? {
        val requestCode = 10
        val data = buildRequestQuery(requestCode
        ) + "&" + "MD=" + Uri.encode(generateAgreementJson(isAgree))
        try {
            return parsingResult(requestCode, request(analyzeUrl, data, null), listOf(""))
        } catch (e: Exception) {
            AppUtils.ignore("error rt:$requestCode, e: $e")
            return when (e) {
                is HttpRequestTimeoutException, is SocketTimeoutException, is java.net.SocketTimeoutException, is ConnectTimeoutException, is ClosedReceiveChannelException
                -> createResult(
                    10120,
                    -1,
                    null
                )

                is CancellationException -> createResult(
                    10110,
                    -1,
                    null
                )

                is IndexOutOfBoundsException, is JSONException -> createResult(
                    10400,
                    -1,
                    null
                )

                else -> createResult(
                    10100,
                    -1,
                    null
                )
            }
        } catch (t: Throwable) {
            AppUtils.ignore("error rt:$requestCode, t: $t")
            return createResult(10100, -1, null)
        }
    }

    /**
     * Encrypts the manufacturer, model and patch date, sends them with code 11, and is the only
     * caller of parsingJsonResult.
     */
    suspend fun checkSecurityPatchStatus(
        manufacturer: String?,
        model: String,
        securityPatchDate: String
    ): MSGResult3? {
        val requestCode = 11

        val initData = buildRequestQuery(requestCode).let {
            val hexKey = buildSessionKey().substring(0, 32)
            val encrypted = CryptoUtils.encrypt(
                generateSecurityPatchJson(
                    manufacturer,
                    model,
                    securityPatchDate
                ).toByteArray(Charsets.UTF_8),
                hexKey
            )
            "$it&MD=${Base64.encodeToString(encrypted, Base64.URL_SAFE)}"
        }

        try {
            return parsingJsonResult(request(analyzeUrl, initData, null), requestCode)
        } catch (e: Exception) {
            AppUtils.ignore("error rt:$requestCode, e: $e")
            return when (e) {
                is HttpRequestTimeoutException, is SocketTimeoutException, is java.net.SocketTimeoutException, is ConnectTimeoutException, is ClosedReceiveChannelException
                -> createResult(
                    10120,
                    -1,
                    null
                )

                is CancellationException -> createResult(
                    10110,
                    -1,
                    null
                )

                is IndexOutOfBoundsException, is JSONException -> createResult(
                    10400,
                    -1,
                    null
                )

                else -> createResult(
                    10100,
                    -1,
                    null
                )
            }
        } catch (t: Throwable) {
            AppUtils.ignore("error rt:$requestCode, t: $t")
            return createResult(10100, -1, null)
        }
    }

    /**
     * Returns the notice_revision response header, or null when the header is absent or the
     * request throws.
     */
    suspend fun requestNoticeRevision(): String? {
        // This GET goes to a per-product path under baseUrl instead of analyzeUrl and carries no
        // query or body.
        val targetUrl = "$baseUrl/NOTICE/$productCode"
        return try {
            request(targetUrl, null, null).headers["notice_revision"]
        } catch (e: Exception) {
            AppUtils.ignore("error requestNoticeRevision, e: $e")
            null
        } catch (t: Throwable) {
            AppUtils.ignore("error requestNoticeRevision, t: $t")
            null
        }
    }

    /**
     * Returns null unless category and projectCode both parse as non-negative integers. For
     * example, category "-1" or projectCode "abc" gives null.
     */
    fun buildFilterBlockUrl(blockUrl: String, projectCode: String, category: String, language: Language? = null): String? {
        val projectNumber: Int
        try {
            // The parsed category is only checked, and the original string is placed in the URL,
            // so "007" stays "007".
            if (Integer.parseInt(category) < 0) return null
            projectNumber = Integer.parseInt(projectCode)
        } catch (e: NumberFormatException) {
            return null
        }
        if (projectNumber < 0) return null
        // URLEncoder uses form encoding, so a space becomes "+" and "/" becomes "%2F".
        val url = URLEncoder.encode(blockUrl, "utf-8")
        // A missing language is chosen from the default locale, and KR is picked only when it
        // equals Locale.KOREA (ko_KR). Korean without a region falls back to EN.
        val lang = (language ?: if (Locale.getDefault() == Locale.KOREA) Language.KR else Language.EN).code
        return "$baseUrl/filt_vpn_bloc.do" +
                "?lang=$lang" +
                "&PJ=$projectCode" +
                "&MD=$url" +
                "&CA=$category"
    }
}
