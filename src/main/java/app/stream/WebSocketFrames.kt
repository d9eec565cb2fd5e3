package app.stream

/** Frame helpers FrameReader uses: payload unmasking and the close-code check (RFC 6455, 5.3 and 7.4). */
object WebSocketFrames {

    /** XORs [payload] in place with the 4-byte [key]; a null key leaves it as it is. */
    fun unmask(payload: ByteArray, key: ByteArray?) {
        if (key == null) return
        for (i in payload.indices) {
            payload[i] = (payload[i].toInt() xor key[i % 4].toInt()).toByte()
        }
    }

    /** The error text for a close code that may not be received, or null when the code is allowed. */
    fun closeCodeError(code: Short): String? {
        val value = code.toInt() and 0xFFFF
        return if (value < 1000 || value >= 5000) {
            "Code must be in range [1000,5000): $value"
        } else if (value in 1004..1006 || value in 1015..2999) {
            "Code $value is reserved and may not be used."
        } else {
            null
        }
    }
}
