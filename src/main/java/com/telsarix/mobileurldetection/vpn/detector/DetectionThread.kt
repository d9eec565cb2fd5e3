package com.telsarix.mobileurldetection.vpn.detector

import android.content.Context
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.common.CommonMethods
import app.vpn.data.DnsServerStore
import com.telsarix.mobileurldetection.AppResourceIds
import app.log.VpnLogger
import app.session.Session
import app.session2.SessionCache
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.detector.gateway.Gateway
import com.telsarix.mobileurldetection.vpn.detector.tunnel.RelayTunnel
import com.telsarix.mobileurldetection.vpn.detector.tunnel.RemoteTunnel
import com.telsarix.mobileurldetection.vpn.detector.tunnel.TunnelWriter
import com.telsarix.mobileurldetection.vpn.detector.uid.UidHelper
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
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel

/**
 * The local VPN's worker: opens the TUN interface for the allowed apps, reads its IP packets and
 * relays each session: UDP through a RelayTunnel, TCP through a local proxy whose connections
 * carry their payloads through the session's Gateway. Replies from the servers are read on a
 * second thread (a selector over the remote tunnels).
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

    private val localAddress = CommonMethods.ipToInt(ADDRESS)
    private val uidHelper = UidHelper()
    private val relays = HashMap<Short, RelayTunnel>()
    private val remotes = ArrayList<RemoteTunnel>()
    @Volatile private var selector: Selector? = null
    @Volatile private var proxy: ServerSocketChannel? = null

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
        startForwarding()
        val input = FileInputStream(tun.fileDescriptor)
        val output = FileOutputStream(tun.fileDescriptor)
        try {
            val buffer = ByteArray(MTU)
            while (!isInterrupted) {
                val length = input.read(buffer)
                if (length < 0) break
                if (length == 0) continue
                try {
                    handlePacket(buffer.copyOf(length), output)
                } catch (e: IOException) {
                    // one connection that cannot be opened does not end the VPN
                    VpnLogger.error(e.message, e)
                }
            }
        } catch (e: IOException) {
            VpnLogger.error("tun read failed", e)
        } finally {
            stopForwarding()
            relays.values.forEach { it.close() }
            runCatching { tun.close() }
            detector.notifyServiceStopped()
        }
    }

    private fun establish(): ParcelFileDescriptor? {
        val builder = vpnService.Builder()
            .setMtu(MTU)
            .addAddress(ADDRESS, 32)
            .addRoute("0.0.0.0", 0)
        // the DNS servers the checker stored (VpnChecker.checkSafety)
        DnsServerStore(AppResourceIds.Storage.dnsServers).getDnsServers(vpnService).forEach { builder.addDnsServer(it) }
        // the app's own traffic goes through the tunnel too: UdpKeepAlive wakes the reader that way
        // (its URLs are not reported, see ChainBuilder)
        if (config.allowedApplications.isNotEmpty()) builder.addAllowedApplication(vpnService.packageName)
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
                    // relays whose session the cache has dropped as idle are closed with it
                    relays.entries.removeAll { (port, old) -> (SessionCache.getSession(port) == null).also { if (it) old.close() } }
                    resolveOwner(vpnService, session, ip.sourceAddress)
                    val remote = openRemote(DatagramChannel.open(), ip.destinationAddress, udp.destinationPort)
                    RelayTunnel(vpnService, session, remote, output, MTU).also { relays[udp.sourcePort] = it }
                }
                relay.handleHeader(udp)
            }
            Protocol.TCP -> {
                // TCP goes through the local proxy (NAT): the app's packets are turned back into
                // the TUN addressed to the proxy, and the proxy's replies are turned back into
                // packets from the real server.
                val tcp = TcpHeader(ip, packet, ip.headerLength)
                val proxyPort = proxy?.socket()?.localPort ?: return
                if (ip.sourceAddress == localAddress && CommonMethods.unsignedShort(tcp.sourcePort) == proxyPort) {
                    val session = SessionCache.getSession(tcp.destinationPort) ?: return
                    ip.sourceAddress = ip.destinationAddress
                    ip.destinationAddress = localAddress
                    tcp.sourcePort = session.mode
                } else {
                    val session = SessionCache.getOrCreateSession(Protocol.TCP, tcp.sourcePort, tcp.destinationPort, ip.destinationAddress)
                    if ((tcp.flags.toInt() and 0x12) == 0x02) resolveOwner(vpnService, session, ip.sourceAddress) // SYN
                    ip.sourceAddress = ip.destinationAddress
                    ip.destinationAddress = localAddress
                    tcp.destinationPort = proxyPort.toShort()
                }
                ip.updateChecksum()
                tcp.updateChecksum()
                output.write(packet, 0, ip.totalLength)
            }
            else -> Unit
        }
    }

    /**
     * Starts the reader of the remote tunnels and the local TCP proxy; returns the proxy's port.
     */
    fun startForwarding(): Int {
        val selector = Selector.open().also { this.selector = it }
        Thread({ readRemotes(selector) }, "DetectionThread-remote").start()
        val server = ServerSocketChannel.open()
        server.socket().bind(InetSocketAddress(0))
        proxy = server
        Thread({ acceptConnections(server) }, "DetectionThread-proxy").start()
        return server.socket().localPort
    }

    fun stopForwarding() {
        runCatching { proxy?.close() }
        runCatching { selector?.close() }
        synchronized(remotes) { remotes.forEach { runCatching { it.close() } } }
    }

    private fun acceptConnections(server: ServerSocketChannel) {
        while (server.isOpen) {
            val local = try {
                server.accept()
            } catch (e: IOException) {
                return
            }
            Thread({ serve(local) }, "DetectionThread-tcp").start()
        }
    }

    /**
     * One app connection redirected to the proxy: its peer port is the app's source port, which
     * names the session and so the real server. Payloads go through the session's Gateway.
     */
    private fun serve(local: SocketChannel) {
        val session = SessionCache.getSession(local.socket().port.toShort())
        if (session == null) {
            local.close()
            return
        }
        val remote = try {
            openRemote(SocketChannel.open(), session.port, session.mode.toShort())
        } catch (e: IOException) {
            VpnLogger.error(e.message, e)
            local.close()
            return
        }
        val gateway = Gateway(vpnService, session, remote, TunnelWriter { buffer ->
            while (buffer.hasRemaining()) local.write(buffer)
        })
        remote.setController(GatewayReader(remote, gateway, local))
        val buffer = ByteBuffer.allocate(MTU)
        try {
            while (true) {
                buffer.clear()
                if (local.read(buffer) < 0) break
                buffer.flip()
                gateway.send(buffer)
            }
        } catch (e: IOException) {
            VpnLogger.error(e.message, e)
        } finally {
            gateway.stop()
            gateway.release()
            runCatching { remote.close() }
            runCatching { local.close() }
        }
    }

    private fun openRemote(channel: java.nio.channels.SelectableChannel, address: Int, port: Short): RemoteTunnel {
        val remote = RemoteTunnel(channel, vpnService)
        remote.connect(InetSocketAddress(CommonMethods.ipFromInt(address), CommonMethods.unsignedShort(port)))
        synchronized(remotes) {
            remotes.removeAll { it.isClosed }
            remotes.add(remote)
        }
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
    private class GatewayReader(private val remote: RemoteTunnel, private val gateway: Gateway, private val local: SocketChannel) :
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
            runCatching { local.close() }
        }
    }

    /** Sets session.flags to the owner uid and session.label to its package (UidHelper). */
    private fun resolveOwner(context: Context, session: Session, localAddress: Int) {
        uidHelper.resolveUid(context, session, CommonMethods.ipFromInt(localAddress))
        uidHelper.resolvePackageName(context, session)
    }
}
