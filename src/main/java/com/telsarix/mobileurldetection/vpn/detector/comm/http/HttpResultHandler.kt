package com.telsarix.mobileurldetection.vpn.detector.comm.http

import app.session.Session
import java.nio.ByteBuffer

/**
 * The response side of a session: where response bytes go at the end of the chain.
 */
interface HttpResultHandler {
    fun session(): Session
    fun process(buffer: ByteBuffer)
}
