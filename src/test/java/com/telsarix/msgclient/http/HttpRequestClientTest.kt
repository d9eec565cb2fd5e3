package com.telsarix.msgclient.http

import android.net.Uri
import com.telsarix.msgclient.StandInMsgServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HttpRequestClient's GET and POST calls against the loopback stand-in server. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class HttpRequestClientTest {
    private val server = StandInMsgServer(setOf("phish.example"), revisions = mapOf("41000" to "r3"))
    private val http = HttpRequestClient("app-key-1")
    private val urlList = "RT=7&MD=" + Uri.encode("{\"MU\":[\"http://phish.example/\",\"http://ok.example/\"]}")

    @After
    fun stop() = server.close()

    @Test
    fun postForText_returnsTheTrimmedBody() {
        assertEquals("1|001002", http.postForText("${server.url}/msg_analyze.do", "ua/1", urlList, 5))
    }

    @Test
    fun postForBytes_returnsTheBody() {
        val body = http.postForBytes("${server.url}/msg_analyze.do", "ua/1", "RT=10&MD=" + Uri.encode("{\"AGR\":\"Y\"}"), 5)
        assertEquals("1|", String(body))
    }

    @Test
    fun postForResponseCode_sendsTheHeaders() {
        assertEquals(200, http.postForResponseCode("${server.url}/msg_analyze.do", "ua/1", "RT=9&MD=spam", "Y", 5))
        val request = server.requests.last()
        assertEquals("Y", request["h:adagree"])
        assertEquals("ua/1", request["h:user-agent"])
        assertEquals(32, request["h:client"]!!.length) // one AES block of the encrypted id, in hex
    }

    @Test
    fun postForHeaders_returnsTheRedirectHeaders() {
        val headers = http.postForHeaders("${server.url}/NOTICE/41000", "ua/1", 5)!!
        assertEquals(listOf("r3"), headers.entries.first { it.key.equals("notice_revision", true) }.value)
    }

    @Test
    fun fetchChars_readsUpToTheGivenLength() {
        assertEquals("1|001", String(http.fetchChars("${server.url}/msg_analyze.do?$urlList", "ua/1", 5, 5)))
        assertNull(http.fetchChars("${server.url}/NOTICE/41000", "ua/1", 5, 5))
    }

    @Test
    fun fetchChars_returnsOnlyTheBodyWhenItIsShorter() {
        assertEquals("1|001002", String(http.fetchChars("${server.url}/msg_analyze.do?$urlList", "ua/1", 64, 5)))
    }
}
