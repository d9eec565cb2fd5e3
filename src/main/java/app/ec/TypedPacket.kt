/*
 * Holds a packet body that is still to be read, together with its type and declared length.
 */
package app.ec

import io.ktor.utils.io.core.ByteReadPacket

class TypedPacket(val type: PacketType, val length: Int, val packet: ByteReadPacket)
