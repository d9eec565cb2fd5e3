package com.telsarix.mobileurldetection.vpn.detector.gateway

import android.content.Context
import app.session.Session
import app.session.Verdict
import app.session2.SessionPolicy
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.detector.comm.http.EndpointState
import com.telsarix.mobileurldetection.vpn.detector.comm.http.RequestSniffer
import com.telsarix.mobileurldetection.vpn.detector.tunnel.RemoteTunnel
import com.telsarix.mobileurldetection.vpn.detector.tunnel.TunnelWriter
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Carries one session's payloads: app to server through send, server to app through onData.
 * When the first request names its host, the session policy is applied; a DISALLOWED session
 * (whitelisted host) bypasses the interceptor pipeline, so it is not inspected.
 */
class Gateway(
    private val context: Context,
    private val session: Session,
    private val remote: RemoteTunnel,
    private val writer: TunnelWriter,
) {
    private val pipeline: InterceptorPipeline = MobileUrlDetector.getInstance().vpnController.detector
        .vpnConfig.gatewayFactory.createPipeline(context, session, remote, writer)
    @Volatile private var stopped = false
    private var requestStarted = false
    private var responseStarted = false

    @Throws(IOException::class)
    fun send(buffer: ByteBuffer) {
        if (stopped) return
        if (session.verdict == Verdict.INDETERMINATE) {
            RequestSniffer.sniff(buffer)?.let { target ->
                session.summary = target.host
                SessionPolicy.resolvePolicy(context, session)
            }
        }
        if (session.verdict == Verdict.DISALLOWED) {
            remote.write(buffer)
            return
        }
        if (!requestStarted) {
            requestStarted = true
            pipeline.notifyRequestHeaders()
        }
        pipeline.writeRequest(buffer)
    }

    /** A buffer just filled by a read: flipped, then handed on towards the app. */
    @Throws(IOException::class)
    fun onData(buffer: ByteBuffer) {
        if (stopped) return
        buffer.flip()
        if (session.verdict == Verdict.DISALLOWED) {
            writer.write(buffer)
            return
        }
        if (!responseStarted) {
            responseStarted = true
            pipeline.notifyResponseHeaders()
        }
        pipeline.writeResponse(buffer)
    }

    fun stop() {
        stopped = true
    }

    fun release() {
        EndpointState.release(session.uuid)
    }
}
