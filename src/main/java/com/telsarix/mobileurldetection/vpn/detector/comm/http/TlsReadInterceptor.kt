package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * Plaintext stage after the HTTP parser: decrypted payloads (TlsInterceptor) go on unchanged to
 * the HTTP gateways; empty ones (a record that carried only handshake data) stop here.
 */
class TlsReadInterceptor(private val bridge: TlsBridge) : GatewayConnection {
    override fun setRequestMethod(method: HttpRequestMethod) = Unit
    override fun setResultHandler(handler: HttpResultHandler) = Unit

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        if (packet.hasRemaining() || bridge.passThrough != false) sink.proceed(packet)
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        if (packet.hasRemaining() || bridge.passThrough != false) sink.proceed(packet)
    }
}
