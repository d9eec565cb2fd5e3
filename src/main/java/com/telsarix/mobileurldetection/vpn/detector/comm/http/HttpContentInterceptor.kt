package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * Body stage of the HTTP gateways: URL detection needs no body, so payloads pass unchanged.
 */
class HttpContentInterceptor : GatewayConnection {
    override fun setRequestMethod(method: HttpRequestMethod) = Unit
    override fun setResultHandler(handler: HttpResultHandler) = Unit

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        sink.proceed(packet)
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        sink.proceed(packet)
    }
}
