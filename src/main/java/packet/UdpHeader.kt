/*
 * Views a UDP header over a packet array whose IPv4 header starts at index 0. The checksum adds
 * the IPv4 pseudo-header terms to a sum over header and data sized by the IPv4 payload length.
 * payloadBuffer returns a copied payload, toByteBuffer a view of the shared array, and copy a
 * fully separate header pair.
 */
package packet

import java.nio.ByteBuffer
import java.util.Locale

class UdpHeader(
  val ipHeader: Ipv4Header,
  packet: ByteArray,
  offset: Int
) : PacketBuffer(packet, offset) {

  companion object {
    private const val SOURCE_PORT_OFFSET: Short = 0
    private const val DESTINATION_PORT_OFFSET: Short = 2
    private const val LENGTH_OFFSET: Short = 4
    private const val CHECKSUM_OFFSET: Short = 6
  }

  val headerSize: Int
    get() = 8

  val payloadBuffer: ByteBuffer
    get() {
      // Payload start comes from the IPv4 header length plus 8, not this.offset; e.g. with a
      // 30-byte array, a 20-byte IP header and a claimed IP payload of 100, the start is 28, 2
      // bytes are available, and the copy is clamped from 92 to 2 bytes.
      val payloadOffset = ipHeader.headerLength + headerSize
      val available = (packet.size - payloadOffset).coerceAtLeast(0)
      val payloadLength = (ipHeader.payloadLength - headerSize).coerceIn(0, available)
      val payload = ByteArray(payloadLength)
      if (payloadLength > 0) {
        System.arraycopy(packet, payloadOffset, payload, 0, payloadLength)
      }
      return ByteBuffer.wrap(payload)
    }

  var sourcePort: Short
    get() = getShort(offset + SOURCE_PORT_OFFSET)
    set(value) {
      setShort(value, offset + SOURCE_PORT_OFFSET)
    }

  var destinationPort: Short
    get() = getShort(offset + DESTINATION_PORT_OFFSET)
    set(value) {
      setShort(value, offset + DESTINATION_PORT_OFFSET)
    }

  val length: Int
    get() = getShort(offset + LENGTH_OFFSET).toInt() and 0xFFFF

  fun setLength(value: Short) {
    setShort(value, offset + LENGTH_OFFSET)
  }

  var checksum: Short
    get() = getShort(offset + CHECKSUM_OFFSET)
    set(value) {
      setShort(value, offset + CHECKSUM_OFFSET)
    }

  private fun computeChecksum(): Short {
    val payloadLength = ipHeader.payloadLength
    var checksum =
      ipHeader.pseudoHeaderSum + (ipHeader.protocol.toInt() and 0xFF) + payloadLength + sumWords(
        this.offset,
        payloadLength
      )
    // Fold carries back into the low 16 bits
    var `val` = checksum shr 16
    while (`val` > 0) {
      checksum = (checksum and 0xFFFF) + `val`
      `val` = checksum shr 16
    }
    return checksum.inv().toShort()
  }

  fun updateChecksum() {
    checksum = 0
    checksum = computeChecksum()
  }

  override fun toString(): String {
    return String.format(
      Locale.getDefault(),
      "%d -> %d",
      sourcePort.toInt() and 0xFFFF,
      destinationPort.toInt() and 0xFFFF
    )
  }

  fun toByteBuffer(): ByteBuffer {
    // No copy: writes through this buffer change packet, and its limit stops at the IPv4 total
    // length or the array end, whichever is smaller.
    val buffer = ByteBuffer.wrap(packet, 0, minOf(ipHeader.totalLength, packet.size))
    return buffer
  }

  fun copy(): UdpHeader {
    // The new Ipv4Header sits at index 0 of the copied array, so edits to the copy never reach the
    // original.
    val packetCopy = java.util.Arrays.copyOf(packet, packet.size)
    val ipHeaderCopy = Ipv4Header(packetCopy, 0)
    return UdpHeader(ipHeaderCopy, packetCopy, offset)
  }
}
