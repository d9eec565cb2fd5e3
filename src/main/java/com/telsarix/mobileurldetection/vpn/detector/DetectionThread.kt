package com.telsarix.mobileurldetection.vpn.detector

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import app.common.CommonMethods
import app.log.VpnLogger
import app.session.Session
import app.session2.SessionCache
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.detector.gateway.Gateway
import com.telsarix.mobileurldetection.vpn.detector.tunnel.RelayTunnel
import com.telsarix.mobileurldetection.vpn.detector.tunnel.RemoteTunnel
import com.telsarix.mobileurldetection.vpn.detector.tunnel.TunnelWriter
import packet.Ipv4Header
import packet.Protocol
import packet.TcpHeader
import packet.UdpHeader
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.nio.channels.Selector
import java.nio.channels.SocketChannel

/**
 * The local VPN's worker: opens the TUN interface for the allowed apps, reads its IP packets and
 * hands each session's payloads to a Gateway (TCP) or a RelayTunnel (UDP). Replies from the
 * servers are read on a second thread (a selector over the remote tunnels).
 *
 * Needs a TUN device: where establish() gives none (no VPN consent, or a host without TUN),
 * the thread reports the service stopped and ends.
 */
class DetectionThread(
    private val vpnService: VpnService,
    private val config: VpnConfig,
) : Thread("DetectionThread") {

    companion object {
        const val MTU = 1500
        const val ADDRESS = "10.8.0.1"
    }

    private val relays = HashMap<Short, RelayTunnel>()
    private val gateways = HashMap<Short, Gateway>()
    private val remotes = ArrayList<RemoteTunnel>()
    private var selector: Selector? = null

    override fun run() {
        val tun = try {
            establish()
        } catch (e: Throwable) {
            // no TUN device on this host (or no VPN consent)
            VpnLogger.error("establish failed", e)
            null
        }
        val detector = MobileUrlDetector.getInstance().vpnController.detector
        if (tun == null) {
            detector.notifyServiceStopped()
            return
        }
        detector.notifyServiceStarted()
        val selector = Selector.open().also { this.selector = it }
        val reader = Thread({ readRemotes(selector) }, "DetectionThread-remote").apply { start() }
        val input = FileInputStream(tun.fileDescriptor)
        val output = FileOutputStream(tun.fileDescriptor)
        try {
            val buffer = ByteArray(MTU)
            while (!isInterrupted) {
                val length = input.read(buffer)
                if (length > 0) handlePacket(buffer.copyOf(length), output)
            }
        } catch (e: IOException) {
            VpnLogger.error("tun read failed", e)
        } finally {
            reader.interrupt()
            selector.close()
            synchronized(remotes) { remotes.forEach { runCatching { it.close() } } }
            relays.values.forEach { it.close() }
            gateways.values.forEach { it.stop(); it.release() }
            runCatching { tun.close() }
            detector.notifyServiceStopped()
        }
    }

    private fun establish(): ParcelFileDescriptor? {
        val builder = vpnService.Builder()
            .setMtu(MTU)
            .addAddress(ADDRESS, 32)
            .addRoute("0.0.0.0", 0)
        for (app in config.allowedApplications) {
            try {
                builder.addAllowedApplication(app)
            } catch (e: PackageManager.NameNotFoundException) {
                VpnLogger.warn("not installed: $app")
            }
        }
        for (app in config.disallowedApplications) {
            try {
                builder.addDisallowedApplication(app)
            } catch (e: PackageManager.NameNotFoundException) {
                VpnLogger.warn("not installed: $app")
            }
        }
        config.configureIntent?.let { builder.setConfigureIntent(it) }
        return builder.establish()
    }

    /** One IP packet read from the TUN interface. */
    fun handlePacket(packet: ByteArray, output: OutputStream) {
        val ip = Ipv4Header(packet, 0)
        when (Protocol.fromNumber(ip.protocol)) {
            Protocol.UDP -> {
                val udp = UdpHeader(ip, packet, ip.headerLength)
                val session = SessionCache.getOrCreateSession(Protocol.UDP, udp.sourcePort, udp.destinationPort, ip.destinationAddress)
                val relay = relays[udp.sourcePort] ?: run {
                    resolveOwner(vpnService, session, ip.sourceAddress)
                    val remote = openRemote(DatagramChannel.open(), ip.destinationAddress, udp.destinationPort)
                    RelayTunnel(vpnService, session, remote, output, MTU).also { relays[udp.sourcePort] = it }
                }
                relay.handleHeader(udp)
            }
            Protocol.TCP -> {
                val tcp = TcpHeader(ip, packet, ip.headerLength)
                val start = ip.headerLength + tcp.dataOffset
                val end = minOf(ip.totalLength, packet.size)
                if (end <= start) return
                val session = SessionCache.getOrCreateSession(Protocol.TCP, tcp.sourcePort, tcp.destinationPort, ip.destinationAddress)
                val gateway = gateways[tcp.sourcePort] ?: run {
                    resolveOwner(vpnService, session, ip.sourceAddress)
                    val remote = openRemote(SocketChannel.open(), ip.destinationAddress, tcp.destinationPort)
                    Gateway(vpnService, session, remote, TunnelWriter { session.code += it.remaining(); it.position(it.limit()) })
                        .also { g ->
                            gateways[tcp.sourcePort] = g
                            remote.setController(GatewayReader(remote, g))
                        }
                }
                try {
                    gateway.send(ByteBuffer.wrap(packet, start, end - start))
                } catch (e: IOException) {
                    VpnLogger.error(e.message, e)
                }
            }
            else -> Unit
        }
    }

    private fun openRemote(channel: java.nio.channels.SelectableChannel, address: Int, port: Short): RemoteTunnel {
        val remote = RemoteTunnel(channel, vpnService)
        remote.connect(InetSocketAddress(CommonMethods.ipFromInt(address), CommonMethods.unsignedShort(port)))
        synchronized(remotes) { remotes.add(remote) }
        selector?.let { it.wakeup(); remote.register(it) }
        return remote
    }

    private fun readRemotes(selector: Selector) {
        try {
            while (!Thread.currentThread().isInterrupted && selector.isOpen) {
                if (selector.select(200) == 0) continue
                val keys = selector.selectedKeys().iterator()
                while (keys.hasNext()) {
                    val key = keys.next()
                    keys.remove()
                    val remote = key.attachment() as RemoteTunnel
                    try {
                        remote.controller?.flush()
                    } catch (e: IOException) {
                        key.cancel()
                        remote.controller?.reset()
                    }
                }
            }
        } catch (e: Exception) {
            VpnLogger.error(e.message, e)
        }
    }

    /** Reads server data of a TCP session into its gateway. */
    private class GatewayReader(private val remote: RemoteTunnel, private val gateway: Gateway) :
        com.telsarix.mobileurldetection.vpn.detector.tunnel.TunnelController {
        override fun getChannel() = remote
        override fun open() = Unit
        override fun close() = remote.close()
        override fun flush() {
            val buffer = ByteBuffer.allocate(MTU)
            if (remote.read(buffer) < 0) {
                reset()
                return
            }
            gateway.onData(buffer)
        }
        override fun reset() {
            gateway.stop()
            gateway.release()
            runCatching { remote.close() }
        }
    }

    /** Sets session.flags to the owner uid and session.label to its first package (Android 10+). */
    private fun resolveOwner(context: Context, session: Session, localAddress: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val uid = try {
            cm.getConnectionOwnerUid(
                session.protocol.value,
                InetSocketAddress(CommonMethods.ipFromInt(localAddress), CommonMethods.unsignedShort(session.type)),
                InetSocketAddress(CommonMethods.ipFromInt(session.port), CommonMethods.unsignedShort(session.mode)),
            )
        } catch (e: Exception) {
            -1
        }
        session.flags = uid
        if (uid >= 0) context.packageManager.getPackagesForUid(uid)?.firstOrNull()?.let { session.label = it }
    }
}
