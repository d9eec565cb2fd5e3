package app.stream

import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.ProtocolException

class FrameReaderTest {

    private class Recorder : ByteSink {
        val events = mutableListOf<String>()
        override fun writeBuffer(data: ByteArray?) { events += "pong:" + String(data!!) }
        override fun writeBytes(data: ByteArray?) { events += "binary:" + data!!.joinToString(",") }
        override fun writeEntry(id: Int, value: String?) { events += "close:$id:$value" }
        override fun writeRaw(data: ByteArray?) { events += "ping:" + String(data!!) }
        override fun writeText(text: String?) { events += "text:$text" }
    }

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    private fun read(isClient: Boolean, frames: ByteArray, count: Int = 1): List<String> {
        val sink = Recorder()
        val reader = FrameReader(ByteArrayInputStream(frames), isClient, sink)
        repeat(count) { reader.readFrame() }
        return sink.events
    }

    @Test
    fun readsMessagesFragmentsAndControlFrames() {
        val long = "x".repeat(200)
        val frames = bytes(0x81, 5) + "Hello".toByteArray() +
            bytes(0x81, 126, 0, 200) + long.toByteArray() +
            // a binary message in two fragments with a ping between them
            bytes(0x02, 3, 1, 2, 3) + bytes(0x89, 2) + "hi".toByteArray() + bytes(0x80, 2, 4, 5) +
            bytes(0x8A, 0) +
            bytes(0x88, 4, 0x03, 0xE8) + "ok".toByteArray()

        assertEquals(
            listOf("text:Hello", "text:$long", "ping:hi", "binary:1,2,3,4,5", "pong:", "close:1000:ok"),
            read(isClient = true, frames = frames, count = 5)
        )
    }

    @Test
    fun emptyMessagesAndEmptyFragmentsAreDelivered() {
        // an empty text message, then a text message whose first and last fragments are empty
        val frames = bytes(0x81, 0) +
            bytes(0x01, 0) + bytes(0x00, 2) + "hi".toByteArray() + bytes(0x80, 0) +
            bytes(0x82, 1, 7)
        assertEquals(listOf("text:", "text:hi", "binary:7"), read(isClient = true, frames = frames, count = 3))
    }

    @Test
    fun serverSideUnmasksClientFrames() {
        val key = bytes(0x37, 0xFA, 0x21, 0x3D)
        val masked = "Hello".toByteArray().mapIndexed { i, b -> (b.toInt() xor key[i % 4].toInt()).toByte() }
        val frame = bytes(0x81, 0x85) + key + masked.toByteArray()
        assertEquals(listOf("text:Hello"), read(isClient = false, frames = frame))
    }

    @Test
    fun protocolViolationsAreRefused() {
        val cases = mapOf(
            bytes(0x81, 0x85, 1, 2, 3, 4, 0, 0, 0, 0, 0) to "Server-sent frames must not be masked.",
            bytes(0x09, 0) to "Control frames must be final.",
            bytes(0xC1, 0) to "Reserved flags are unsupported.",
            bytes(0x89, 126, 0, 126) to "Control frame must be less than 125B.",
            bytes(0x83, 0) to "Unknown opcode: 3",
            bytes(0x88, 1, 3) to "Malformed close payload length of 1.",
            bytes(0x88, 2, 0x03, 0xED) to "Code 1005 is reserved and may not be used.",
            bytes(0x88, 2, 0x01, 0x00) to "Code must be in range [1000,5000): 256",
            bytes(0x01, 1, 0x41, 0x82, 0) to "Expected continuation opcode. Got: 2",
        )
        for ((frames, message) in cases) {
            try {
                read(isClient = true, frames = frames)
                fail("no error for: $message")
            } catch (e: ProtocolException) {
                assertEquals(message, e.message)
            }
        }
        // the client side wants masked frames
        try {
            read(isClient = false, frames = bytes(0x81, 0))
            fail("unmasked client frame accepted")
        } catch (e: ProtocolException) {
            assertEquals("Client-sent frames must be masked.", e.message)
        }
        // a closed reader reads no more frames
        val reader = FrameReader(ByteArrayInputStream(bytes(0x81, 0)), true, Recorder())
        reader.close()
        try {
            reader.readFrame()
            fail("read after close")
        } catch (e: IOException) {
            assertEquals("The stream is closed.", e.message)
        }
    }
}
