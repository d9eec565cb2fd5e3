/*
 * Logs with the NONE category through LogHub's shared logger, so messages appear only once
 * LogHub.logger is set; each call returns null while it is not.
 */
package app.log

import detection.LogCategory

object NoTypeLogger {
    var logger: Logger? = null

    fun debug(msg: String) = LogHub.logger?.debug(LogCategory.NONE, msg)

    fun info(msg: String) = LogHub.logger?.info(LogCategory.NONE, msg)

    fun error(msg: String, throwable: Throwable) = LogHub.logger?.error(LogCategory.NONE, msg, throwable)

    fun verbose(msg: String) = LogHub.logger?.verbose(LogCategory.NONE, msg)

    fun warn(msg: String) = LogHub.logger?.warn(LogCategory.NONE, msg)

    fun logThrowable(throwable: Throwable) =
        LogHub.logger?.logThrowable(LogCategory.NONE, throwable.message ?: "(none message)", throwable)
}
