/*
 * Keeps one Session per Short type key in a process-wide concurrent map, creating a fresh one
 * whenever the requested protocol, mode or port differ from the cached one. Verification results
 * and whitelist policy are pushed into the cached sessions as they change, so callers read
 * verdicts straight from the Session objects.
 */
package app.session2

import android.content.Context
import app.common.CommonMethods
import app.session.Session
import detection.LogCategory
import detection.VerifiedUrlData
import java.util.concurrent.ConcurrentHashMap
import packet.Protocol

object SessionCache {
    /**
     * Also the map's initial capacity; eviction is only attempted once the map grows past this
     * count, and insertion still happens afterwards.
     */
    private const val MAX_SESSIONS = 100

    /**
     * Sixty seconds, measured against the creation time that getOrCreateSession stores in
     * Session.duration.
     */
    private const val IDLE_TIMEOUT_MS = 60000L

    private val sessions = ConcurrentHashMap<Short, Session>(MAX_SESSIONS)

    // Drops sessions whose stored timestamp is more than IDLE_TIMEOUT_MS old.
    private fun evictExpired() {
        val now = System.currentTimeMillis()
        val it = sessions.iterator()
        while (it.hasNext()) {
            val (_, session) = it.next()
            // duration holds the creation timestamp, so a session created at 1,000 ms and checked
            // at 62,000 ms is 61,000 ms old and is removed.
            if (now - session.duration > IDLE_TIMEOUT_MS) {
                it.remove()
            }
        }
    }

    fun clear() {
        sessions.clear()
    }

    fun resetSessions(serviceStatusData: LogCategory) {
        // Domain mode resets the per-session verdict, while HTTP and HTTPS modes clear each
        // session's cache instead.
        if (serviceStatusData == LogCategory.VPN_DOMAIN) {
            sessions.values.forEach { entry ->
                entry.getSafeData().safe = null
                entry.getSafeData().verifiedObject = null
            }
        }
        if (serviceStatusData == LogCategory.VPN_HTTPS || serviceStatusData == LogCategory.VPN_HTTP) {
            sessions.values.forEach { entry ->
                entry.clearCache()
            }
        }
    }

    fun getOrCreateSession(protocol: Protocol, type: Short, mode: Short, port: Int): Session {
        // Eviction runs only at 101 or more entries, so a map at or below the limit is never
        // scanned.
        if (sessions.size > MAX_SESSIONS) {
            evictExpired()
        }
        var session = sessions[type]
        if (session != null) {
            // A cached entry is reused only when all four fields match; otherwise the new Session
            // below replaces it under the same key.
            if (session.protocol != protocol || session.type != type || session.mode != mode || session.port != port) {
                session = null
            }
        }
        if (session == null) {
            session = Session(protocol, type, mode, port)
            session.duration = System.currentTimeMillis()
            sessions[type] = session
        }
        return session
    }

    fun getSession(type: Short): Session? {
        return sessions[type]
    }

    fun getSessionCount(): Int {
        return sessions.size
    }

    fun updateSessions(serviceStatusData: LogCategory, data: VerifiedUrlData) {
        if (serviceStatusData == LogCategory.VPN_DOMAIN) {
            // In domain mode, only sessions whose summary equals the URL's host receive the
            // verdict.
            val host = CommonMethods.extractHost(data.urlValue)
            sessions.values.forEach { entry ->
                if (entry.summary == host) {
                    entry.getSafeData().safe = data.isSafeValue
                    entry.getSafeData().verifiedObject = data.verifiedValue
                }
            }
        }
        if (serviceStatusData == LogCategory.VPN_HTTPS || serviceStatusData == LogCategory.VPN_HTTP) {
            // In HTTP and HTTPS modes, every session gets the verdict stored in the entry that
            // safeDataFor returns for the URL, whatever its host.
            sessions.values.forEach { entry ->
                val safeData = entry.safeDataFor(data.urlValue)
                safeData.safe = data.isSafeValue
                safeData.verifiedObject = data.verifiedValue
            }
        }
    }

    /**
     * Re-resolves the verdict of every cached session, for example after the whitelist or the
     * allowed-host list changes.
     */
    fun applyWhitelist(context: Context) {
        sessions.values.forEach { session ->
            SessionPolicy.resolvePolicy(context, session)
        }
    }
}
