package app.ec

import io.ktor.utils.io.core.o_2

class TypedPacket(val type: PacketType, val length: Int, val packet: o_2)
