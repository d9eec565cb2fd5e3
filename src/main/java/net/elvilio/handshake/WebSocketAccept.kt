/*
 * Builds the server's WebSocket handshake accept value from the client's key.
 */
package net.elvilio.handshake

import io.ktor.util.encodeBase64
import io.ktor.util.sha1
import io.ktor.utils.io.core.toByteArray

private const val WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"

// Sec-WebSocket-Accept value: base64(SHA-1(trimmed nonce + GUID)).
fun computeAcceptKey(nonce: String): String {
    val acceptKey = nonce.trim().toString() + WEBSOCKET_GUID

    // ISO-8859-1 maps the ASCII nonce and GUID one byte per character before hashing.
    val bytes = acceptKey.toByteArray(Charsets.ISO_8859_1)
    return sha1(bytes).encodeBase64()
}
