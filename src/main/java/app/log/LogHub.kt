/*
 * Forwards messages to a replaceable Logger, always tagged with the ACCESSIBILITY category.
 */
package app.log

import detection.LogCategory

object LogHub {
    private val defaultType: LogCategory = LogCategory.ACCESSIBILITY
    /**
     * While this is null, every call here is silently dropped; NoTypeLogger also writes through
     * this field.
     */
    var logger: Logger? = null

    fun debug(msg: String) {
        logger?.debug(defaultType, msg)
    }

    fun info(msg: String) {
        logger?.info(defaultType, msg)
    }

    fun error(msg: String, throwable: Throwable) {
        logger?.error(defaultType, msg, throwable)
    }

    fun verbose(msg: String) {
        logger?.verbose(defaultType, msg)
    }

    fun warn(msg: String) {
        logger?.warn(defaultType, msg)
    }

    fun logThrowable(throwable: Throwable) {
        // A throwable without a message is logged as "(none message)".
        logger?.logThrowable(defaultType, throwable.message ?: "(none message)", throwable)
    }
}
