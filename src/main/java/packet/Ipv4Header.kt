/*
 * Views an IPv4 header at offset in a shared packet array, using fixed field offsets and the
 * big-endian reads and writes from PacketBuffer. Transport headers built over the same array read
 * its payload length, protocol and address sum to size and seed their checksums, so length or
 * address changes belong here before they recompute.
 */
package packet

class Ipv4Header(
  packet: ByteArray,
  offset: Int
) : PacketBuffer(packet, offset) {
  companion object {
    const val HEADER_LENGTH = 20
    private const val PROTOCOL_OFFSET = 9
    private const val VERSION_OFFSET = 0
    private const val SOURCE_ADDRESS_OFFSET = 12
    private const val DESTINATION_ADDRESS_OFFSET = 16
    private const val TOTAL_LENGTH_OFFSET = 2
    private const val CHECKSUM_OFFSET = 10
  }

  val payloadLength: Int
    get() = totalLength - headerLength
  /**
   * IHL nibble times four; a first byte of 0x45 gives 20.
   */
  var headerLength: Int
    get() = (packet[offset + VERSION_OFFSET].toInt() and 0x0F) * 4
    set(value) {
      // Writes the IHL in 32-bit words with the version nibble set to 4
      packet[offset + VERSION_OFFSET] = (value / 4 or 0x40).toByte()
    }
  var protocol: Byte
    get() = packet[offset + PROTOCOL_OFFSET]
    set(value) {
      packet[offset + PROTOCOL_OFFSET] = value
    }
  var sourceAddress: Int
    get() = getInt(offset + SOURCE_ADDRESS_OFFSET)
    set(value) {
      setInt(value, offset + SOURCE_ADDRESS_OFFSET)
    }
  var destinationAddress: Int
    get() = getInt(offset + DESTINATION_ADDRESS_OFFSET)
    set(value) {
      setInt(value, offset + DESTINATION_ADDRESS_OFFSET)
    }
  /**
   * Masked so lengths above 32767 stay positive.
   */
  val totalLength: Int
    get() = getShort(offset + TOTAL_LENGTH_OFFSET).toInt() and 0xFFFF

  fun setTotalLength(value: Short) {
    setShort(value, offset + TOTAL_LENGTH_OFFSET)
  }

  val checksum: Short
    get() = getShort(offset + CHECKSUM_OFFSET)

  fun setChecksum(value: Short) {
    setShort(value, offset + CHECKSUM_OFFSET)
  }

  // Sum of the source and destination addresses for the transport pseudo-header
  val pseudoHeaderSum: Long
    get() = sumWords(offset + SOURCE_ADDRESS_OFFSET, 8)

  /**
   * Sums only the header bytes, so updateChecksum must zero the field first; e.g. a sum of 0x23456
   * folds to 0x3458 and inverts to 0xCBA7.
   */
  private fun computeChecksum(): Short {
    val length = headerLength
    var checksum = sumWords(this.offset, length)
    // Fold carries back into the low 16 bits
    var `val` = checksum shr 16

    while (`val` > 0) {
      checksum = (checksum and 0xFFFF) + `val`
      `val` = checksum shr 16
    }

    return checksum.inv().toShort()
  }

  fun updateChecksum() {
    setChecksum(0)
    setChecksum(computeChecksum())
  }
}
