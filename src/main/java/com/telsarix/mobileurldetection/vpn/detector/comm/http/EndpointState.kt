package com.telsarix.mobileurldetection.vpn.detector.comm.http

import java.util.concurrent.ConcurrentHashMap

/**
 * What the chain has learnt about a session's current request (host and URL). forSession gives
 * the record of one session; every EndpointState of that session sees the same record.
 */
class EndpointState {
    class SessionState(val uuid: String) {
        @Volatile var host: String? = null
        @Volatile var url: String? = null
        @Volatile var requests = 0
        @Volatile var responses = 0
    }

    companion object {
        private val records = ConcurrentHashMap<String, SessionState>()

        /** Drops the record of a finished session. */
        fun release(uuid: String) {
            records.remove(uuid)
        }
    }

    fun forSession(uuid: String): SessionState = records.getOrPut(uuid) { SessionState(uuid) }
}
