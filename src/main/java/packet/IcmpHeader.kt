/*
 * Reads and rewrites an ICMP header at offset inside a packet array shared with its IPv4 header,
 * whose payload length sets how many bytes the checksum covers.
 */
package packet

class IcmpHeader(
  val ipHeader: Ipv4Header,
  packet: ByteArray,
  offset: Int
) : PacketBuffer(packet, offset) {

  companion object {
    private val TYPE_ZERO = 0.toShort()
    private val TYPE_ONE = 1.toShort()
    private val TYPE_TWO = 2.toShort()
  }

  val type: Byte
    get() = getByte(offset)

  val code: Byte
    get() = getByte(offset + 1)

  val checksum: Short
    get() = getShort(offset + 2)

  fun setChecksum(value: Short) {
    setShort(value, offset + 2)
  }

  private fun computeChecksum(): Short {
    val payloadLength = ipHeader.payloadLength
    var checksum = sumWords(this.offset, payloadLength)
    // Fold carries back into the low 16 bits
    var `val` = checksum shr 16
    while (`val` > 0) {
      checksum = (checksum and 0xFFFF) + `val`
      `val` = checksum shr 16
    }
    return checksum.inv().toShort()
  }

  fun updateChecksum() {
    // Zeroing first keeps the stale checksum out of the sum; the result covers the whole ICMP
    // message with no pseudo-header.
    setChecksum(0)
    setChecksum(computeChecksum())
  }
}
