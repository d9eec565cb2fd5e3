package com.telsarix.msgclient

import android.util.Base64
import com.android.volley.ExecutorDelivery
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import listeners.ResultListener
import model.AppInfo
import model.ContentInfo
import model.DeviceInfo
import model.ReportInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** MsgClient's calls (through MSGInterface2 and Volley), each against the loopback stand-in server. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class MsgClientTest {
    private val server = StandInMsgServer(setOf("phish.example"), groupWidth = 7, revisions = mapOf("41000" to "r9"))
    private val client = MsgClient("41000", "", AppInfo("app-key-1", "1.0", "com.app", "7", false), server.url)
    private val delivery = Executors.newSingleThreadExecutor()
    private val queue = RequestQueue(NoCache(), BasicNetwork(HurlStack()), 2, ExecutorDelivery(delivery)).apply { start() }

    @After
    fun stop() {
        queue.stop()
        delivery.shutdown()
        server.close()
    }

    /** A listener whose outcome is "ok:value" or "error:code". */
    private class Outcome : ResultListener {
        val future = CompletableFuture<String>()
        override fun onSuccess(value: String?) { future.complete("ok:$value") }
        override fun onError(error: VolleyError?, code: Int) { future.complete("error:$code") }
        fun get(): String = future.get(10, TimeUnit.SECONDS)
    }

    private fun send(request: Request<*>) { queue.add(request) }

    @Test
    fun analyzeMessages_flagsTheLinkInTheMessage() {
        val result = client.analyzeMessages("your parcel: http://phish.example/track", queue)!!
        assertEquals(listOf(Pair("http://phish.example/track", 1)), result.items)
        assertTrue(result.complete)
    }

    @Test
    fun checkUrl_getsTheVerdict() {
        val result = client.checkUrl("https://safe.example/", "0101234", "SMS", queue)
        assertEquals(listOf(Pair("https://safe.example/", 2)), result.items)
    }

    @Test
    fun checkUrls_reportsThroughTheCallback() {
        val future = CompletableFuture<MSGResult>()
        send(client.checkUrls(listOf("http://phish.example/", "http://ok.example/")) { future.complete(it) })
        assertEquals(listOf(1, 2), future.get(10, TimeUnit.SECONDS).items.map { it.second })
    }

    @Test
    fun checkUrls_withNoUrlsReportsAnEmptyResult() {
        val future = CompletableFuture<MSGResult>()
        send(client.checkUrls(emptyList()) { future.complete(it) })
        assertTrue(future.get(10, TimeUnit.SECONDS).items.isEmpty())
    }

    @Test
    fun checkUrls_reportsANetworkErrorThroughTheCallback() {
        val offline = MsgClient("41000", "", AppInfo("app-key-1", "1.0", "com.app", "7", false), "http://127.0.0.1:1")
        val future = CompletableFuture<MSGResult>()
        send(offline.checkUrls(listOf("http://ok.example/")) { future.complete(it) })
        assertEquals(10100, future.get(10, TimeUnit.SECONDS).resultCode)
    }

    @Test
    fun sendInfo_sendsTheMessageEncrypted() {
        val status = client.sendInfo(ContentInfo(0L, "go to phish.example", "com.sms", "0101234", "N"), queue)
        assertEquals(Pair(0, 1), status)
        assertEquals("go to phish.example", JSONObject(server.requests.last()["md"]!!).getString("OM"))
    }

    @Test
    fun sendContent_reportsSuccess() {
        val outcome = Outcome()
        client.sendContent("hello", "com.sms", "0101234", 0L, queue, outcome)
        assertEquals("ok:null", outcome.get())
        assertEquals("0101234", JSONObject(server.requests.last()["md"]!!).getString("MON"))
    }

    @Test
    fun sendItem_returnsTheHttpStatus() {
        assertEquals(200, client.sendItem(DeviceInfo("45005", "14", "Pixel", "SKT", null), "send-1", queue))
        assertEquals("Pixel", JSONObject(server.requests.last()["md"]!!).getString("MN"))
    }

    @Test
    fun createItemRequest_reportsTheTag() {
        val outcome = Outcome()
        send(client.createItemRequest(DeviceInfo("45005", "14", "Pixel", "SKT", null), "send-2", outcome))
        assertEquals("ok:send-2", outcome.get())
    }

    @Test
    fun sendTermsContent_sendsTheConsent() {
        val outcome = Outcome()
        send(client.sendTermsContent(true, outcome))
        assertEquals("ok:null", outcome.get())
        assertEquals("Y", JSONObject(server.requests.last()["MD"]!!).getString("AGR"))
    }

    @Test
    fun reportItem_sendsThePayload() {
        val outcome = Outcome()
        client.reportItem(ReportInfo("spam from 0101234"), queue, outcome)
        assertEquals("ok:null", outcome.get())
        assertEquals("spam from 0101234", server.requests.last()["MD"])
    }

    @Test
    fun requestStatus_readsTheRevisionFromTheRedirect() {
        val outcome = Outcome()
        send(client.requestStatus(outcome))
        assertEquals("ok:r9", outcome.get())
    }

    @Test
    fun encode_isUrlSafeBase64() {
        assertEquals("41000", String(Base64.decode(MsgClient.encode("41000"), Base64.URL_SAFE)))
    }
}
