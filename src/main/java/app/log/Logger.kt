package app.log

import detection.LogCategory

/**
 * Where the URL detection SDK's log lines go (MobileUrlDetector.applyConfig hands one to LogHub,
 * VpnLogger and NoTypeLogger); each line carries the detection mode it came from.
 */
interface Logger {
    fun debug(type: LogCategory, msg: String)
    fun info(type: LogCategory, msg: String)
    fun warn(type: LogCategory, msg: String)
    fun verbose(type: LogCategory, msg: String)
    fun error(type: LogCategory, msg: String, throwable: Throwable)
    fun logThrowable(type: LogCategory, msg: String, throwable: Throwable)
}
