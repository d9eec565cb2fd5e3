package com.telsarix.mobileurldetection.vpn

import packet.Ipv4Header
import packet.TcpHeader
import packet.UdpHeader

/** IPv4 packets as an app would write them into the TUN device, built with the packet.* classes. */
object Packets {
    fun ip(a: Int, b: Int, c: Int, d: Int): Int = (a shl 24) or (b shl 16) or (c shl 8) or d

    private fun ipv4(protocol: Int, src: Int, dst: Int, transportLength: Int): ByteArray {
        val packet = ByteArray(20 + transportLength)
        val ip = Ipv4Header(packet, 0)
        ip.headerLength = 20
        ip.setTotalLength(packet.size.toShort())
        ip.setByte(64, 8) // TTL
        ip.protocol = protocol.toByte()
        ip.sourceAddress = src
        ip.destinationAddress = dst
        return packet
    }

    fun tcp(src: Int, srcPort: Int, dst: Int, dstPort: Int, payload: ByteArray): ByteArray {
        val packet = ipv4(6, src, dst, 20 + payload.size)
        val ip = Ipv4Header(packet, 0)
        val tcp = TcpHeader(ip, packet, 20)
        tcp.sourcePort = srcPort.toShort()
        tcp.destinationPort = dstPort.toShort()
        tcp.setInt(1000, 24)              // sequence number
        tcp.setByte((5 shl 4).toByte(), 32) // data offset: 20 bytes
        tcp.setByte(0x18, 33)             // PSH ACK
        tcp.setShort(65535.toShort(), 34)   // window
        System.arraycopy(payload, 0, packet, 40, payload.size)
        ip.updateChecksum()
        tcp.updateChecksum()
        return packet
    }

    fun udp(src: Int, srcPort: Int, dst: Int, dstPort: Int, payload: ByteArray): ByteArray {
        val packet = ipv4(17, src, dst, 8 + payload.size)
        val ip = Ipv4Header(packet, 0)
        val udp = UdpHeader(ip, packet, 20)
        udp.sourcePort = srcPort.toShort()
        udp.destinationPort = dstPort.toShort()
        udp.setLength((8 + payload.size).toShort())
        System.arraycopy(payload, 0, packet, 28, payload.size)
        ip.updateChecksum()
        udp.updateChecksum()
        return packet
    }

    /** A TLS 1.2 ClientHello record naming [host] (SNI) and offering h2. */
    fun clientHello(host: String): ByteArray {
        val name = host.toByteArray()
        val sni = byteArrayOf(0, 0) + u16(name.size + 5) + u16(name.size + 3) + byteArrayOf(0) + u16(name.size) + name
        val alpn = byteArrayOf(0, 16) + u16(5) + u16(3) + byteArrayOf(2) + "h2".toByteArray()
        val extensions = sni + alpn
        val body = byteArrayOf(3, 3) + ByteArray(32) { it.toByte() } + byteArrayOf(0) +
            u16(2) + byteArrayOf(0x13, 0x01) + byteArrayOf(1, 0) + u16(extensions.size) + extensions
        val handshake = byteArrayOf(1) + u24(body.size) + body
        return byteArrayOf(0x16, 3, 1) + u16(handshake.size) + handshake
    }

    private fun u16(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())
    private fun u24(v: Int) = byteArrayOf((v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

    /** RFC 1071 sum over [length] bytes from [offset], plus [initial]; a correct header sums to 0xFFFF. */
    fun onesComplementSum(bytes: ByteArray, offset: Int, length: Int, initial: Long = 0): Int {
        var sum = initial
        var i = 0
        while (i + 1 < length) {
            sum += ((bytes[offset + i].toInt() and 0xFF) shl 8) or (bytes[offset + i + 1].toInt() and 0xFF)
            i += 2
        }
        if (i < length) sum += (bytes[offset + i].toInt() and 0xFF) shl 8
        while (sum shr 16 != 0L) sum = (sum and 0xFFFF) + (sum shr 16)
        return sum.toInt()
    }

    /** The transport checksum over pseudo header + segment sums to 0xFFFF when right. */
    fun transportSum(packet: ByteArray): Int {
        val ip = Ipv4Header(packet, 0)
        val length = ip.totalLength - ip.headerLength
        val pseudo = onesComplementSum(packet, 12, 8).toLong() + (ip.protocol.toInt() and 0xFF) + length
        return onesComplementSum(packet, ip.headerLength, length, pseudo)
    }
}
