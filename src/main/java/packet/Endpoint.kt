/*
 * Holds an address and port as a mutable pair; equality compares the "address/port" text, and
 * hashing uses the same two fields.
 */
package packet

import java.util.Objects

class Endpoint(
  var address: String,
  var port: Int
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    return if (other !is Endpoint) false else this.toString() == other.toString()

  }

  override fun hashCode(): Int = Objects.hash(address, port)

  override fun toString(): String = "$address/$port"
}
