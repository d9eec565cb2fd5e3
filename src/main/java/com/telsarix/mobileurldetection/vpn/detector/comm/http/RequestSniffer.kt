package com.telsarix.mobileurldetection.vpn.detector.comm.http

import java.nio.ByteBuffer

/**
 * Reads the target of a request payload without consuming it: the Host and path of a plain HTTP
 * request, or the server name (SNI) of a TLS ClientHello.
 */
object RequestSniffer {
    private val METHODS = listOf("GET ", "POST ", "HEAD ", "PUT ", "DELETE ", "OPTIONS ", "PATCH ", "CONNECT ", "TRACE ")

    class Target(val host: String, val url: String)

    fun sniff(buffer: ByteBuffer): Target? = parseHttp(buffer) ?: parseSni(buffer)?.let { Target(it, "https://$it") }

    /** Host and URL of an HTTP/1.x request head, or null when the payload is not one. */
    fun parseHttp(buffer: ByteBuffer): Target? {
        val bytes = ByteArray(buffer.remaining())
        buffer.duplicate().get(bytes)
        val text = String(bytes, Charsets.ISO_8859_1)
        if (METHODS.none { text.startsWith(it) }) return null
        val headEnd = text.indexOf("\r\n\r\n").let { if (it < 0) text.length else it }
        val lines = text.substring(0, headEnd).split("\r\n")
        val parts = lines[0].split(" ")
        if (parts.size < 2) return null
        val target = parts[1]
        if (target.startsWith("http://") || target.startsWith("https://")) {
            val host = target.substringAfter("://").substringBefore('/').substringBefore(':')
            return Target(host, target)
        }
        val hostHeader = lines.drop(1).firstOrNull { it.startsWith("host:", ignoreCase = true) }
            ?.substringAfter(':')?.trim() ?: return null
        val host = hostHeader.substringBefore(':')
        return Target(host, "http://$hostHeader$target")
    }

    /** The server_name of a TLS ClientHello record, or null. */
    fun parseSni(buffer: ByteBuffer): String? {
        val b = buffer.duplicate()
        try {
            if (b.remaining() < 5 || (b.get().toInt() and 0xFF) != 0x16) return null
            b.position(b.position() + 4)                       // version, record length
            if ((b.get().toInt() and 0xFF) != 0x01) return null  // ClientHello
            b.position(b.position() + 3 + 2 + 32)               // length, version, random
            skip(b, b.get().toInt() and 0xFF)           // session id
            skip(b, b.short.toInt() and 0xFFFF)         // cipher suites
            skip(b, b.get().toInt() and 0xFF)           // compression
            var extensionsLeft = b.short.toInt() and 0xFFFF
            while (extensionsLeft >= 4 && b.remaining() >= 4) {
                val type = b.short.toInt() and 0xFFFF
                val length = b.short.toInt() and 0xFFFF
                if (type == 0) {
                    b.short                                       // server name list length
                    val nameType = b.get().toInt()
                    val nameLength = b.short.toInt() and 0xFFFF
                    if (nameType != 0) return null
                    val name = ByteArray(nameLength)
                    b.get(name)
                    return String(name, Charsets.US_ASCII)
                }
                skip(b, length)
                extensionsLeft -= 4 + length
            }
        } catch (e: RuntimeException) {
            // a truncated or malformed hello carries no readable name
        }
        return null
    }

    private fun skip(b: ByteBuffer, count: Int) {
        b.position(b.position() + count)
    }
}
