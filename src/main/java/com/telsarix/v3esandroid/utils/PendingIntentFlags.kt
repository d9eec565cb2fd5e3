package com.telsarix.v3esandroid.utils

import android.app.PendingIntent

/**
 * PendingIntent flags with FLAG_IMMUTABLE added, as Android 12 and later require one of
 * FLAG_IMMUTABLE or FLAG_MUTABLE.
 */
object PendingIntentFlags {
    @JvmStatic
    fun defaultFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    @JvmStatic
    fun of(flags: Int): Int = flags or PendingIntent.FLAG_IMMUTABLE
}
