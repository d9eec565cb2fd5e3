/*
 * Copies a heap ByteBuffer's backing bytes, from index zero up to its limit, into a freshly
 * wrapped buffer.
 */
package app.common

import java.nio.ByteBuffer

internal object ByteBufferCopier {
    fun copy(buffer: ByteBuffer): ByteBuffer {
        val newBuffer = ByteArray(buffer.limit())
        System.arraycopy(buffer.array(), 0, newBuffer, 0, buffer.limit())
        return ByteBuffer.wrap(newBuffer)
    }
}
