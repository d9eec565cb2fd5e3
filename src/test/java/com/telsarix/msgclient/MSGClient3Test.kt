package com.telsarix.msgclient

import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MSGClient3's calls, each against the loopback stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MSGClient3Test {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StandInMsgServer(setOf("phish.example"), revisions = mapOf("41000" to "r7"))
    private val client = MSGClient3(context, "41000", "app-key-1", baseUrl = server.url)

    @After
    fun stop() = server.close()

    @Test
    fun sendBlockList_getsAVerdictPerUrl() = runBlocking {
        val result = client.sendBlockList(listOf("http://phish.example/login", "https://safe.example/"))!!
        assertEquals(0, result.getResultCode())
        assertEquals(listOf("http://phish.example/login"), result.getSpamItems().map { it.first })
        assertEquals(2, result.getResults().size)
    }

    @Test
    fun sendReport_checksTheOneUrl() = runBlocking {
        val result = client.sendReport("http://phish.example/a", "01012345678", "SMS")!!
        assertTrue(result.hasSpam())
        val sent = JSONObject(server.requests.last()["MD"]!!)
        assertEquals("01012345678", sent.getString("SC"))
        assertEquals("SMS", sent.getString("AL"))
    }

    @Test
    fun sendPhoneInfo_sendsTheMessageEncrypted() = runBlocking {
        // READ_CONTACTS is not granted: the dialable number is normalised and the status is "U".
        val content = client.buildPhoneRequest(context, "010-1234-5678", "visit phish.example now", null, "com.sms", true)
        val result = client.sendPhoneInfo(content)!!
        assertTrue(result.hasSpam())
        val sent = JSONObject(server.requests.last()["md"]!!)
        assertEquals("visit phish.example now", sent.getString("OM"))
        assertEquals("com.sms", sent.getString("PNM"))
        assertEquals("01012345678", sent.getString("MON"))
        assertEquals("U", sent.getString("PNB"))
        assertFalse(server.requests.last()["MD"]!!.contains("phish"))
    }

    @Test
    fun sendDeviceInfo_sendsTheDeviceEncrypted() = runBlocking {
        val result = client.sendDeviceInfo(client.buildDeviceInfo(context, "SKT", "ad-id-1"))!!
        assertEquals(0, result.getResultCode())
        val request = server.requests.last()
        assertEquals("Y", request["h:adagree"])
        assertEquals("SKT", JSONObject(request["md"]!!).getString("CA"))
    }

    @Test
    fun sendFilterFlag_sendsTheConsent() = runBlocking {
        assertEquals(0, client.sendFilterFlag(false)!!.getResultCode())
        assertEquals("N", JSONObject(server.requests.last()["MD"]!!).getString("AGR"))
    }

    @Test
    fun fetchToken_readsTheSecurityPatchLag() = runBlocking {
        val result = client.fetchToken()!!
        val sentPatch = JSONObject(server.requests.last()["md"]!!).getString("SUD")
        assertEquals(sentPatch, android.os.Build.VERSION.SECURITY_PATCH)
        val lag = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(sentPatch), java.time.LocalDate.parse("2025-06-01"))
        assertEquals(Pair("2025-06-01", maxOf(lag, 0L).toInt()), result.getSud())
    }

    @Test
    fun fetchSessionId_readsTheNoticeRevisionHeader() = runBlocking {
        assertEquals("r7", client.fetchSessionId())
        assertNull(MSGClient3(context, "41001", "app-key-1", baseUrl = server.url).fetchSessionId())
    }

    @Test
    fun requestBlock_buildsTheBlockPageUrl() {
        assertEquals(
            "${server.url}/filt_vpn_bloc.do?lang=en&PJ=007&MD=http%3A%2F%2Fphish.example%2F%3Fa%3D1&CA=3",
            client.requestBlock("http://phish.example/?a=1", "007", "3", model.Language.EN)
        )
    }
}
