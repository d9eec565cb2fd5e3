package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * Runs the provider's HTTP gateways, made once per connection, as a nested chain, then goes on
 * with the outer chain.
 */
class HttpGatewayInterceptor(private val provider: HttpGatewayProvider) : GatewayConnection {
    private val gateways: List<GatewayConnection> by lazy { provider.gateways }

    override fun setRequestMethod(method: HttpRequestMethod) {
        gateways.forEach { it.setRequestMethod(method) }
    }

    override fun setResultHandler(handler: HttpResultHandler) {
        gateways.forEach { it.setResultHandler(handler) }
    }

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        HttpRequestSink(sink.getResponse(), gateways + Continue(sink, null), 0).proceed(packet)
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        HttpResponseSink(sink.getRequest(), gateways + Continue(null, sink), 0).proceed(packet)
    }

    /** The last stage of the nested chain: hands the payload back to the outer chain. */
    private class Continue(private val outerResponse: HttpRequestSink?, private val outerRequest: HttpResponseSink?) : GatewayConnection {
        override fun setRequestMethod(method: HttpRequestMethod) = Unit
        override fun setResultHandler(handler: HttpResultHandler) = Unit
        override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
            outerResponse!!.proceed(packet)
        }
        override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
            outerRequest!!.proceed(packet)
        }
    }
}
