/*
 * Sends VPN log messages to a replaceable Logger under a single category, substituting "(none
 * message)" for a null message or a throwable without one; ConnectionTag calls it.
 */
package app.log

import detection.LogCategory

object VpnLogger {
    val isEnabled: Boolean = false
    /**
     * Defaults to VPN_HTTP, and changing it retags every later message from this object.
     */
    var logType: LogCategory = LogCategory.VPN_HTTP
    var logger: Logger? = null

    fun debug(msg: String?) {
        logger?.debug(logType, msg ?: "(none message)")
    }

    fun info(msg: String?) {
        logger?.info(logType, msg ?: "(none message)")
    }

    fun error(msg: String?, throwable: Throwable) {
        logger?.error(logType, msg ?: "(none message)", throwable)
    }

    fun verbose(msg: String?) {
        logger?.verbose(logType, msg ?: "(none message)")
    }

    fun warn(msg: String?) {
        logger?.warn(logType, msg ?: "(none message)")
    }

    fun logThrowable(throwable: Throwable) {
        logger?.logThrowable(logType, throwable.message ?: "(none message)", throwable)
    }
}
