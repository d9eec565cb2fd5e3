package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import com.telsarix.tools.url_detection_cert.ssl.SslCertificate
import java.nio.ByteBuffer

/**
 * The decrypting stage: the first request payload decides whether the connection is TLS with a
 * server name (then it is intercepted through the bridge, and the name becomes the session's
 * host); later stages get plaintext in both directions. Other connections pass unchanged.
 */
class TlsInterceptor(
    private val certificate: SslCertificate,
    private val bridge: TlsBridge,
) : GatewayConnection {
    override fun setRequestMethod(method: HttpRequestMethod) = Unit
    override fun setResultHandler(handler: HttpResultHandler) = Unit

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        if (bridge.passThrough != false) {
            sink.proceed(packet)
            return
        }
        bridge.fromServer(packet).forEach { sink.proceed(it) }
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        if (bridge.passThrough == null) {
            val name = RequestSniffer.parseSni(packet)
            if (name == null) {
                bridge.passThrough = true
            } else {
                bridge.http2Offered = containsAscii(packet, "h2")
                EndpointState().forSession(sink.getRequest().session().uuid).apply {
                    host = name
                    url = "https://$name"
                }
                bridge.intercept(name)
            }
        }
        if (bridge.passThrough == true) {
            sink.proceed(packet)
            return
        }
        bridge.fromApp(packet).forEach { sink.proceed(it) }
    }

    private fun containsAscii(packet: ByteBuffer, text: String): Boolean {
        val bytes = ByteArray(packet.remaining())
        packet.duplicate().get(bytes)
        return String(bytes, Charsets.ISO_8859_1).contains(text)
    }
}
