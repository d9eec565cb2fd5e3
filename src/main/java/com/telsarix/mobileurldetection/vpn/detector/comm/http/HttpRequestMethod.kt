package com.telsarix.mobileurldetection.vpn.detector.comm.http

import app.session.Session
import java.nio.ByteBuffer

/**
 * The request side of a session as the interceptors see it: the URL of the current request, the
 * package that sent it, and where request bytes go at the end of the chain.
 */
interface HttpRequestMethod {
    fun session(): Session
    fun getUrl(): String
    fun getPackageName(): String
    fun process(buffer: ByteBuffer)
}
