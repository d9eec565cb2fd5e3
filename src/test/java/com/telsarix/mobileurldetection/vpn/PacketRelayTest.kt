package com.telsarix.mobileurldetection.vpn

import android.content.Context
import app.session2.SessionCache
import com.telsarix.mobileurldetection.vpn.detector.tunnel.RelayTunnel
import com.telsarix.mobileurldetection.vpn.detector.tunnel.RemoteTunnel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import packet.Ipv4Header
import packet.Protocol
import packet.UdpHeader
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.DatagramChannel
import java.nio.channels.Selector

@RunWith(RobolectricTestRunner::class)
class PacketRelayTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app = Packets.ip(10, 8, 0, 1)
    private val loopback = Packets.ip(127, 0, 0, 1)

    @Test
    fun checksumsOfIpv4TcpAndUdpHeadersAreRight() {
        // the RFC 1071 example header: 4500 0073 0000 4000 4011 xxxx c0a8 0001 c0a8 00c7 -> b861
        val header = intArrayOf(0x45, 0, 0, 0x73, 0, 0, 0x40, 0, 0x40, 0x11, 0xAB, 0xCD, 0xc0, 0xa8, 0, 1, 0xc0, 0xa8, 0, 0xc7)
            .map { it.toByte() }.toByteArray()
        Ipv4Header(header, 0).updateChecksum()
        assertEquals(0xb861.toShort(), Ipv4Header(header, 0).checksum)

        // odd-length payloads exercise the padding byte
        val tcp = Packets.tcp(app, 40100, loopback, 80, "GET / HTTP/1.1\r\n\r\nx".toByteArray())
        val udp = Packets.udp(app, 40101, loopback, 53, byteArrayOf(1, 2, 3, 4, 5))
        for (packet in listOf(tcp, udp)) {
            assertEquals(0xFFFF, Packets.onesComplementSum(packet, 0, 20))
            assertEquals(0xFFFF, Packets.transportSum(packet))
        }
    }

    @Test
    fun udpRelayForwardsAndWritesTheReplyPacketBack() {
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { server ->
            val packet = Packets.udp(app, 40200, loopback, server.localPort, "ping".toByteArray())
            val ip = Ipv4Header(packet, 0)
            val udp = UdpHeader(ip, packet, ip.headerLength)
            val session = SessionCache.getOrCreateSession(Protocol.UDP, udp.sourcePort, udp.destinationPort, ip.destinationAddress)
            val remote = RemoteTunnel(DatagramChannel.open(), null)
            val tun = ByteArrayOutputStream()
            val relay = RelayTunnel(context, session, remote, tun, 1500)
            relay.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), server.localPort))
            relay.handleHeader(udp)

            val received = DatagramPacket(ByteArray(100), 100)
            server.receive(received)
            assertEquals("ping", String(received.data, 0, received.length))
            server.send(DatagramPacket("pong!".toByteArray(), 5, received.socketAddress))

            Selector.open().use { selector ->
                remote.register(selector)
                assertTrue(selector.select(3000) > 0)
                remote.controller!!.flush()
            }

            val reply = tun.toByteArray()
            val replyIp = Ipv4Header(reply, 0)
            val replyUdp = UdpHeader(replyIp, reply, replyIp.headerLength)
            assertEquals(loopback, replyIp.sourceAddress)
            assertEquals(app, replyIp.destinationAddress)
            assertEquals(server.localPort.toShort(), replyUdp.sourcePort)
            assertEquals(40200.toShort(), replyUdp.destinationPort)
            assertEquals(20 + 8 + 5, replyIp.totalLength)
            assertEquals("pong!", String(reply, 28, 5))
            assertEquals(0xFFFF, Packets.onesComplementSum(reply, 0, 20))
            assertEquals(0xFFFF, Packets.transportSum(reply))
            relay.close()
        }
    }
}
