package app.compression

import io.ktor.util.cio.b_2
import io.ktor.utils.io.core.C_2
import io.ktor.utils.io.core.O_2
import io.ktor.utils.io.core.n_2
import java.nio.ByteBuffer
import java.util.zip.Deflater
import java.util.zip.Inflater

private val SYNC_FLUSH_MARKER = byteArrayOf(0, 0, 0, -1, -1)

private val SHORT_SYNC_MARKER = byteArrayOf(0, 0, -1, -1)

fun Deflater.deflate(frame: ByteArray): ByteArray {
    setInput(frame)

    val result = n_2()

    val compressed = try {
        val pool = b_2.a()
        val buf = pool.c0()
        try {
            while (!needsInput()) {
                drainDeflater(result, this, buf, false)
            }
            // Once input is consumed, SYNC_FLUSH repeats until it yields no bytes, ending output
            // with the empty-block marker.
            while (drainDeflater(result, this, buf, true) != 0){}
        } finally {
            pool.h2(buf)
        }
        result.D1()
    } catch (ex: Throwable) {
        result.release()
        throw ex
    }

    // Output ending in a sync flush block loses its trailing 00 00 FF FF; otherwise a zero byte is appended
    if (compressed.endsWith(SYNC_FLUSH_MARKER)) {
        // Drops the last four bytes (00 00 FF FF) and keeps the marker's leading 00.
        return O_2.f(compressed, compressed.h1().toInt() - SHORT_SYNC_MARKER.size ).also {
            compressed.release()
        }
    }

    val packet = n_2()
    val padded = try {
        packet.c1(compressed)
        packet.C0(0)
        packet.D1()
    } catch (ex: Throwable) {
        packet.release()
        throw ex
    }
    return O_2.i(padded)
}


private fun drainDeflater(result: n_2, deflater: Deflater, buf: ByteBuffer, flush: Boolean): Int = with(buf) {
    clear()

    val read = if (flush) {
        deflater.deflate(array(), position(), limit(), Deflater.SYNC_FLUSH)
    } else {
        deflater.deflate( array(), position(), limit())
    }

    // A zero result adds nothing and stops the flush loop.
    if (read == 0) return read
    position(position() + read)
    flip()

    C_2.a(result, buf)

    read
}

fun Inflater.inflate(frame: ByteArray): ByteArray {

    // Restores the four bytes the deflate side strips, so the inflater sees a complete
    // sync-flushed block.
    val inputPack = frame + SHORT_SYNC_MARKER

    setInput(inputPack)

    val result = n_2()

    val inflated = try {
        val pool = b_2.a()
        val buf = pool.c0()
        try {
            // bytesRead is cumulative across calls, so the target is offset from its current
            // value.
            val end = bytesRead + inputPack.size
            while (bytesRead < end) {
                buf.clear()

                buf.array().let {
                    val read = this.inflate( it, buf.position(), buf.limit())
                    buf.position(buf.position() + read)
                }
                buf.flip()

                C_2.a(result, buf)
            }
        } finally {
            pool.h2(buf)
        }
        result.D1()
    } catch (ex: Throwable) {
        result.release()
        throw ex
    }

    return O_2.i(inflated)
}
