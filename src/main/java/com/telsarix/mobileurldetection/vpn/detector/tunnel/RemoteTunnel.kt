package com.telsarix.mobileurldetection.vpn.detector.tunnel

import android.net.VpnService
import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.DatagramChannel
import java.nio.channels.SelectableChannel
import java.nio.channels.Selector
import java.nio.channels.SocketChannel

/**
 * The connection from the VPN to the real server (UDP or TCP), protected from the VPN's own
 * routes. When the channel becomes readable, the controller's flush reads and forwards.
 */
class RemoteTunnel(
    private val channel: SelectableChannel,
    private val vpnService: VpnService?,
) : Channel<SelectableChannel, InetSocketAddress>, Closeable, TunnelWriter {
    var controller: TunnelController? = null
        private set

    @Volatile var isClosed = false
        private set

    fun setController(controller: TunnelController) {
        this.controller = controller
    }

    override fun nioChannel(): SelectableChannel = channel

    @Throws(IOException::class)
    override fun connect(address: InetSocketAddress) {
        when (channel) {
            is DatagramChannel -> {
                vpnService?.protect(channel.socket())
                channel.connect(address)
            }
            is SocketChannel -> {
                vpnService?.protect(channel.socket())
                channel.connect(address)
            }
        }
        channel.configureBlocking(false)
    }

    /** Registers for reads; the key's attachment is this tunnel. */
    fun register(selector: Selector) {
        channel.register(selector, java.nio.channels.SelectionKey.OP_READ, this)
    }

    @Throws(IOException::class)
    fun read(buffer: ByteBuffer): Int = (channel as ByteChannel).read(buffer)

    @Throws(IOException::class)
    override fun write(buffer: ByteBuffer) {
        val out = channel as ByteChannel
        while (buffer.hasRemaining()) {
            if (out.write(buffer) == 0) Thread.yield()
        }
    }

    override fun close() {
        isClosed = true
        channel.close()
    }
}
