/*
 * Views a TCP header at offset in a packet array shared with its IPv4 header; seekTo moves every
 * accessor to a new position. The checksum covers the IPv4 pseudo-header plus as many bytes as the
 * IPv4 payload length gives, and toString renders flags, ports and sequence numbers for logging.
 */
package packet

import java.util.Locale

class TcpHeader(
  private val ipHeader: Ipv4Header,
  packet: ByteArray,
  offset: Int
) : PacketBuffer(packet, offset) {
  companion object {
    private const val SOURCE_PORT_OFFSET = 0
    private const val DESTINATION_PORT_OFFSET = 2
    private const val DATA_OFFSET_OFFSET = 12
    private const val CHECKSUM_OFFSET = 16
    private const val FLAGS_OFFSET = 13
    private const val SEQUENCE_NUMBER_OFFSET = 4
    private const val ACK_NUMBER_OFFSET = 8
    private const val FLAG_FIN = 0x01
    private const val FLAG_SYN = 0x02
    private const val FLAG_RST = 0x04
    private const val FLAG_PSH = 0x08
    private const val FLAG_ACK = 0x10
    private const val FLAG_URG = 0x20
  }
  /**
   * High nibble of byte 12 times four gives the header length in bytes; 0x50 gives 20.
   */
  val dataOffset: Int
    get() = (((packet[offset + DATA_OFFSET_OFFSET].toInt() and 0xFF) shr 4) * 4).toInt()
  var destinationPort: Short
    get() = getShort(offset + DESTINATION_PORT_OFFSET)
    set(value) {
      setShort(value, offset + DESTINATION_PORT_OFFSET)
    }
  val flags: Byte
    get() = packet[offset + FLAGS_OFFSET]
  val sequenceNumber: Int
    get() = getInt(offset + SEQUENCE_NUMBER_OFFSET)
  val ackNumber: Int
    get() = getInt(offset + ACK_NUMBER_OFFSET)
  var sourcePort: Short
    get() = getShort(offset + SOURCE_PORT_OFFSET)
    set(value) {
      setShort(value, offset + SOURCE_PORT_OFFSET)
    }
  /**
   * Reads and writes the 16-bit field at header offset 16, which updateChecksum uses as the
   * checksum slot.
   */
  var urgentPointer: Short
    get() = getShort(offset + CHECKSUM_OFFSET)
    set(value) {
      setShort(value, offset + CHECKSUM_OFFSET)
    }

  private fun computeChecksum(): Short {
    val length = ipHeader.payloadLength
    // Pseudo-header terms: address words, protocol and TCP length, where the length is the IPv4
    // payload length.
    var checksum =
      ipHeader.pseudoHeaderSum + (ipHeader.protocol.toInt() and 0xFF) + length + sumWords(
        this.offset,
        length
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
    // Cleared first so the old value at offset 16 isn't summed into the new checksum.
    urgentPointer = 0
    urgentPointer = computeChecksum()
  }

  fun seekTo(value: Int) {
    offset = value
  }

  /**
   * Set flags are joined in SYN ACK PSH RST FIN URG order; ports print unsigned, sequence and ack
   * numbers signed.
   */
  override fun toString(): String {
    return String.format(
      Locale.getDefault(), "%s%s%s%s%s%s %d -> %d %s:%s",
      if ((flags.toInt() and FLAG_SYN) == FLAG_SYN) "SYN" else "",
      if ((flags.toInt() and FLAG_ACK) == FLAG_ACK) "ACK" else "",
      if ((flags.toInt() and FLAG_PSH) == FLAG_PSH) "PSH" else "",
      if ((flags.toInt() and FLAG_RST) == FLAG_RST) "RST" else "",
      if ((flags.toInt() and FLAG_FIN) == FLAG_FIN) "FIN" else "",
      if ((flags.toInt() and FLAG_URG) == FLAG_URG) "URG" else "",
      sourcePort.toInt() and 0xFFFF,
      destinationPort.toInt() and 0xFFFF,
      sequenceNumber,
      ackNumber
    )
  }
}
