package app.common

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import files.FileExtension
import java.io.File

object CommonMethods {
    /**
     * Converts an integer IP address to a dotted-decimal string representation.
     *
     * @param ip The IP address in integer form.
     * @return The IP address as a string in dotted-decimal notation.
     */
    @JvmStatic
    fun ipFromInt(ip: Int): String {
        // Most significant byte comes first, so 0xC0A80001 gives 192.168.0.1. Masking after the
        // shift keeps each octet in 0..255, even for negative ints.
        val a = ip shr 24 and 0xFF
        val b = ip shr 16 and 0xFF
        val c = ip shr 8 and 0xFF
        val d = ip and 0xFF
        return "$a.$b.$c.$d"
    }

    @JvmStatic
    fun parseIntOrDefault(string: String, default: Int, radix: Int = 10): Int {
        // Empty input returns default without parsing, and any parse failure also returns default
        // after printing the stack trace.
        if (TextUtils.isEmpty(string)) {
            return default
        }
        var result = default
        try {
            result = string.toInt(radix = radix)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Converts a signed short to an unsigned integer representation.
     *
     * @param value The signed short value.
     * @return The unsigned integer value.
     */
    @JvmStatic
    fun unsignedShort(value: Short): Int = value.toInt() and 0xFFFF

    fun extractHost(url: String): String {
        var startIndex = 0
        if (url.startsWith("https://")) startIndex = 8
        else if (url.startsWith("http://")) startIndex = 7
        val endIndex = url.indexOf("/", startIndex).takeIf { it >= 0 } ?: url.length
        return url.substring(startIndex, endIndex)
    }

    fun getAppLabel(context: Context, packageName: String): String? {
        val packageManager = context.packageManager
        return try {
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // Null when the package is not installed or not visible to this app.
            null
        }
    }

    internal fun resolveFile(directory: File, alias: String, extension: FileExtension): File {
        return File(directory, "$alias${extension.suffix}")
    }

    fun ipToInt(ip: String): Int {
        return ip
            .split(".")
            .toTypedArray()
            .let {
                (it[0].toInt() shl 24) or
                        (it[1].toInt() shl 16) or
                        (it[2].toInt() shl 8) or
                        // This is the inverse of ipFromInt. It throws on fewer than four parts or
                        // on non-numeric parts.
                        it[3].toInt()
            }
    }
}
