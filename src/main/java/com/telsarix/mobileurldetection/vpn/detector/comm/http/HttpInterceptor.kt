package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * Parses each HTTP request head and records its host and URL in the session's record, where the
 * request endpoint (getUrl) reads them; other payloads pass unchanged.
 */
class HttpInterceptor(
    private val request: RequestEndpoint,
    private val response: ResponseEndpoint,
) : GatewayConnection {
    override fun setRequestMethod(method: HttpRequestMethod) = Unit
    override fun setResultHandler(handler: HttpResultHandler) = Unit

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        sink.proceed(packet)
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        RequestSniffer.parseHttp(packet)?.let { target ->
            EndpointState().forSession(request.session().uuid).apply {
                host = target.host
                url = target.url
            }
        }
        sink.proceed(packet)
    }
}
