/*
 * Compresses and decompresses single frames with java.util.zip, collecting output through pooled
 * Ktor buffers into byte packets. deflate gives the whole frame to the Deflater and drains output
 * until the input is consumed. It then drains with SYNC_FLUSH until a call produces nothing, and
 * trims or pads the tail. inflate appends the 4-byte SHORT_SYNC_MARKER before inflating. Neither
 * function calls reset or end, so stream state carries over between calls on the same instance.
 */
package app.compression

import io.ktor.util.cio.KtorDefaultPool
import io.ktor.utils.io.core.BytePacketBuilder
import io.ktor.utils.io.core.build
import io.ktor.utils.io.core.readBytes
import io.ktor.utils.io.core.release
import io.ktor.utils.io.core.remaining
import io.ktor.utils.io.core.writeFully
import io.ktor.utils.io.core.writePacket
import java.nio.ByteBuffer
import java.util.zip.Deflater
import java.util.zip.Inflater

private val SYNC_FLUSH_MARKER = byteArrayOf(0, 0, 0, -1, -1)

private val SHORT_SYNC_MARKER = byteArrayOf(0, 0, -1, -1)

fun Deflater.deflate(frame: ByteArray): ByteArray {
    setInput(frame)

    val result = BytePacketBuilder()

    val compressed = try {
        val pool = KtorDefaultPool
        val buf = pool.borrow()
        try {
            // Normal drains run while the Deflater still holds unconsumed input; the flush loop
            // then emits pending output until a call returns zero bytes.
            while (!needsInput()) {
                drainDeflater(result, this, buf, false)
            }
            while (drainDeflater(result, this, buf, true) != 0){}
        } finally {
            pool.recycle(buf)
        }
        result.build()
    } catch (ex: Throwable) {
        result.close()
        throw ex
    }

    // Output ending in a sync flush block loses its trailing 00 00 FF FF; otherwise a zero byte is appended
    if (compressed.endsWith(SYNC_FLUSH_MARKER)) {
        // Keeps all but the last four bytes, so a 5-byte marker at the end leaves its leading
        // zero; for example, 12 compressed bytes yield 8.
        return compressed.readBytes(compressed.remaining.toInt() - SHORT_SYNC_MARKER.size ).also {
            compressed.release()
        }
    }

    val packet = BytePacketBuilder()
    val padded = try {
        packet.writePacket(compressed)
        packet.writeByte(0)
        packet.build()
    } catch (ex: Throwable) {
        packet.close()
        throw ex
    }
    return padded.readBytes()
}


/**
 * Deflates into the cleared pooled buffer's backing array, appends the produced bytes to result
 * and returns their count; a count of zero leaves result untouched and ends the flush loop in
 * deflate.
 */
private fun drainDeflater(result: BytePacketBuilder, deflater: Deflater, buf: ByteBuffer, flush: Boolean): Int = with(buf) {
    clear()

    val read = if (flush) {
        deflater.deflate(array(), position(), limit(), Deflater.SYNC_FLUSH)
    } else {
        deflater.deflate( array(), position(), limit())
    }

    if (read == 0) return read
    position(position() + read)
    flip()

    result.writeFully(buf)

    read
}

fun Inflater.inflate(frame: ByteArray): ByteArray {

    val inputPack = frame + SHORT_SYNC_MARKER

    setInput(inputPack)

    val result = BytePacketBuilder()

    val inflated = try {
        val pool = KtorDefaultPool
        val buf = pool.borrow()
        try {
            // bytesRead counts across the Inflater's whole life, so the target is offset by its
            // current value; the loop then waits until this call's input has been consumed.
            val end = bytesRead + inputPack.size
            while (bytesRead < end) {
                buf.clear()

                buf.array().let {
                    val read = this.inflate( it, buf.position(), buf.limit())
                    buf.position(buf.position() + read)
                }
                buf.flip()

                result.writeFully(buf)
            }
        } finally {
            pool.recycle(buf)
        }
        result.build()
    } catch (ex: Throwable) {
        result.close()
        throw ex
    }

    return inflated.readBytes()
}
