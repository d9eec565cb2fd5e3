package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * The encrypting stage, last in the chain: plaintext of an intercepted connection is encrypted
 * for its side (the server's TLS session or the app's) before it leaves.
 */
class TlsWriteInterceptor(private val bridge: TlsBridge) : GatewayConnection {
    override fun setRequestMethod(method: HttpRequestMethod) = Unit
    override fun setResultHandler(handler: HttpResultHandler) = Unit

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        if (bridge.passThrough != false) sink.proceed(packet) else sink.proceed(bridge.toApp(packet))
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        if (bridge.passThrough != false) sink.proceed(packet) else bridge.toServer(packet)?.let { sink.proceed(it) }
    }
}
