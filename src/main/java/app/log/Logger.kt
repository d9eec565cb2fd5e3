package app.log

import detection.LogCategory

/**
 * Where the URL detection SDK's log lines go (LogHub, NoTypeLogger, VpnLogger): each line carries
 * the category it belongs to. MobileUrlDetector.applyConfig installs one.
 */
interface Logger {
    fun debug(type: LogCategory, log: String)

    fun info(type: LogCategory, log: String)

    fun warn(type: LogCategory, log: String)

    fun verbose(type: LogCategory, log: String)

    fun error(type: LogCategory, log: String, throwable: Throwable)

    fun logThrowable(type: LogCategory, log: String, throwable: Throwable)
}
