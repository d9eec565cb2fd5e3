/*
 * Base for header views over one byte array: every accessor takes an absolute array index, so
 * subclasses add their own offset, and all multi-byte values are big-endian. Several views can
 * share and change the same array.
 */
package packet

abstract class PacketBuffer(
  var packet: ByteArray,
  var offset: Int
) {

  fun getByte(index: Int): Byte {
    return packet[index]
  }

  /**
   * Each byte is masked to 0..255 before shifting so the sign bits of negative bytes don't spread
   * into higher bytes.
   */
  fun getInt(index: Int): Int {
    return (packet[index].toInt() and 0xFF shl 24) or (
      packet[index + 1].toInt() and 0xFF shl 16
      ) or (
      packet[index + 2].toInt() and 0xFF shl 8
      ) or (
      packet[index + 3].toInt() and 0xFF
      )
  }

  fun getShort(index: Int): Short {
    return ((packet[index].toInt() and 0xFF shl 8) or
      (packet[index + 1].toInt() and 0xFF)).toShort()
  }

  fun setByte(value: Byte, index: Int) {
    packet[index] = value
  }

  fun setInt(value: Int, index: Int) {
    packet[index] = (value shr 24).toByte()
    packet[index + 1] = (value shr 16).toByte()
    packet[index + 2] = (value shr 8).toByte()
    packet[index + 3] = value.toByte()
  }

  fun setShort(
    value: Short,
    index: Int
  ) {
    packet[index] = (value.toInt() shr 8).toByte()
    packet[index + 1] = value.toByte()
  }

  // Sums big-endian 16-bit words; an odd trailing byte is padded with zero.
  fun sumWords(
    start: Int,
    length: Int
  ): Long {
    var i = start
    var len = length
    var sum: Long = 0

    while (len > 1) {
      sum += (getShort(i).toInt() and 0xFFFF).toLong()
      len -= 2
      i += 2
    }

    if (len > 0) {
      sum += ((packet[i].toInt() and 0xFF).toInt() shl 8).toLong()
    }

    // Returned unfolded as a Long; each caller folds the carries and inverts.
    return sum
  }
}
