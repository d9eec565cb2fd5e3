/*
 * Carries one session's protocol, type, mode and port, its mutable outcome fields, and per-key
 * safety records. The cache and the single safeData are built on first use by their getters.
 * dumpLog prints the log lines between banner lines at error level when VpnLogger is enabled.
 */
package app.session

import android.util.Log
import app.log.VpnLogger
import packet.Protocol
import java.util.UUID

class Session(
    val protocol: Protocol,
    val type: Short,
    val mode: Short,
    val port: Int
) {
    var uuid: String = UUID.randomUUID().toString()
    var createdAt: Long = System.currentTimeMillis()
    var summary = ""
    private var cache: LimitedMap<String, SessionSafeData>? = null
    private var safeData: SessionSafeData? = null
    var verdict = Verdict.INDETERMINATE
    var errors: Int = 0
    var retries: Int = 0
    var code: Int = 0
    var label: String = ""
    var duration = 0L
    var flags = 0
    private val log = ArrayList<String>()


    companion object {
        // Shared by every Session, so only one session builds and writes its dump at a time.
        private val logLock = Any()
    }

    private fun getCache(): LimitedMap<String, SessionSafeData> {
        if (cache == null) {
            cache = LimitedMap<String, SessionSafeData>()
        }
        return cache!!
    }

    fun clearCache() {
        getCache().clear()
    }

    fun getSafeData(): SessionSafeData {
        if (safeData == null) {
            safeData = SessionSafeData()
        }
        return safeData!!
    }

    /**
     * Repeated calls with the same key return the same object until the 100-entry cache evicts it;
     * later calls then get a fresh record whose safe is null.
     */
    fun safeDataFor(key: String): SessionSafeData {
        var data: SessionSafeData? = getCache().get(key)
        if (data == null) {
            data = SessionSafeData()
            getCache().put(key, data)
        }
        return data
    }

    fun dumpLog() {
        if (VpnLogger.isEnabled) {
            synchronized(logLock) {
                val l = StringBuilder()
                l.append("\n")
                l.append("::::::::::: START SESSION LOG :::::::::::::::::::::::::::::::")
                for (str in log) {
                    l.append("\n").append(str)
                }
                l.append("\n")
                l.append("::::::::::: END SESSION LOG :::::::::::::::::::::::::::::::::")
                l.append("\n")
                Log.e("TAG", l.toString())
            }
        }
    }
}
