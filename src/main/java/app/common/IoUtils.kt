/*
 * Extension helpers that log failures through VpnLogger instead of throwing, for closing a
 * Closeable or checking whether a File exists.
 */
package app.common

import app.log.VpnLogger
import java.io.Closeable
import java.io.File
import java.io.IOException

/**
 * ! file close 를 위한 확장 closeQuietly()
 */

fun Closeable.closeQuietly() =
    try {
        close()
    } catch (ioException: IOException) {
        VpnLogger.error("Closable close failed", ioException)
    }


fun File.existsSafely() : Boolean {
    return try {
        exists()
    } catch (e: Exception) {
        VpnLogger.error("File close failed", e)
        // Any exception from exists(), such as a SecurityException, is reported as the file being
        // absent.
        false
    }
}
