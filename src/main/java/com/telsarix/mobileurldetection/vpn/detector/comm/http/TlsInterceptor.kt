package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import com.telsarix.tools.url_detection_cert.ssl.SslCertificate
import java.nio.ByteBuffer

/**
 * Reads the ClientHello of the connection: records its server name in the bridge and as the
 * session's host and URL (https://name); records pass on unchanged.
 */
class TlsInterceptor(
    private val certificate: SslCertificate,
    private val bridge: TlsBridge,
) : GatewayConnection {
    override fun setRequestMethod(method: HttpRequestMethod) = Unit
    override fun setResultHandler(handler: HttpResultHandler) = Unit

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        sink.proceed(packet)
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        RequestSniffer.parseSni(packet)?.let { name ->
            bridge.serverName = name
            bridge.http2Offered = containsAscii(packet, "h2")
            EndpointState().forSession(sink.getRequest().session().uuid).apply {
                host = name
                url = "https://$name"
            }
            sink.restartRequest()
        }
        sink.proceed(packet)
    }

    private fun containsAscii(packet: ByteBuffer, text: String): Boolean {
        val bytes = ByteArray(packet.remaining())
        packet.duplicate().get(bytes)
        return String(bytes, Charsets.ISO_8859_1).contains(text)
    }
}
