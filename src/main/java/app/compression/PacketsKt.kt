/*
 * Checks whether a packet's final bytes equal ending by skipping the leading bytes on a copy,
 * which leaves the original packet unread.
 */
package app.compression

import io.ktor.utils.io.core.ByteReadPacket
import io.ktor.utils.io.core.copy
import io.ktor.utils.io.core.discard
import io.ktor.utils.io.core.readBytes
import io.ktor.utils.io.core.remaining

fun ByteReadPacket.endsWith(ending: ByteArray): Boolean {
    val sync = this.copy()
    sync.discard(remaining - ending.size)
    return sync.readBytes().contentEquals(ending)
}
