/*
 * Offers the same log method signatures that callers use on Logger, but each body is empty, so
 * anything sent here is discarded.
 */
package app.log

import detection.LogCategory

object NoOpLogWriter {
    fun debug(type: LogCategory, log: String) {
    }

    fun info(type: LogCategory, log: String) {
    }

    fun error(type: LogCategory, log: String, throwable: Throwable) {
    }

    fun verbose(type: LogCategory, log: String) {
    }

    fun warn(type: LogCategory, log: String) {
    }

    fun logThrowable(type: LogCategory, log: String, throwable: Throwable) {
    }
}
