/*
 * Builds, sends and decodes requests to one analysis endpoint: message contents, URL lists, single
 * links, device items, consent, reports and a notice revision. Every body starts with common
 * parameters, which are a session key made from the client key and the current time, a request
 * type, the product code and the SDK version. An MD payload follows, either URL-encoded JSON or
 * JSON encrypted under the first 32 characters of a fresh session key and then Base64-encoded.
 * Some methods queue the request and block on a RequestFuture for up to five seconds, some queue
 * it with callbacks, and the create methods return it unqueued. Pipe-separated "data" strings in
 * responses are turned into status pairs or MSGResult objects, and cachedSeed and clientKey
 * persist across calls.
 */
package com.telsarix.msgclient

import android.net.Uri
import android.os.Build
import com.telsarix.msgclient.http.HttpJsonRequest
import com.telsarix.msgclient.parser.ContentsParser2
import com.telsarix.msgclient.parser.ParsedContents
import com.telsarix.msgclient.security.CryptoUtils
import com.android.volley.RequestQueue
import com.android.volley.toolbox.RequestFuture
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import listeners.ResultCallback
import listeners.ResultListener
import model.AppInfo
import model.ContentInfo
import model.DeviceInfo
import model.ReportInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Deprecated along with MSGClient2, with MSGInterface3 offered as the replacement; the constructor
 * declares NoSuchAlgorithmException for Java callers.
 */
@Deprecated(
    message = "MSGClient2 의 사용 중단으로 Deprecated.",
    replaceWith = ReplaceWith(
        "MSGInterface3",
        imports = arrayOf("com.telsarix.msgclient.MSGInterface3"),
    ),
)
class MSGInterface2 @Throws(NoSuchAlgorithmException::class) constructor(
    productCode: String,
    clientKey: String,
    appInfo: AppInfo,
    sdkVersion: String? = null,
    extra: String? = null,
) {
    private val productCode: String
    // A var only because buildSessionKey replaces an empty key with ZERO_KEY, and that replacement
    // stays for later calls.
    private var clientKey: String
    private val sdkVersion: String
    // Hex of the digest of appInfo.clientId, handed to every HttpJsonRequest; null when clientId
    // is empty.
    private val encodedDeviceId: String?
    private val baseUrl: String
    private val userAgent: String
    private val analyzeUrl: String
    // Filled on the first buildSessionKey call and reused by every later call on this instance.
    private var cachedSeed: String? = null

    init {
        this.productCode = productCode
        this.clientKey = clientKey
        // A null or blank version falls back to "2.3", which is sent as PV.
        this.sdkVersion = if (sdkVersion.isNullOrBlank()) DEFAULT_SDK_VERSION else sdkVersion
        this.encodedDeviceId = if (appInfo.clientId.isNotEmpty()) {
            AppUtils.toHex(CryptoUtils.digest(appInfo.clientId))
        } else {
            null
        }
        // The host is fixed at construction, from extra (MsgClient's customUrl) or else the product
        // code, so analyzeUrl never changes for this instance.
        this.baseUrl = extra ?: resolveHost(productCode)
        // For example, app "Demo", version "1.0", client "abc" and build 5 give "Demo/1.0 (abc;
        // build:5; Android <release>)".
        this.userAgent =
            appInfo.appName + "/" + appInfo.appVersion + " (" + appInfo.clientId + "; build:" + appInfo.buildNumber + "; Android " + Build.VERSION.RELEASE + ")"
        // Every request except the notice lookup posts to this single URL, and the RT parameter
        // alone tells the request kinds apart.
        this.analyzeUrl = baseUrl + ANALYZE_PATH
    }

    // Turns per-URL code chunks into an OK MSGResult. It assumes codes has at least as many
    // entries as urls, which both parsers check before calling; a null urls yields no items.
    private fun buildResult(codes: Array<String>, urls: List<String>?, message: String?): MSGResult {
        val msgResult = MSGResult(STATUS_OK)
        msgResult.message = message
        val count = urls?.size ?: 0
        for (index in 0 until count) {
            // The first three characters of each chunk are the item status, so chunk "1231000"
            // gives status 123.
            val statusCode = AppUtils.parseIntSafe(codes[index].substring(0, ITEM_CHUNK_LENGTH))
            msgResult.addItem(urls?.get(index) ?: "", statusCode)
            // Only 7-character message chunks carry the completion flag, so 3-character URL chunks
            // stop here.
            if (codes[index].length != MESSAGE_CHUNK_LENGTH) {
                continue
            }
            // Once any chunk sets complete, later chunks cannot clear it; in "1231000" the fourth
            // character '1' sets it.
            if (!msgResult.complete) {
                val flag = codes[index].substring(3, 4)
                if (flag == FLAG_TRUE.toString()) {
                    msgResult.complete = true
                }
            }
        }
        return msgResult
    }

    private fun errorResult(code: Int): MSGResult {
        return MSGResult(code)
    }

    // Produces {"MU":[...]} from the URL list, but a list of more than 100 URLs yields "{}" with
    // no MU key.
    private fun buildUrlListJson(list: List<String>): String {
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        return if (list.size > 100) {
            val string = jsonObject.toString()
            // org.json escapes "/" as "\/", and dropping backslashes gives URLs back their plain
            // slashes.
            string.replace("\\", "")
        } else {
            // A JSONException is swallowed, leaving whatever had been added so far.
            try {
                for (element in list) {
                    jsonArray.put(element)
                }
                jsonObject.put("MU", jsonArray)
            } catch (_: JSONException) {
            }
            val string = jsonObject.toString()
            string.replace("\\", "")
        }
    }

    // Builds the content JSON that sendInfo and reportContent encrypt. MON and PNB are added only
    // when non-null, and no backslashes are stripped here.
    private fun buildContentJson(time: Long, message: String, packageName: String, monitorName: String?, pnb: String?): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MRT", AppUtils.formatTimestamp(time))
            jsonObject.put("OM", message)
            jsonObject.put("PNM", packageName)
            if (monitorName != null) {
                jsonObject.put("MON", monitorName)
            }
            if (pnb != null) {
                jsonObject.put("PNB", pnb)
            }
        } catch (_: JSONException) {
        }
        val string = jsonObject.toString()
        log("generateContentJson: $string")
        return string
    }

    // Builds {"MI":[{"MH":..,"MU":..}, ...]}. org.json's put with a null value removes the key, so
    // an entry whose mh is null carries only MU.
    private fun buildMiListJson(list: List<QueryData>): String {
        val jsonArray = JSONArray()
        val jsonObject = JSONObject()
        try {
            for (entry in list) {
                jsonArray.put(JSONObject().put("MH", entry.mh).put("MU", entry.mu))
            }
            jsonObject.put("MI", jsonArray)
        } catch (_: JSONException) {
        }
        val string = jsonObject.toString()
        return string.replace("\\", "")
    }

    private fun buildAgreementJson(agreed: Boolean): String {
        // Consent is sent as the letter Y or N under AGR.
        val value = if (agreed) "Y" else "N"
        val jsonObject = JSONObject()
        try {
            jsonObject.put("AGR", value)
        } catch (_: JSONException) {
        }
        val string = jsonObject.toString()
        return string.replace("\\", "")
    }

    // Builds {"LU","SC","AL"}, leaving AL out when null; checkUrl always passes a non-null AL,
    // substituting "Unknown".
    private fun buildLinkJson(url: String, sc: String, al: String?): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("LU", url)
            jsonObject.put("SC", sc)
            if (al != null) {
                jsonObject.put("AL", al)
            }
        } catch (_: JSONException) {
        }
        val string = jsonObject.toString()
        return string.replace("\\", "")
    }

    // Interleaves the client key with the time code: four key characters, then two time characters per step.
    private fun buildSessionKey(): String {
        // The seed is derived once from the three CryptoUtils parts, concatenated as hex and mixed
        // with CryptoUtils.SEED; the first assignment is overwritten at once.
        if (cachedSeed == null) {
            val hexC = String.format("%x", CryptoUtils.PART_C)
            val hexB = String.format("%x", CryptoUtils.PART_B)
            val hexA = String.format("%x", CryptoUtils.PART_A)
            val combined = hexC + hexB + hexA
            cachedSeed = combined
            cachedSeed = CryptoUtils.mix(CryptoUtils.SEED, combined)
        }
        val seed = cachedSeed
        var i = 0
        // The seed's length decides how many interleaving steps run and where the remaining client
        // key starts.
        val length = seed?.length ?: 0
        // The time code is formatted through AppUtils using the seed, so RN changes with the
        // clock.
        val cTime = AppUtils.formatNow(cachedSeed)
        if (clientKey.isEmpty()) {
            clientKey = ZERO_KEY
        }
        var result = ""
        // With a seed length of 4 and a 40-character key, it takes key[0,4)+time[0,2), then
        // key[4,8)+time[2,4), then appends key from index 8, giving 44 characters. The key must
        // have at least twice the seed length and the time code at least the seed length, or
        // substring throws.
        while (i < length) {
            val keyPart = clientKey.substring(i * 2, (i * 2) + 4)
            result =
                (result + keyPart) + cTime.substring(i, i + 2)
            i += 2
        }
        val rest = clientKey.substring(length * 2)
        return result + rest
    }

    // Produces "RN=<session key>&RT=<type>&PI=<product>&PV=<version>". The types used in this
    // class are 1, 3, 4, 7, 8, 9 and 10, and each call builds a new session key.
    private fun buildCommonParams(requestType: Int): String {
        var string = "RN="
        string += buildSessionKey()
        string += "&"
        string += "RT="
        string += requestType
        string += "&"
        string += "PI="
        string += productCode
        string += "&"
        string += "PV="
        string += sdkVersion
        return string
    }

    // Intentionally a no-op.
    private fun log(message: String) {}

    // Reads "result|code" or a four-part "result|x|y|code" string. Result "1" gives status 0 and
    // anything else -1, with the code parsed by AppUtils.parseIntSafe.
    private fun parseStatus(data: String): Pair<Int, Int> {
        if (data.isEmpty()) {
            // An empty body becomes (-1, 10100), the same code the senders use for network
            // failures.
            return Pair(-1, 10100)
        }
        var result: String
        var code: String
        var status: Int
        // SEPARATOR is a regex-escaped pipe, so "1|200" splits into two parts and yields (0, 200).
        val list = data.split(SEPARATOR.toRegex())
        when (list.size) {
            LONG_PART_COUNT -> {
                result = list[0]
                code = list[3]
            }
            SHORT_PART_COUNT -> {
                result = list[0]
                code = list[1]
            }
            else -> {
                // Any part count other than 2 or 4 is treated as malformed and yields 10400.
                return Pair(-1, 10400)
            }
        }
        return if (result == "1") {
            status = 0
            val errorCode = AppUtils.parseIntSafe(code)
            Pair(status, errorCode)
        } else {
            status = -1
            val errorCode = AppUtils.parseIntSafe(code)
            Pair(status, errorCode)
        }
    }

    // Decodes a message or link result against the URLs that were sent. 10100 means an empty body,
    // 10400 a bad part count, 10200 a code string that is not a multiple of 7, and 10300 a chunk
    // count that does not match the URL count.
    private fun parseMessageResult(data: String, parsed: ParsedContents): MSGResult {
        if (data.isEmpty()) {
            return errorResult(10100)
        }
        val list = parsed.urls
        val urlCount = list?.size ?: 0
        val parts = data.split(SEPARATOR.toRegex())
        var result: String
        var codes: String
        when (parts.size) {
            SHORT_PART_COUNT -> {
                result = parts[0]
                codes = parts[1]
            }

            LONG_PART_COUNT -> {
                result = parts[0]
                codes = parts[3]
            }

            else -> {
                return errorResult(10400)
            }
        }
        if (result == "1") {
            // Two URLs need exactly 14 code characters, split into two 7-character chunks; 13
            // characters gives 10200, and 21 gives 10300.
            return if (codes.length % MESSAGE_CHUNK_LENGTH != 0) {
                errorResult(10200)
            } else if (urlCount != codes.length / MESSAGE_CHUNK_LENGTH) {
                errorResult(10300)
            } else {
                val urlRes = AppUtils.split(codes, MESSAGE_CHUNK_LENGTH)
                // The result message is the parser's encryptedContacts.
                buildResult(urlRes, parsed.urls, parsed.encryptedContacts)
            }
        }
        // When result is not "1", the codes field holds the server's error code instead of chunks.
        val errorCode = AppUtils.parseIntSafe(codes)
        return errorResult(errorCode)
    }

    // Same decoding as parseMessageResult, but with 3-character chunks and no message, so three
    // URLs need nine characters and complete is never set.
    private fun parseUrlResult(data: String, urls: List<String>): MSGResult {
        if (data.isEmpty()) {
            return errorResult(10100)
        }
        val size = urls.size
        val parts = data.split(SEPARATOR.toRegex())
        val result: String
        val codes: String
        when (parts.size) {
            SHORT_PART_COUNT -> {
                result = parts[0]
                codes = parts[1]
            }

            LONG_PART_COUNT -> {
                result = parts[0]
                codes = parts[3]
            }

            else -> {
                return errorResult(10400)
            }
        }
        if (result == "1") {
            return if (codes.length % URL_CHUNK_LENGTH != 0) {
                errorResult(10200)
            } else if (size != codes.length / URL_CHUNK_LENGTH) {
                errorResult(10300)
            } else {
                val urlRes = AppUtils.split(codes, URL_CHUNK_LENGTH)
                buildResult(urlRes, urls, null)
            }
        }
        val errorCode = AppUtils.parseIntSafe(codes)
        return errorResult(errorCode)
    }

    fun createUrlRequest(
        urls: List<String>,
        listener: ResultCallback?,
    ): HttpJsonRequest {
        // RT 7 is the URL-list analysis request. The request is returned unqueued, and a network
        // error gives the listener error 10100.
        val commonParams = buildCommonParams(7)
        // The JSON travels as a form value, so it is URL-encoded after building.
        val muListJson = buildUrlListJson(urls)
        val encode = Uri.encode(muListJson)
        val str = commonParams + "&" + "MD" + "=" + encode
        log("host: " + analyzeUrl)
        log("data: $str")
        return HttpJsonRequest(
            analyzeUrl,
            str,
            userAgent,
            encodedDeviceId,
            null,
            { response ->
                val string = response.getString("data")
                // The same urls list passed in is used to check the chunk count of the reply.
                val parseUrlResult = parseUrlResult(string, urls)
                listener?.onResult(parseUrlResult)
            },
            { error ->
                log("error rt:7, e: $error")
                listener?.onResult(errorResult(10100))
            },
        )
    }

    // RT 1. Returns null without sending anything when the content yields no URLs. Otherwise it
    // blocks until the reply, a five-second timeout or any exception, and every failure becomes
    // 10100. Volley delivers responses on the main thread by default, so calling this there would
    // just wait out the timeout.
    fun analyzeMessages(
        content: String,
        queue: RequestQueue,
    ): MSGResult? {
        val contentsParser = ContentsParser2()
        val parsed = try {
            // A parser exception is treated as content with no URLs.
            contentsParser.extractContacts(content)
        } catch (_: Exception) {
            ParsedContents()
        }
        val list = ArrayList<QueryData>()
        val urls = parsed.urls
        if (urls != null) {
            val iterator = urls.iterator()
            while (iterator.hasNext()) {
                val next: String = iterator.next()
                // Every URL is paired with the same encryptedContacts value, which becomes MH.
                list.add(QueryData(parsed.encryptedContacts, next))
            }
        }
        if (list.isEmpty()) {
            return null
        }
        val commonParams = buildCommonParams(1)
        val miListJson = buildMiListJson(list)
        log("json: $miListJson")
        val encode = Uri.encode(miListJson)
        val str = commonParams + "&" + "MD" + "=" + encode
        log("host: $analyzeUrl")
        log("data: $str")
        // The future is both the success and the error listener, so get() either returns the JSON
        // or throws.
        val requestFuture = RequestFuture.newFuture<JSONObject?>()
        val request = HttpJsonRequest(
            analyzeUrl,
            str,
            userAgent,
            encodedDeviceId,
            null,
            requestFuture,
            requestFuture,
        )
        queue.add(request)
        return try {
            val string = requestFuture.get(
                RESPONSE_TIMEOUT_SECONDS.toLong(),
                TimeUnit.SECONDS,
            ).getString("data")
            parseMessageResult(string, parsed)
        } catch (e: Exception) {
            log("error rt:1, e: $e")
            errorResult(10100)
        }
    }

    // RT 8. The content JSON, including PNB, is encrypted and sent, and the call blocks for the
    // decoded status pair, returning (-1, 10100) on any failure. Crypto exceptions from
    // CryptoUtils.encrypt propagate before anything is queued.
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun sendInfo(
        info: ContentInfo,
        queue: RequestQueue,
    ): Pair<Int, Int> {
        val commonParams = buildCommonParams(8)
        val contentJson = buildContentJson(info.time, info.message, info.packageName, info.monitorName, info.pnb)
        // The encryption key is the first 32 characters of a new session key, so it interleaves
        // key and time characters the same way RN does.
        val sessionKey = buildSessionKey().substring(0, KEY_HEX_LENGTH)
        val bytes = contentJson.toByteArray(Charsets.UTF_8)
        val encrypt = CryptoUtils.encrypt(bytes, sessionKey)
        val encrypted = AppUtils.base64String(encrypt)
        val str = commonParams + "&" + "MD" + "=" + encrypted
        log("host: $analyzeUrl")
        log("data: $str")
        val requestFuture = RequestFuture.newFuture<JSONObject?>()
        val request = HttpJsonRequest(
            analyzeUrl,
            str,
            userAgent,
            encodedDeviceId,
            null,
            requestFuture,
            requestFuture,
        )
        queue.add(request)
        return try {
            val string = requestFuture.get(
                RESPONSE_TIMEOUT_SECONDS.toLong(),
                TimeUnit.SECONDS,
            ).getString("data")
            parseStatus(string)
        } catch (e: Exception) {
            val trace = e.stackTrace
            log(
                "error rt:8, e: " + trace.joinToString("\n") + ", \ne2: " + e.cause,
            )
            Pair(-1, 10100)
        }
    }

    // RT 3 for a single URL. Null sc and al become "Unknown", and the URL is wrapped in a
    // ParsedContents so that parseMessageResult expects exactly one 7-character code.
    fun checkUrl(
        url: String,
        sc: String?,
        al: String?,
        queue: RequestQueue,
    ): MSGResult {
        val urls = listOf(url)
        val parsed = ParsedContents()
        parsed.urls = urls
        val commonParams = buildCommonParams(3)
        val linkJson = buildLinkJson(url, sc ?: "Unknown", al ?: "Unknown")
        val encode = Uri.encode(linkJson)
        val str = commonParams + "&" + "MD" + "=" + encode
        log("host: " + analyzeUrl)
        log("data: $str")
        val requestFuture = RequestFuture.newFuture<JSONObject?>()
        val request = HttpJsonRequest(
            analyzeUrl,
            str,
            userAgent,
            encodedDeviceId,
            null,
            requestFuture,
            requestFuture,
        )
        queue.add(request)
        return try {
            val string = requestFuture.get(
                RESPONSE_TIMEOUT_SECONDS.toLong(),
                TimeUnit.SECONDS,
            ).getString("data")
            parseMessageResult(string, parsed)
        } catch (e: Exception) {
            log("error rt:3, e: $e")
            errorResult(10100)
        }
    }

    // Queued RT 8 report without PNB. Success needs parseStatus status 0, and a network error
    // reports the HTTP status when Volley has a response, otherwise 10100.
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun reportContent(
        content: String,
        pkgName: String,
        monitorName: String?,
        time: Long,
        queue: RequestQueue,
        listener: ResultListener?,
    ) {
        val commonParams = buildCommonParams(8)
        val contentJson = buildContentJson(time, content, pkgName, monitorName, null)
        val sessionKey = buildSessionKey().substring(0, KEY_HEX_LENGTH)
        val bytes = contentJson.toByteArray(Charsets.UTF_8)
        val encrypt = CryptoUtils.encrypt(bytes, sessionKey)
        val encrypted = AppUtils.base64String(encrypt)
        val str = commonParams + "&" + "MD" + "=" + encrypted
        log("host: " + analyzeUrl)
        log("data: $str")
        val request = HttpJsonRequest(
            analyzeUrl,
            str,
            userAgent,
            encodedDeviceId,
            null,
            { response ->
                val string = response.getString("data")
                val statusPair = parseStatus(string)
                if (statusPair.first == STATUS_OK) {
                    listener?.onSuccess(null)
                } else {
                    listener?.onError(null, statusPair.second)
                }
            },
            { error ->
                val trace = error.stackTrace
                val joinToString = trace.joinToString("\n")
                val cause = error.cause
                val statusCode = error.networkResponse?.statusCode
                log(
                    "error rt:8, e: $joinToString, \ne2: $cause, e3: $statusCode",
                )
                val errorListener = listener
                val aCode = error.networkResponse?.statusCode
                errorListener?.onError(error, aCode ?: 10100)
            },
        )
        queue.add(request)
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    // RT 4, returned unqueued. The DeviceInfo JSON is encrypted, and success is judged by the
    // body's statusCode being 200, not by the data string. The tag is set on the request and
    // passed back to onSuccess.
    fun createItemRequest(
        item: DeviceInfo,
        tag: String?,
        callback: ResultListener,
    ): HttpJsonRequest {
        val commonParams = buildCommonParams(4)
        val sessionKey = buildSessionKey().substring(0, KEY_HEX_LENGTH)
        val jsonString = item.toJSONString()
        val bytes = jsonString.toByteArray(Charsets.UTF_8)
        val encrypt = CryptoUtils.encrypt(bytes, sessionKey)
        val encrypted = AppUtils.base64String(encrypt)
        val str = commonParams + "&" + "MD" + "=" + encrypted
        log("host: $analyzeUrl")
        log("data: $str")
        return HttpJsonRequest(
            analyzeUrl,
            str,
            userAgent,
            encodedDeviceId,
            tag,
            { response ->
                val statusCode = response.getInt("statusCode")
                if (statusCode == 200) {
                    callback.onSuccess(tag)
                } else {
                    callback.onError(null, statusCode)
                }
            },
            { error ->
                log("error rt:4, e: $error")
                val iCode = error.networkResponse?.statusCode
                callback.onError(error, iCode ?: 10100)
            },
        )
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    // Blocking form of createItemRequest: returns the body's statusCode, or -1 on timeout, network
    // error or a missing field.
    fun sendItem(
        item: DeviceInfo,
        tag: String?,
        queue: RequestQueue,
    ): Int {
        val commonParams = buildCommonParams(4)
        val sessionKey = buildSessionKey().substring(0, KEY_HEX_LENGTH)
        val jsonString = item.toJSONString()
        val bytes = jsonString.toByteArray(Charsets.UTF_8)
        val encrypt = CryptoUtils.encrypt(bytes, sessionKey)
        val encrypted = AppUtils.base64String(encrypt)
        val str = commonParams + "&" + "MD" + "=" + encrypted
        log("host: $analyzeUrl")
        log("data: $str")
        val requestFuture = RequestFuture.newFuture<JSONObject?>()
        val listener = HttpJsonRequest(
            analyzeUrl,
            str,
            userAgent,
            encodedDeviceId,
            tag,
            requestFuture,
            requestFuture,
        )
        queue.add(listener)
        return try {
            requestFuture.get(RESPONSE_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
                .getInt("statusCode")
        } catch (e: Exception) {
            log("error rt:4, e: $e")
            -1
        }
    }

    // RT 10, returned unqueued; the consent JSON is URL-encoded, not encrypted.
    fun createConsentRequest(
        agreed: Boolean,
        listener: ResultListener?,
    ): HttpJsonRequest {
        val commonParams = buildCommonParams(10)
        val agreementJson = buildAgreementJson(agreed)
        val encode = Uri.encode(agreementJson)
        val str = commonParams + "&" + "MD" + "=" + encode
        log("host: $analyzeUrl")
        log("data: $str")
        return HttpJsonRequest(
            analyzeUrl,
            str,
            userAgent,
            encodedDeviceId,
            null,
            { response ->
                val string = response.getString("data")
                val statusPair = parseStatus(string)
                if (statusPair.first == STATUS_OK) {
                    listener?.onSuccess(null)
                } else {
                    listener?.onError(null, statusPair.second)
                }
            },
            { error ->
                log("error rt:10, e: $error")
                val iCode = error.networkResponse?.statusCode
                listener?.onError(error, iCode ?: 10100)
            },
        )
    }

    // RT 9. The report's payload string is URL-encoded as it is, with no JSON built here, and the
    // request is queued at once.
    fun sendReport(
        item: ReportInfo,
        queue: RequestQueue,
        listener: ResultListener?,
    ) {
        val commonParams = buildCommonParams(9)
        val payload = item.payload
        val encode = Uri.encode(payload)
        val str = commonParams + "&" + "MD" + "=" + encode
        log("host: $analyzeUrl")
        log("data: $str")
        val request = HttpJsonRequest(
            analyzeUrl,
            str,
            userAgent,
            encodedDeviceId,
            null,
            { response ->
                val string = response.getString("data")
                val statusPair = parseStatus(string)
                if (statusPair.first == STATUS_OK) {
                    listener?.onSuccess(null)
                } else {
                    listener?.onError(null, statusPair.second)
                }
            },
            { error ->
                log("error rt:9, e: $error")
                listener?.onError(error, error.networkResponse?.statusCode ?: 10100)
            },
        )
        queue.add(request)
    }

    // Asks baseUrl/NOTICE/<productCode> with no body and no common parameters. A response body
    // with notice_revision is success, and otherwise the body's statusCode goes to onError.
    fun createNoticeRequest(callback: ResultListener): HttpJsonRequest {
        var str = baseUrl
        str += "/NOTICE/$productCode"
        log("url: $str")
        return HttpJsonRequest(
            str,
            null,
            userAgent,
            encodedDeviceId,
            null,
            { response ->
                val statusCode = response.getInt("statusCode")
                if (response.has("notice_revision")) {
                    callback.onSuccess(response.getString("notice_revision"))
                } else {
                    callback.onError(null, statusCode)
                }
            },
            { error ->
                log("error notice revision, e: $error")
                val iCode = error.networkResponse?.statusCode
                val revision = error.networkResponse?.headers?.get("notice_revision")
                // A 302 that reaches the error listener still counts as success, using the
                // notice_revision response header, which may be null.
                if (iCode != null && iCode == 302) {
                    callback.onSuccess(revision)
                } else {
                    callback.onError(error, iCode ?: 10100)
                }
            },
        )
    }

    // One MI entry, with the parser's encryptedContacts as mh and one URL as mu.
    private data class QueryData(
        val mh: String?,
        val mu: String,
    )

    companion object {
        private const val DEFAULT_SDK_VERSION = "2.3"

        /**
         * The two response layouts: in the two-part form the code is index 1, and in the four-part
         * form it is index 3.
         */
        private const val SHORT_PART_COUNT = 2
        private const val LONG_PART_COUNT = 4

        private const val STATUS_OK = 0

        private const val DEFAULT_HOST = "https://message-api.example"
        private const val JP_HOST = "https://message-api-jp.example"

        private const val ANALYZE_PATH = "/msg_analyze.do"
        /**
         * Forty zero characters, used as the client key when none was given.
         */
        const val ZERO_KEY = "0000000000000000000000000000000000000000"
        private const val SEPARATOR = "\\|"

        /**
         * Per-URL code widths: 7 characters for message and link replies, 3 for URL-list replies,
         * and the item status always reads the first 3.
         */
        private const val ITEM_CHUNK_LENGTH = 3
        private const val MESSAGE_CHUNK_LENGTH = 7
        private const val URL_CHUNK_LENGTH = 3

        private const val FLAG_TRUE = 1

        /**
         * How long each blocking call waits on its future before giving up with a failure value.
         */
        private const val RESPONSE_TIMEOUT_SECONDS = 5

        /**
         * How many leading session-key characters serve as the encryption key.
         */
        const val KEY_HEX_LENGTH = 32

        private const val KEY_RN = "RN="
        private const val KEY_RT = "RT="
        private const val KEY_PI = "PI="
        private const val KEY_PV = "PV="
        private const val KEY_MD = "MD="
        private const val PARAM_SEPARATOR = "&"

        /**
         * An empty product code gives the default host, and otherwise the region parsed from it
         * picks the JP host or the default.
         */
        fun resolveHost(aCode: String): String {
            if (aCode.isEmpty()) {
                return DEFAULT_HOST
            }
            val region = AppUtils.parseRegion(aCode)
            return if (region == ServerRegion.JP) JP_HOST else DEFAULT_HOST
        }
    }
}
