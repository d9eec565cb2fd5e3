package com.telsarix.msgclient

import com.android.volley.ExecutorDelivery
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import kotlinx.coroutines.runBlocking
import model.AppInfo
import model.DeviceInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale
import java.util.concurrent.Executors

/** The rules and error paths the msgclient calls rest on. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class MsgRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun serverFollowsTheProductCodeUnlessAUrlIsGiven() {
        assertEquals("https://message-jp.example", MSGClient3(context, "11005", "k").getRequestId())
        assertEquals("https://message.example", MSGClient3(context, "41000", "k").getRequestId())
        assertEquals("https://message-stg.example", MSGClient3(context, "11005", "k", debugMode = true).getRequestId())
        assertEquals("http://127.0.0.1:1", MSGClient3(context, "11005", "k", baseUrl = "http://127.0.0.1:1").getRequestId())
    }

    @Test
    fun failuresBecomeErrorCodes() = runBlocking {
        StandInMsgServer(emptySet()).use { server ->
            val client = MSGClient3(context, "41000", "k", baseUrl = server.url)
            // Over 100 URLs go out as an empty list; the server's refusal code reaches the result.
            val refused = client.sendBlockList((0..100).map { "http://h$it.example/" })!!
            assertEquals(-1, refused.getResultCode())
            assertEquals(401, refused.getFlagCount())
            assertEquals(200, refused.getPassCount())
        }
        // Nothing listens any more: no response gives 10100 and status -1.
        val gone = StandInMsgServer(emptySet()).let { it.close(); it.url }
        val failed = MSGClient3(context, "41000", "k", baseUrl = gone).sendFilterFlag(true)!!
        assertEquals(Pair(10100, -1), Pair(failed.getFlagCount(), failed.getPassCount()))
        assertNull(MSGClient3(context, "41000", "k", baseUrl = gone).fetchSessionId())

        val delivery = Executors.newSingleThreadExecutor()
        val queue = RequestQueue(NoCache(), BasicNetwork(HurlStack()), 1, ExecutorDelivery(delivery)).apply { start() }
        val old = MsgClient("41000", "", AppInfo("k", "1.0", "com.app", "7", false), gone)
        assertEquals(10100, old.checkUrl("http://a.example/", null, null, queue).resultCode)
        assertEquals(-1, old.sendItem(DeviceInfo(null, "14", "Pixel", null, null), null, queue))
        queue.stop()
        delivery.shutdown()
    }

    @Test
    fun blockPageUrlNeedsNonNegativeCodes() {
        val client = MSGClient3(context, "41000", "k", baseUrl = "http://127.0.0.1:1")
        assertNull(client.requestBlock("http://a.example/", "7", "-1"))
        assertNull(client.requestBlock("http://a.example/", "x7", "3"))
        val before = Locale.getDefault()
        Locale.setDefault(Locale.KOREA)
        try {
            assertEquals("http://127.0.0.1:1/filt_vpn_bloc.do?lang=kr&PJ=7&MD=a.example&CA=3", client.requestBlock("a.example", "7", "3"))
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun onlySmsStatusChecksSendTheSender() = runBlocking {
        StandInMsgServer(emptySet()).use { server ->
            val client = MSGClient3(context, "41000", "k", baseUrl = server.url)
            client.sendPhoneInfo(client.buildPhoneRequest(context, "0101234", "hi", null, "com.sms", false))
            val sent = JSONObject(server.requests.last()["md"]!!)
            assertFalse(sent.has("MON") || sent.has("PNB"))
            // With READ_CONTACTS, a number no contact holds is sent normalised with status "N".
            org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.READ_CONTACTS)
            client.sendPhoneInfo(client.buildPhoneRequest(context, "010-1234", "hi", null, "com.sms", true))
            val checked = JSONObject(server.requests.last()["md"]!!)
            assertEquals(Pair("0101234", "N"), Pair(checked.getString("MON"), checked.getString("PNB")))
        }
    }
}
