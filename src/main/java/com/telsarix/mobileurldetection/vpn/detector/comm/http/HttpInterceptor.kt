package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * Parses each HTTP request head (plain, or decrypted by TlsInterceptor) and records its host and
 * URL in the session's record, where the request endpoint (getUrl) reads them; other payloads
 * pass unchanged.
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
                // inside an intercepted TLS connection the request is an https one
                val secure = url?.startsWith("https://") == true
                host = target.host
                url = if (secure && target.url.startsWith("http://")) "https://" + target.url.removePrefix("http://") else target.url
            }
        }
        sink.proceed(packet)
    }
}
