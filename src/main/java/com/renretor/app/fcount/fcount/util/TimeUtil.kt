/*
 * Formats an epoch-milliseconds timestamp as "yyyy-MM-dd HH:mm:ss.SSS" in the device's default
 * time zone.
 */
package com.renretor.app.fcount.fcount.util

import java.util.Calendar
import java.util.Locale

object TimeUtil {


    fun formatTs(tsMillis: Long): String {
        val cal = Calendar.getInstance()

        cal.apply {
            timeInMillis = tsMillis
        }

        val year = cal.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so January becomes 1.
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val hours = cal.get(Calendar.HOUR_OF_DAY)
        val minutes = cal.get(Calendar.MINUTE)
        val seconds = cal.get(Calendar.SECOND)
        val millis = cal.get(Calendar.MILLISECOND)

        // Locale.ROOT keeps the digits ASCII. For example, 0 millis in a UTC zone gives
        // "1970-01-01 00:00:00.000".
        return String.format (
            Locale.ROOT,
            "%d-%02d-%02d %02d:%02d:%02d.%03d",
            year,
            month,
            day,
            hours,
            minutes,
            seconds,
            millis
        )
    }

}
