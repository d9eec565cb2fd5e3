/*
 * Parses WebSocket frames from a blocking stream: readFrame reads one header, then either handles
 * a control frame (close, ping, pong) or gathers a text or binary message across continuation
 * frames and hands it to the ByteSink. Header fields live in mutable properties that readHeader
 * overwrites and later steps read, so every header and payload must be consumed strictly in stream
 * order. Control frames arriving between fragments are handled in place while the fragments wait
 * in messageBuffer.
 */
package app.stream

import app.common.closeQuietly
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.ProtocolException
import java.nio.ByteBuffer

/** Reads WebSocket frames from [input] and passes their payloads to [callback]. */
class FrameReader(private val input: InputStream, private val isClient: Boolean, private val callback: ByteSink) {

    /**
     * Low four bits of the last header read: 0 continuation, 1 text, 2 binary, 8 close, 9 ping, 10
     * pong.
     */
    private var opcode = 0

    private var payloadLength: Long = 0

    private var fin: Boolean = false

    private var controlFrame: Boolean = false

    private val maskKey: ByteArray?

    private val messageBuffer: MutableList<ByteArray> = ArrayList(1)

    private var closed = false

    init {
        // Only a server-side reader expects masked frames, so only then is a 4-byte key buffer
        // allocated for readHeader to refill on each frame.
        this.maskKey = if (isClient) null else ByteArray(4)
    }

    private fun handleControlFrame() {
        if (payloadLength >= Int.MAX_VALUE) {
            throw IOException("Not support a frame length > 2147483647")
        }
        val buffer = if (payloadLength > 0) {
            val payload = ByteArray(payloadLength.toInt())
            readFully(payload)
            if (!isClient) {
                WebSocketFrames.unmask(payload,maskKey)
            }
            ByteBuffer.wrap(payload)
        } else {
            ByteBuffer.allocate(0)
        }
        when (opcode) {
            8 -> {
                val code: Short
                val reason: String
                // Shadows the header length with the bytes actually held; a 1-byte close payload
                // cannot carry the 2-byte status code.
                val payloadLength = buffer.remaining().toLong()
                if (payloadLength == 1L) {
                    throw ProtocolException("Malformed close payload length of 1.")
                } else if (payloadLength != 0L) {
                    // The first two bytes are the big-endian status code and the rest is the UTF-8
                    // reason, e.g. 03 E8 followed by "bye" gives code 1000.
                    code = buffer.short
                    reason = String(buffer.array(), buffer.position(), buffer.remaining(), Charsets.UTF_8)
                    val errorMessage = WebSocketFrames.closeCodeError(code)
                    if (errorMessage != null) {
                        throw ProtocolException(errorMessage)
                    }
                } else {
                    // 1005 is the close code meaning no status was received, reported when the
                    // close payload is empty.
                    code = 1005
                    reason = ""
                }
                callback.writeEntry(code.toInt(), reason)
            }
            9 -> {
                // A ping payload goes to writeRaw and a pong payload to writeBuffer, each as a
                // fresh copy.
                callback.writeRaw(copyRemaining(buffer))
            }
            10 -> {
                callback.writeBuffer(copyRemaining(buffer))
            }
            else -> throw ProtocolException("Unknown control opcode: " + Integer.toHexString(opcode))
        }
    }

    private fun readFully(payload: ByteArray?) {
        // A client reader has no mask key, so the call for it does nothing.
        if (payload == null) return
        for (i in payload.indices) {
            val b = input.read()
            // Reads byte by byte; a -1 from the stream before the array is full aborts the frame.
            if (b == -1) throw EOFException("Unexpected end of stream.")
            payload[i] = b.toByte()
        }
    }

    private fun copyRemaining(buffer: ByteBuffer): ByteArray {
        val payload = ByteArray(buffer.remaining())
        buffer.get(payload)
        return payload
    }

    private fun readHeader() {
        if (closed) throw IOException("The stream is closed.")
        val b0 = input.read()
        val b1: Int
        // In the first byte, FIN is bit 7, the reserved flags are bits 6 to 4 and the opcode is
        // bits 3 to 0; opcodes 8 to 15 have bit 3 set and are control frames.
        opcode = b0 and 0x0F
        fin = b0 and 0x80 != 0
        controlFrame = b0 and 0x08 != 0
        if (controlFrame && !fin) {
            throw ProtocolException("Control frames must be final.")
        } else {
            val reservedFlags = 0x40 or 0x20 or 0x10
            if ((b0 and reservedFlags) != 0) {
                throw ProtocolException("Reserved flags are unsupported.")
            }
            b1 = input.read()
            val masked = b1 and 0x80 != 0
            // Masking must be the opposite of isClient: servers receive masked frames, clients
            // unmasked ones.
            if (masked == isClient) {
                throw ProtocolException(if (isClient) "Server-sent frames must not be masked." else "Client-sent frames must be masked.")
            } else {
                // The 7-bit length is literal up to 125; 126 means two more bytes and 127 means
                // eight, e.g. 126 followed by 0x01 0x00 gives 256.
                payloadLength = (b1 and 0x7F).toLong()
                if (payloadLength == 126L) {
                    payloadLength = readShortLength().toUShort().toLong()
                } else if (payloadLength == 127L) {
                    payloadLength = readLongLength()
                    // A length with the top bit set reads as a negative Long and is rejected.
                    if (payloadLength < 0) {
                        throw ProtocolException("Frame length 0x" + java.lang.Long.toHexString(payloadLength) + " > 0x7FFFFFFFFFFFFFFF")
                    }
                }
                // Control payloads are capped at 125 bytes, so handleControlFrame never needs the
                // extended length forms.
                if (controlFrame && payloadLength > 125) {
                    throw ProtocolException("Control frame must be less than 125B.")
                }
                if (masked) {
                    readFully(maskKey)
                }
            }
        }
    }

    /**
     * Stores the current frame's payload, and while FIN is clear reads the next data header,
     * handling any control frames in between, and insists that it is a continuation.
     */
    private fun readFragments() {
        while (true) {
            if (closed) {
                throw IOException("The stream is closed.")
            } else if (payloadLength < 0) {
                break
            } else {
                val payload: ByteArray?
                if (payloadLength >= Int.MAX_VALUE) {
                    throw IOException("Not support a frame length > 2147483647")
                } else {
                    payload = ByteArray(payloadLength.toInt())
                    readFully(payload)
                    if (!isClient) {
                        WebSocketFrames.unmask(payload,maskKey)
                    }
                    messageBuffer.add(payload)
                    if (fin) {
                        break
                    }
                    readFrames()
                    if (opcode != 0) {
                        throw ProtocolException("Expected continuation opcode. Got: " + Integer.toHexString(opcode))
                    }
                }
            }
        }
    }

    private fun deliverMessage() {
        // Opcode of the first frame; continuation frames overwrite the property.
        val opcode = this.opcode
        if (opcode != 1 && opcode != 2) throw ProtocolException("Unknown opcode: " + Integer.toHexString(opcode))
        else {
            readFragments()//read remaining segments.
            if (messageBuffer.isEmpty()) throw ProtocolException("Message frame segment is empty!")
            else {
                // Fragments are joined in arrival order, e.g. fragments of 3 and 5 bytes give an
                // 8-byte buffer.
                val buffer:ByteBuffer = ByteBuffer.allocate(messageBuffer.sumOf { bytes -> bytes.size })
                for(payload in messageBuffer){
                    buffer.put(payload)
                }
                buffer.flip()
                messageBuffer.clear()

                // buffer.array() is exactly the message, because the capacity equals the summed
                // fragment sizes.
                if (opcode == 1) callback.writeText(String(buffer.array(),Charsets.UTF_8))
                else callback.writeBytes(buffer.array())
            }
        }
    }

    private fun readShortLength(): Short {
        // Big-endian 16-bit value; the caller widens it as unsigned, so 0xFFFF becomes 65535 and
        // not -1.
        return ((input.read() and 0xFF shl 8) or (input.read() and 0xFF)).toShort()
    }

    private fun readLongLength(): Long {
        var b0 = input.read()
        var b1 = input.read()
        var b2 = input.read()
        var b3 = input.read()
        var b4 = input.read()
        var b5 = input.read()
        var b6 = input.read()
        var b7 = input.read()

        // Keeps only the low 8 bits of each value that read() returned.
        b0 = (b0 and 255.toLong().toInt()).toLong().toInt()
        b1 = (b1 and 255.toLong().toInt()).toLong().toInt()
        b2 = (b2 and 255.toLong().toInt()).toLong().toInt()
        b3 = (b3 and 255.toLong().toInt()).toLong().toInt()
        b4 = (b4 and 255.toLong().toInt()).toLong().toInt()
        b5 = (b5 and 255.toLong().toInt()).toLong().toInt()
        b6 = (b6 and 255.toLong().toInt()).toLong().toInt()
        b7 = (b7 and 255.toLong().toInt()).toLong().toInt()

        // Assembles the eight bytes big-endian, most significant first.
        return ((b0.toLong() shl 56)
                or (b1.toLong() shl 48)
                or (b2.toLong() shl 40)
                or (b3.toLong() shl 32)
                or (b4.toLong() shl 24)
                or (b5.toLong() shl 16)
                or (b6.toLong() shl 8)
                or b7.toLong())
    }

    /**
     * Returns once a data frame's header has been read, leaving the shared header state describing
     * it; it returns without reading if the reader is closed.
     */
    private fun readFrames() {
        while (!closed) {
            readHeader()
            if (!controlFrame) return else handleControlFrame()
        }
    }

    fun close() {
        // After this, readHeader and readFragments throw instead of reading.
        closed = true
        input.closeQuietly()
    }

    @Throws(IOException::class)
    fun readFrame() {
        readHeader()
        if (controlFrame) handleControlFrame()
        else deliverMessage()
    }
}
