package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * Marks where a new HTTP request starts: hands the chain's request endpoint to the later stages
 * (setRequestMethod), so per-request counters restart; payloads pass unchanged.
 */
class HttpHeaderInterceptor : GatewayConnection {
    override fun setRequestMethod(method: HttpRequestMethod) = Unit
    override fun setResultHandler(handler: HttpResultHandler) = Unit

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        sink.proceed(packet)
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        if (RequestSniffer.parseHttp(packet) != null) {
            sink.restartRequest()
        }
        sink.proceed(packet)
    }
}
