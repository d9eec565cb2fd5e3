/*
 * Prefixes log lines with a protocol and endpoint label and passes them to VpnLogger, but only
 * while the shared companion flag is on. The extra constructors turn an integer address and a
 * signed short port into printable form before reaching the primary one.
 */
package app.common

import app.log.VpnLogger
import app.session.Session
import packet.Protocol

class ConnectionTag(
    protocol: Protocol,
    ip: String,
    port: Int
) {
    private val label: String = "[${protocol.name}][${ip}:${port}]"

    constructor(session: Session) : this(
        protocol = session.protocol,
        ip = session.port,
        port = session.mode
    )

    constructor(
        protocol: Protocol,
        ip: Int,
        port: Int
    ) : this(protocol, CommonMethods.ipFromInt(ip), port)

    constructor(
        protocol: Protocol,
        ip: Int,
        port: Short
    ) : this(protocol, CommonMethods.ipFromInt(ip), port)

    /**
     * A port of -1 as a short becomes 65535, so ports above 32767 print as positive numbers.
     */
    constructor(
        protocol: Protocol,
        ip: String,
        port: Short
    ) : this(protocol, ip, CommonMethods.unsignedShort(port))

    fun debug(msg: String) {
        if (isEnabled) VpnLogger.debug(label + msg)
    }

    fun debugFormat(msg: String, vararg args: Any?) {
        if (isEnabled) VpnLogger.debug(label + formatMessage(msg, *args))
    }

    fun info(msg: String) {
        if (isEnabled) VpnLogger.info(label + msg)
    }

    fun error(msg: String, throwable: Throwable) {
        if (isEnabled) VpnLogger.error(label + msg, throwable)
    }

    private fun formatMessage(message: String, vararg args: Any?): String {
        // Without arguments the message skips String.format, so a literal percent sign is kept as
        // it is.
        return if (args.isNotEmpty()) String.format(message, *args) else message
    }

    fun warn(msg: String) {
        if (isEnabled) VpnLogger.warn(label + msg)
    }

    fun warnFormat(msg: String, vararg args: Any?) {
        if (isEnabled) VpnLogger.warn(label + formatMessage(msg, *args))
    }

    fun verbose(msg: String) {
        if (isEnabled) VpnLogger.verbose(label + msg)
    }

    fun verboseFormat(msg: String, vararg args: Any?) {
        if (isEnabled) VpnLogger.verbose(label + formatMessage(msg, *args))
    }

    companion object {
        /**
         * This flag is shared by all tags and is false by default, so every logging call does
         * nothing until it is set.
         */
        @JvmStatic
        var isEnabled: Boolean = false
    }
}
