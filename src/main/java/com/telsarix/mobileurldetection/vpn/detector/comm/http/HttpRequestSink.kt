package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection
import java.nio.ByteBuffer

/**
 * The chain of response payloads (remote to app): proceed hands the payload to the interceptor at
 * index, or to the response endpoint after the last one.
 */
class HttpRequestSink(
    private val response: ResponseEndpoint,
    private val interceptors: List<GatewayConnection>,
    private val index: Int,
) {
    fun getResponse(): ResponseEndpoint = response

    fun proceed(buffer: ByteBuffer) {
        if (index >= interceptors.size) {
            response.process(buffer)
        } else {
            interceptors[index].sendRequest(HttpRequestSink(response, interceptors, index + 1), buffer)
        }
    }
}
