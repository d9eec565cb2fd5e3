/*
 * Pairs each IP protocol number with an int; fromNumber returns null when no entry matches the
 * byte.
 */
package packet

enum class Protocol constructor(
  val number: Byte,
  val value: Int
) {

  NONE(-1, 0xFF),
  ICMP(1, 1),
  TCP(6, 6),
  UDP(17, 17);

  companion object {
    @JvmStatic
    fun fromNumber(number: Byte): Protocol? {
      return values().firstOrNull { it.number == number }
    }
  }
}
