package app.log

import detection.LogCategory

// TEMP (url): until branch core provides app.log.Logger
interface Logger {
    fun debug(type: LogCategory, msg: String)
    fun info(type: LogCategory, msg: String)
    fun warn(type: LogCategory, msg: String)
    fun verbose(type: LogCategory, msg: String)
    fun error(type: LogCategory, msg: String, throwable: Throwable)
    fun logThrowable(type: LogCategory, msg: String, throwable: Throwable)
}
