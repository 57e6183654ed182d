package com.bravevik.qxt.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TimeUtils {
    /**
     * The date as yyyy/MM/dd.
     */
    fun formatSlash(date: Date): String {
        return SimpleDateFormat("yyyy/MM/dd").format(date)
    }

    companion object {
        /**
         * Midnight, local time, of the day that millis falls in.
         */
        @JvmStatic
        fun getDayStart(millis: Long): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = millis
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }
    }
}
