package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.data.model.UrlPackageInfo
import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * Without decryption: reports the URL of a plain HTTP request, or https://SNI of a TLS
 * ClientHello, as it passes.
 */
class RawUrlInterceptor(private val urlListener: (UrlPackageInfo) -> Unit) : GatewayConnection {
    override fun setRequestMethod(method: HttpRequestMethod) = Unit
    override fun setResultHandler(handler: HttpResultHandler) = Unit

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        sink.proceed(packet)
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        val target = RequestSniffer.sniff(packet)
        if (target != null) {
            val request = sink.getRequest()
            EndpointState().forSession(request.session().uuid).apply {
                host = target.host
                url = target.url
            }
            urlListener(UrlPackageInfo(target.url, request.getPackageName()))
        }
        sink.proceed(packet)
    }
}
