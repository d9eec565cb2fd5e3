package com.telsarix.v3esandroid.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Dates as text in a given pattern (e.g. "yyyyMMdd"), in the device's time zone.
 */
object DateUtils {
    private const val DAY_MILLIS = 86_400_000L

    @JvmStatic
    fun formatMillis(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.US).format(millis)

    /** 0 when the text does not match the pattern. */
    @JvmStatic
    fun toMillis(pattern: String, date: String?): Long {
        if (date == null) return 0L
        return try {
            SimpleDateFormat(pattern, Locale.US).parse(date)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    /** Whole days from [from] to [to], negative when [to] is earlier. */
    @JvmStatic
    fun daysBetween(pattern: String, to: String?, from: String?): Int =
        Math.round((toMillis(pattern, to) - toMillis(pattern, from)).toDouble() / DAY_MILLIS).toInt()
}
