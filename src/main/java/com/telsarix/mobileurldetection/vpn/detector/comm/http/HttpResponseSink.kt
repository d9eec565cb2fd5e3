package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * The chain of request payloads (app to remote): proceed hands the payload to the interceptor at
 * index, or to the request endpoint after the last one.
 */
class HttpResponseSink(
    private val request: RequestEndpoint,
    private val interceptors: List<GatewayConnection>,
    private val index: Int,
) {
    fun getRequest(): RequestEndpoint = request

    /** A new request starts: the remaining stages get the request endpoint again. */
    fun restartRequest() {
        for (i in index until interceptors.size) interceptors[i].setRequestMethod(request)
    }

    fun proceed(buffer: ByteBuffer) {
        if (index >= interceptors.size) {
            request.process(buffer)
        } else {
            interceptors[index].sendResponse(HttpResponseSink(request, interceptors, index + 1), buffer)
        }
    }
}
