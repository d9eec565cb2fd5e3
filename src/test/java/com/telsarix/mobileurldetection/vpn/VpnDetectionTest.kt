package com.telsarix.mobileurldetection.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.data.model.NotificationBuilder
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import com.telsarix.mobileurldetection.vpn.detector.DetectionThread
import com.telsarix.mobileurldetection.vpn.detector.VpnPrepareActivity
import com.telsarix.mobileurldetection.vpn.detector.UdpKeepAlive
import com.telsarix.mobileurldetection.whitelist.WhitelistScope
import detection.DetectData
import detection.LogCategory
import detection.VerifiedUrlData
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
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import packet.Ipv4Header
import packet.TcpHeader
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

    private val threads = mutableListOf<DetectionThread>()

    @After
    fun tearDown() {
        threads.forEach { it.stopForwarding() }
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
        return DetectionThread(service, detector.vpnController.detector.vpnConfig).also { threads.add(it) }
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
    fun detectionStartsOnceTheUserGivesVpnConsent() {
        ShadowVpnService.setPrepareResult(Intent("consent")) // consent not given yet
        var started = 0
        val config = VpnConfig.VpnConfigFactory(context).newHttpBuilder().build(notification()).build()
        detector.startDetection(config) { started++ }
        val prepare = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(VpnPrepareActivity::class.java, prepare).create().get()
        val consent = shadowOf(activity).nextStartedActivityForResult.intent
        ShadowVpnService.setPrepareResult(null) // the user gives consent
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LogCategory.VPN_HTTP, detector.vpnController.detector.detectingType)
        assertEquals(0, started) // only once the service reports started
    }

    /**
     * An app connection through the VPN: its SYN packet is turned towards the local proxy (as the
     * TUN would carry it back to the kernel), then the connection the kernel makes from the app's
     * port to the proxy sends [request].
     */
    private fun freePort(): Int = ServerSocket(0).use { it.localPort }

    private fun connectThroughVpn(appPort: Int, server: ServerSocket, request: ByteArray): Socket {
        val thread = detectionThread()
        val proxyPort = thread.startForwarding()
        val tun = ByteArrayOutputStream()
        thread.handlePacket(Packets.tcp(app, appPort, loopback, server.localPort, ByteArray(0), 0x02), tun)
        val toProxy = tun.toByteArray()
        val ip = Ipv4Header(toProxy, 0)
        val tcp = TcpHeader(ip, toProxy, 20)
        assertEquals(loopback, ip.sourceAddress)
        assertEquals(app, ip.destinationAddress)
        assertEquals(proxyPort.toShort(), tcp.destinationPort)
        assertEquals(0xFFFF, Packets.transportSum(toProxy))

        // the proxy's answer to the app is turned back into a packet from the server
        val back = ByteArrayOutputStream()
        thread.handlePacket(Packets.tcp(app, proxyPort, loopback, appPort, ByteArray(0), 0x12), back)
        val fromServer = back.toByteArray()
        assertEquals(loopback, Ipv4Header(fromServer, 0).sourceAddress)
        assertEquals(server.localPort.toShort(), TcpHeader(Ipv4Header(fromServer, 0), fromServer, 20).sourcePort)

        val socket = Socket()
        socket.reuseAddress = true
        socket.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), appPort))
        socket.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), proxyPort), 3000)
        socket.getOutputStream().write(request)
        return socket
    }

    private fun Socket.readFully(count: Int): String {
        val bytes = ByteArray(count)
        var n = 0
        while (n < count) n += getInputStream().read(bytes, n, count - n)
        return String(bytes)
    }

    @Test
    fun httpRequestInAPacketYieldsItsUrl() {
        start { newHttpBuilder() }
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val request = "GET /path?q=1 HTTP/1.1\r\nHost: www.example.test\r\nUser-Agent: t\r\n\r\n"
            connectThroughVpn(freePort(), server, request.toByteArray()).use { app ->
                assertEquals(listOf("http://www.example.test/path?q=1"), awaitDetected(1))
                server.accept().use { remote ->
                    assertEquals(request, remote.readFully(request.length))
                    remote.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".toByteArray())
                }
                assertEquals("HTTP/1.1 204 No Content\r\n\r\n", app.readFully(27))
            }
        }
    }

    @Test
    fun urlReportedUnsafeIsBlockedWhenRequestedAgain() {
        start { newHttpBuilder() }
        val unsafe = CopyOnWriteArrayList<DetectData>()
        detector.detectWebHistory { _, data, _ -> unsafe.add(data) }
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val request = "GET /bad HTTP/1.1\r\nHost: bad.example.test\r\n\r\n"
            connectThroughVpn(freePort(), server, request.toByteArray()).use { app ->
                val url = awaitDetected(1).single()
                // the app's server check answers "unsafe" (WebFilteringSdkController reports it back)
                detector.reportVerifiedUrl(context, VerifiedUrlData(url, false, "category-3"))
                server.accept().use { remote ->
                    remote.readFully(request.length)
                    app.getOutputStream().write(request.toByteArray())
                    remote.readFully(request.length)
                }
                val end = System.currentTimeMillis() + 3000
                while (unsafe.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
                assertEquals(listOf(url to "category-3"), unsafe.flatMap { it.items }.map { it.rawValue to it.verifiedData })
                assertEquals(1, detected.flatMap { it.items }.size)
            }
        }
    }

    @Test
    fun httpsClientHelloYieldsItsHost() {
        start { newVpnDomainBuilder() }
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            connectThroughVpn(freePort(), server, Packets.clientHello("secure.example.test")).use {
                assertEquals(listOf("https://secure.example.test"), awaitDetected(1))
            }
        }
    }

    @Test
    fun whitelistedHostIsNotInspected() {
        start { newHttpBuilder() }
        detector.whitelistManager.add(context, "white.example.test", WhitelistScope.VPN)
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val request = "GET / HTTP/1.1\r\nHost: white.example.test\r\n\r\n"
            connectThroughVpn(freePort(), server, request.toByteArray()).use {
                server.accept().use { remote -> assertEquals(request, remote.readFully(request.length)) }
                Thread.sleep(400)
                assertTrue(detected.isEmpty())
            }
        }
    }

    @Test
    fun startCallbackRunsOnceTheServiceReportsStarted() {
        var started = 0
        val config = VpnConfig.VpnConfigFactory(context).newHttpBuilder().build(notification()).build()
        detector.startDetection(config) { started++ }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, started)
        // what DetectionThread does once the TUN interface is up
        detector.vpnController.detector.notifyServiceStarted()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, started)
        assertEquals(LogCategory.VPN_HTTP, detector.vpnController.detector.detectingType)
    }
}
