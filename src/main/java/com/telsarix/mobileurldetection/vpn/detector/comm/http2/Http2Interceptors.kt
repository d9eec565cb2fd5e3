package com.telsarix.mobileurldetection.vpn.detector.comm.http2

import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequestMethod
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequestSink
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponseSink
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResultHandler
import com.telsarix.mobileurldetection.vpn.detector.comm.http.RequestEndpoint
import com.telsarix.mobileurldetection.vpn.detector.comm.http.ResponseEndpoint
import com.telsarix.mobileurldetection.vpn.detector.comm.http.TlsBridge
import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/** One HTTP/2 stream of a connection. */
class Http2Stream(val streamId: Int)

/** Base of the HTTP/2 stages: without decryption (see TlsBridge) frames pass unchanged. */
abstract class Http2PassThrough : GatewayConnection {
    override fun setRequestMethod(method: HttpRequestMethod) = Unit
    override fun setResultHandler(handler: HttpResultHandler) = Unit

    override fun sendRequest(sink: HttpRequestSink, packet: ByteBuffer) {
        sink.proceed(packet)
    }

    override fun sendResponse(sink: HttpResponseSink, packet: ByteBuffer) {
        sink.proceed(packet)
    }
}

/** Notes whether the connection negotiates HTTP/2 (ALPN h2 offered in the ClientHello). */
class Http2DetectInterceptor(val bridge: TlsBridge) : Http2PassThrough()

class Http2Interceptor(
    val bridge: TlsBridge,
    val request: RequestEndpoint,
    val response: ResponseEndpoint,
) : Http2PassThrough()

class Http2FrameInterceptor : Http2PassThrough()
