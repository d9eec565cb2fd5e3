/*
 * Sends one single-byte UDP datagram to host on port 8888 from a new background thread after the
 * given delay, then runs the optional callback. The host is read only after the sleep ends, so a
 * reassignment made before then takes effect.
 */
package com.telsarix.mobileurldetection.vpn.detector

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.charset.Charset

internal object UdpKeepAlive {
    /** The in-tunnel address the ping goes to (setting mobileurldetection.keepalive.host; tests point it at loopback). */
    var host: String = System.getProperty("mobileurldetection.keepalive.host", "10.8.8.8")

    fun scheduleKeepAlive(delay: Long, onPing: (() -> Unit)? = null) {
        Thread { sendPing(delay, onPing) }.start()
    }

    private fun sendPing(delay: Long, onPing: (() -> Unit)?) {
        try {
            Thread.sleep(delay)
            val address = InetAddress.getByName(host)
            val data: ByteArray = "s".toByteArray(Charset.defaultCharset())
            DatagramSocket().use { it.send(DatagramPacket(data, 1, address, 8888)) }
        } catch (e: Exception) {
            // Any failure skips the callback, whether the sleep is interrupted, the host cannot be
            // resolved or the send fails.
            return
        }
        onPing?.invoke()
    }
}
