package com.telsarix.mobileurldetection.vpn

import android.content.Context
import android.os.Looper
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.data.model.NotificationBuilder
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import com.telsarix.mobileurldetection.vpn.detector.DetectionThread
import com.telsarix.mobileurldetection.vpn.detector.UdpKeepAlive
import com.telsarix.mobileurldetection.whitelist.WhitelistScope
import detection.DetectData
import detection.LogCategory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VpnDetectionTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val detector = MobileUrlDetector.getInstance()
    private val detected = CopyOnWriteArrayList<DetectData>()
    private val app = Packets.ip(10, 8, 0, 1)
    private val loopback = Packets.ip(127, 0, 0, 1)

    @Before
    fun setUp() {
        UdpKeepAlive.host = "127.0.0.1"
        ShadowVpnService.setPrepareResult(null) // the user has given VPN consent
        detector.registerDetectListener { _, data, _ -> detected.add(data) }
    }

    @After
    fun tearDown() {
        detector.vpnController.detector.notifyServiceStopped(true)
    }

    private fun notification() = NotificationConfig.NotificationConfigFactory()
        .notification(NotificationBuilder(context).build())
        .notificationId(1105)
        .build()

    private fun start(factory: VpnConfig.VpnConfigFactory.() -> VpnConfig.TypedConfigBuilder) {
        val config = VpnConfig.VpnConfigFactory(context).factory()
            .build(notification())
            .setAllowedApplications(listOf("com.android.chrome"))
            .build()
        detector.startDetection(config) {}
    }

    private fun detectionThread(): DetectionThread {
        val service = Robolectric.buildService(VpnGuardService::class.java).create().get()
        return DetectionThread(service, detector.vpnController.detector.vpnConfig)
    }

    private fun awaitDetected(count: Int): List<String> {
        val end = System.currentTimeMillis() + 3000
        while (detected.flatMap { it.items }.size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        return detected.flatMap { it.items }.map { it.rawValue }
    }

    @Test
    fun detectorStartsAndStopsTheServiceThroughIntents() {
        start { newHttpBuilder() }
        assertEquals(LogCategory.VPN_HTTP, detector.vpnController.detector.detectingType)
        var stopped = false
        detector.stopVpn(context) { stopped = true }

        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        val startIntent = shadowApp.nextStartedService
        val stopIntent = shadowApp.nextStartedService
        assertEquals(VpnDetectionService.getInstance().startAction, startIntent.action)
        assertEquals(context.packageName, startIntent.`package`)
        assertEquals(VpnDetectionService.getInstance().stopAction, stopIntent.action)

        val controller = Robolectric.buildService(VpnGuardService::class.java, startIntent).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertEquals(1105, service.lastForegroundNotificationId)

        controller.withIntent(stopIntent).startCommand(0, 2)
        assertTrue(service.isStoppedBySelf)
        assertTrue(service.isForegroundStopped)
        // the detection thread ends (here at once: the host has no TUN device), then the stop completes
        val end = System.currentTimeMillis() + 3000
        while (!stopped && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(stopped)
        assertEquals(LogCategory.NONE, detector.vpnController.detector.detectingType)
    }

    @Test
    fun httpRequestInAPacketYieldsItsUrl() {
        start { newHttpBuilder() }
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val request = "GET /path?q=1 HTTP/1.1\r\nHost: www.example.test\r\nUser-Agent: t\r\n\r\n".toByteArray()
            detectionThread().handlePacket(Packets.tcp(app, 40001, loopback, server.localPort, request), ByteArrayOutputStream())

            assertEquals(listOf("http://www.example.test/path?q=1"), awaitDetected(1))
            // and the request went on to the server
            val received = ByteArray(request.size)
            server.accept().getInputStream().use { var n = 0; while (n < received.size) n += it.read(received, n, received.size - n) }
            assertEquals(String(request), String(received))
        }
    }

    @Test
    fun httpsClientHelloYieldsItsHost() {
        start { newVpnDomainBuilder() }
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            detectionThread().handlePacket(
                Packets.tcp(app, 40002, loopback, server.localPort, Packets.clientHello("secure.example.test")),
                ByteArrayOutputStream()
            )
            assertEquals(listOf("https://secure.example.test"), awaitDetected(1))
        }
    }

    @Test
    fun whitelistedHostIsNotInspected() {
        start { newHttpBuilder() }
        detector.whitelistManager.add(context, "white.example.test", WhitelistScope.VPN)
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val request = "GET / HTTP/1.1\r\nHost: white.example.test\r\n\r\n".toByteArray()
            detectionThread().handlePacket(Packets.tcp(app, 40003, loopback, server.localPort, request), ByteArrayOutputStream())
            val received = ByteArray(request.size)
            server.accept().getInputStream().use { var n = 0; while (n < received.size) n += it.read(received, n, received.size - n) }
            assertEquals(String(request), String(received))
            Thread.sleep(400)
            assertTrue(detected.isEmpty())
        }
    }
}
