package com.telsarix.mobileurldetection.vpn.detector.comm.http

import app.session.Session
import com.telsarix.mobileurldetection.vpn.detector.tunnel.TunnelWriter
import java.nio.ByteBuffer

/**
 * The end of the request chain: writes to the remote side. The URL is the session's current
 * request URL, or the host when only that is known; the package is the session's owner app.
 */
class RequestEndpoint(
    private val session: Session,
    private val writer: TunnelWriter,
    private val state: EndpointState,
) : HttpRequestMethod {
    override fun session(): Session = session

    override fun getUrl(): String {
        val record = state.forSession(session.uuid)
        return record.url ?: record.host ?: session.summary
    }

    override fun getPackageName(): String = session.label

    override fun process(buffer: ByteBuffer) {
        writer.write(buffer)
    }
}
