package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.tunnel.TunnelWriter
import com.telsarix.tools.url_detection_cert.ssl.SslCertificate

/**
 * The TLS state of one connection, shared by its TLS and HTTP/2 stages: the CA that would sign
 * the per-host certificate, the two tunnel writers, and what the handshake showed (server name,
 * offered ALPN protocols).
 *
 * Decryption is not done (see README): the stages read the ClientHello and pass records on.
 */
class TlsBridge(
    val certificate: SslCertificate,
    val request: TunnelWriter,
    val response: TunnelWriter,
) {
    @Volatile var serverName: String? = null
    @Volatile var http2Offered: Boolean = false
}
