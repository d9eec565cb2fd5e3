/*
 * Relays one UDP flow between the device side of the VPN and a RemoteTunnel through a Gateway.
 * Outbound packets arrive in handleHeader, which forwards only the payload to the gateway. Replies
 * are read in the controller's flush and handed to gateway.onData. The gateway writes them back
 * through write, which wraps them in a copy of the first header with its addresses swapped.
 * handleHeader must run before any write, because write dereferences firstHeader with !!.
 */
package com.telsarix.mobileurldetection.vpn.detector.tunnel

import android.content.Context
import app.common.closeQuietly
import app.log.VpnLogger
import app.session.Session
import com.telsarix.mobileurldetection.vpn.detector.gateway.Gateway
import packet.Ipv4Header
import packet.UdpHeader
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer

class RelayTunnel(
    private val context: Context,
    private val session: Session,
    private val remoteTunnel: RemoteTunnel,
    private val output: OutputStream,
    private val bufferSize: Int
) : TunnelSocket(),
    TunnelWriter {
    /**
     * The gateway gets this object as its TunnelWriter, so data it produces for the device comes
     * back through write.
     */
    private val gateway: Gateway = Gateway(context, session, remoteTunnel, this)
    override fun getGateway(): Gateway = gateway
    /**
     * Set once, from the first header seen, with addresses swapped; it is the template for every
     * reply packet and stays null until handleHeader runs.
     */
    private var firstHeader: UdpHeader? = null

    init {
        remoteTunnel.setController(object : TunnelController {
            override fun getChannel(): Channel<*, *>? = null

            override fun open() {}
            override fun close() {}

            @Throws(IOException::class)
            override fun flush() {
                // Once the remote side is closed, flush only stops and releases the gateway and
                // reads nothing.
                if (remoteTunnel.isClosed) {
                    gateway.stop()
                    gateway.release()
                    return
                }
                val buffer = ByteBuffer.allocate(bufferSize)
                val readBytes: Int
                try {
                    readBytes = remoteTunnel.read(buffer)
                } catch (e: IOException) {
                    // A read failure surfaces as ConnectionShutdownException carrying only the
                    // original message, not the cause.
                    throw ConnectionShutdownException(e.message)
                }
                // A negative count means end of stream, which closes the whole relay rather than
                // just the remote tunnel.
                if (readBytes < 0) {
                    this@RelayTunnel.close()
                    return
                }
                gateway.onData(buffer)
            }

            override fun reset() {
                this@RelayTunnel.close()
            }
        })
    }

    private fun swapAddresses(udpHeader: UdpHeader): UdpHeader {
        val replacedHeader = udpHeader.copy()
        val replacedIpHeader = replacedHeader.ipHeader
        val sourceAddress = replacedIpHeader.sourceAddress
        replacedIpHeader.sourceAddress = replacedIpHeader.destinationAddress
        replacedIpHeader.destinationAddress = sourceAddress
        val sourcePort = replacedHeader.sourcePort
        val destinationPort = replacedHeader.destinationPort
        replacedHeader.destinationPort = sourcePort
        replacedHeader.sourcePort = destinationPort
        return replacedHeader
    }

    @Throws(IOException::class)
    override fun connect(address: InetSocketAddress) {
        remoteTunnel.connect(address)
    }

    /**
     * The remote tunnel is closed first, then the gateway is stopped and released.
     */
    override fun close() {
        remoteTunnel.closeQuietly()
        gateway.stop()
        gateway.release()
    }

    val channel: Channel<*, *>
        get() = remoteTunnel

    fun handleHeader(header: UdpHeader) {
        if (remoteTunnel.isClosed) {
            return
        }
        // Only the first header is kept, so replies always use that header's addresses even if
        // later headers differ.
        if (firstHeader == null) {
            firstHeader = swapAddresses(header)
        }
        try {
            // A send failure is logged and tears down the relay instead of propagating.
            gateway.send(header.payloadBuffer)
        } catch (e: IOException) {
            VpnLogger.error(e.message, e)
            close()
        }
    }

    @Throws(IOException::class)
    override fun write(buffer: ByteBuffer) {
        val firstHeader = firstHeader
        val udpHeader = firstHeader!!.copy()
        val headerBuffer = udpHeader.toByteBuffer()
        // For example, a 20-byte IP header plus an 8-byte UDP header gives 28; with 100 payload
        // bytes, totalSize is 128.
        val headerSize = udpHeader.ipHeader.headerLength + udpHeader.headerSize
        val dataLength = buffer.remaining()
        val totalSize = headerSize + dataLength
        val packetData = ByteArray(totalSize)
        headerBuffer.get(packetData, 0, headerSize)
        buffer.get(packetData, headerSize, dataLength)
        // Re-parsing from packetData makes the length and checksum edits land in the bytes that
        // are written out.
        val ipHeader = Ipv4Header(packetData, 0)
        ipHeader.setTotalLength(totalSize.toShort())
        val updateHeader = UdpHeader(ipHeader, packetData, ipHeader.headerLength)
        // With the numbers above, the UDP length is 128 - 20 = 108 while the IP total length is
        // 128.
        updateHeader.setLength((totalSize - ipHeader.headerLength).toShort())
        // Both checksums are computed only after both lengths are set, because the lengths are
        // part of the checksummed bytes.
        ipHeader.updateChecksum()
        updateHeader.updateChecksum()
        output.write(packetData, 0, totalSize)
        // session.code grows by the full packet size, headers included.
        session.code += totalSize
    }
}
