package app.compression

import app.compression.deflate as deflateFrame
import app.compression.inflate as inflateFrame
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

class CompressionTest {

    private fun deflater() = Deflater(Deflater.DEFAULT_COMPRESSION, true)

    @Test
    fun deflatedFrameInflatesBackWithoutTheSyncTail() {
        val text = "permessage-deflate frame ".repeat(40).toByteArray()
        val frame = deflater().deflateFrame(text)

        val tail = frame.copyOfRange(frame.size - 4, frame.size)
        assertFalse(tail.contentEquals(byteArrayOf(0, 0, -1, -1)))
        assertArrayEquals(text, Inflater(true).inflateFrame(frame))
    }

    @Test
    fun sharedContextCarriesAcrossFrames() {
        // One deflater and one inflater for a whole connection: the second frame refers back to the first.
        val out = deflater()
        val inflater = Inflater(true)
        val first = "hello hello hello".toByteArray()
        val second = "hello again, hello".toByteArray()
        val big = ByteArray(20_000) { (it % 251).toByte() }

        assertArrayEquals(first, inflater.inflateFrame(out.deflateFrame(first)))
        assertArrayEquals(second, inflater.inflateFrame(out.deflateFrame(second)))
        assertArrayEquals(big, inflater.inflateFrame(out.deflateFrame(big)))
    }

    @Test(expected = DataFormatException::class)
    fun corruptFrameIsRefused() {
        Inflater(true).inflateFrame(byteArrayOf(0xFF.toByte(), 0x10, 0x22))
    }
}
