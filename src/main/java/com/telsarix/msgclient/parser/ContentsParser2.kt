/*
 * Finds URLs in message text with Android's WEB_URL pattern and either masks them or collects
 * them. maskUrls rewrites each match through maskUrl. extractContacts gathers up to 100 matches
 * and drops those matching the local part or domain of an email address. It passes the rest
 * through filterUrls and stores the hex form of the encrypted full text in a ParsedContents. Both
 * text methods are @Synchronized on the instance, so they do not run concurrently on one instance.
 */
package com.telsarix.msgclient.parser

import android.util.Patterns
import com.telsarix.msgclient.AppUtils
import com.telsarix.msgclient.security.CryptoUtils
import java.net.MalformedURLException
import java.net.URL

/**
 * 메시지 텍스트에서 URL을 추출·마스킹하는 유틸리티 클래스.
 */
@Deprecated(
    message = "MSGClient2 의 사용 중단으로 Deprecated."
)
class ContentsParser2 {

    /** URL의 프로토콜을 보존하고, 처음 5글자를 '*****'로 치환. 5글자 이하이면 '*****'만 반환 */
    fun maskUrl(url: String): String {
        // protocol 분리
        val (protocol, body) = when {
            url.startsWith("http://", ignoreCase = true) && url.length > 7 -> "http://" to url.substring(7)
            url.startsWith("https://", ignoreCase = true) && url.length > 8 -> "https://" to url.substring(8)
            url.startsWith("ftp://", ignoreCase = true) && url.length > 6 -> "ftp://" to url.substring(6)
            url.startsWith("ftps://", ignoreCase = true) && url.length > 7 -> "ftps://" to url.substring(7)
            url.startsWith("rtp://", ignoreCase = true) && url.length > 6 -> "rtp://" to url.substring(6)
            url.startsWith("rtps://", ignoreCase = true) && url.length > 7 -> "rtps://" to url.substring(7)
            url.startsWith("rtsp://", ignoreCase = true) && url.length > 7 -> "rtsp://" to url.substring(7)
            url.startsWith("rtsps://", ignoreCase = true) && url.length > 8 -> "rtsps://" to url.substring(8)
            else -> "" to url
        }

        // 프로토콜 제외 문자열의 처음 5글자를 '*****'로 치환
        val masked = if (body.length > 5) {
            "$protocol*****${body.substring(5)}"
        } else {
            "*****"
        }
        return masked
    }

    /** 한글이 포함된 URL 중 호스트를 얻지 못했거나, 한글 호스트가 도메인 패턴에 맞지 않는 URL을 제외하고 반환 */
    fun filterUrls(urlList: List<String>): List<String> {
        val filtered = mutableListOf<String>()
        for (urlStr in urlList) {
            // URLs with no Hangul syllable (U+AC00 to U+D7A3) are kept without parsing.
            if (!Regex("[\uac00-\ud7a3]").containsMatchIn(urlStr)) {
                filtered.add(urlStr)
                continue
            }

            val url = try {
                URL(urlStr)
            } catch (e: MalformedURLException) {
                try { URL("http://$urlStr") } catch (_: Exception) { null }
            } catch (_: Exception) { null }

            val host = url?.host ?: continue
            if (Regex("[\uac00-\ud7a3]").containsMatchIn(host)) {
                // The Hangul host is kept when the DOMAIN_NAME pattern matches anywhere in it,
                // because find accepts a partial match.
                if (Patterns.DOMAIN_NAME.matcher(host).find()) {
                    filtered.add(urlStr)
                }
            } else {
                filtered.add(urlStr)
            }
        }
        return filtered
    }

    /**
     * [data]에서 URL을 [String.replace]로 일괄 마스킹 후 결과값 반환.
     * URL이 하나도 검출되지 않았으면 [data] 자체를 반환한다.
     */
    @Synchronized
    fun maskUrls(data: String?): String? {
        if(data == null || data.isEmpty()) return data
        var maskedUrls: String? = data
        val urlPattern = Patterns.WEB_URL
        val matcher = urlPattern.matcher(data)
        var urlCount = 0
        // 최대 100개의 URL까지만 처리
        while(urlCount < 100 && matcher.find()) {
            val sourceUrl = matcher.group()
            val maskedUrl = maskUrl(sourceUrl)
            maskedUrls = maskedUrls?.replace(sourceUrl, maskedUrl)
            urlCount++
        }
        return maskedUrls
    }

    /**
     * [data]에서 메일 주소의 일부로 검출된 것을 제외한 URL을 추출하고,
     * 암호화한 [data]와 함께 [ParsedContents]로 반환.
     * URL은 최대 100개까지 검출.
     */
    @Synchronized
    fun extractContacts(data: String?): ParsedContents {
        val parsed = ParsedContents()
        // Null or empty input returns the default ParsedContents with nothing filled in.
        if(data == null || data.isEmpty()) return parsed

        val maskedUrls = mutableListOf<String>()
        val urlPattern = Patterns.WEB_URL
        val urlMatcher = urlPattern.matcher(data)
        var urlCount = 0
        while(urlCount < 100 && urlMatcher.find()) {
            val maskedUrl = urlMatcher.group()
            maskedUrls.add(maskedUrl)
            urlCount++
        }

        val emailMatcher = Patterns.EMAIL_ADDRESS.matcher(data)
        val emailAddresses = mutableListOf<Pair<String, String>>()
        while(emailMatcher.find()) {
            val emailAddress = emailMatcher.group()
            val splitEmailAddresses = emailAddress.split("@")
            // Only a match with exactly one "@" is split into its local part and domain.
            if(splitEmailAddresses.size == 2) {
                emailAddresses.add(Pair(splitEmailAddresses[0], splitEmailAddresses[1]))
            }
        }

        for(emailAddress in emailAddresses) {
            val id = emailAddress.first
            val host = emailAddress.second
            val maskedIdUrl = maskedUrls.firstOrNull { it.endsWith(id) }
            if(maskedIdUrl != null) {
                maskedUrls.remove(maskedIdUrl)
            }
            val maskedHostUrl = maskedUrls.firstOrNull { it.startsWith(host) }
            if(maskedHostUrl != null) {
                maskedUrls.remove(maskedHostUrl)
            }
        }

        if(maskedUrls.isNotEmpty()) {
            // When every URL was removed, urls keeps its default value.
            parsed.urls = filterUrls(maskedUrls)
        }
        try {
            // If encryption throws, encryptedContacts stays unset, but the URLs already found are
            // still returned.
            val contacts = CryptoUtils.encrypt(data)
            parsed.encryptedContacts = AppUtils.toHex(contacts)
        } catch(_: Exception) {
            // 암호화 실패 무시
        }
        return parsed
    }
}
