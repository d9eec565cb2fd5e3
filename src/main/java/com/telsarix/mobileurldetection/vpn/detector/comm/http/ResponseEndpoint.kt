package com.telsarix.mobileurldetection.vpn.detector.comm.http

import app.session.Session
import com.telsarix.mobileurldetection.vpn.detector.tunnel.TunnelWriter
import java.nio.ByteBuffer

/**
 * The end of the response chain: writes back to the app through the tunnel.
 */
class ResponseEndpoint(
    private val session: Session,
    private val writer: TunnelWriter,
    private val state: EndpointState,
) : HttpResultHandler {
    override fun session(): Session = session

    override fun process(buffer: ByteBuffer) {
        writer.write(buffer)
    }
}
