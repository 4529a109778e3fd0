/*
 * Converts dates between text patterns with SimpleDateFormat, formats epoch milliseconds, reads
 * the current time, shifts times by whole hours and reports the device's hour offset. Every call
 * builds its own formatter, so nothing is shared between calls except the pattern constant.
 * Overloads without a locale or zone argument use the device's default locale and time zone.
 * Failures become fallbacks instead of exceptions: the current time, an empty string or null,
 * depending on the method.
 */
package com.callalin.core_ktx.core.utils

import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object NXPDateUtil {
    const val DATE_FORMAT_YYYY_MM_DD = "yyyy.MM.dd"

    /**
     * Parses with fromFormatString and re-formats with toFormatString. Input that cannot be parsed
     * silently becomes the current time, so callers get the present moment in the target pattern
     * rather than an error.
     */
    fun formattedDate(date: String, fromFormatString: String, toFormatString: String): String {
        val fromSimpleFormat = SimpleDateFormat(fromFormatString)
        val toSimpleFormat = SimpleDateFormat(toFormatString)
        val fromDate: Date = try {
            fromSimpleFormat.parse(date) ?: Date()
        } catch (e: ParseException) {
            Date()
        }
        return toSimpleFormat.format(fromDate)
    }

    /**
     * The given locale applies to both parsing and formatting, which decides how month and day
     * names are read and written.
     */
    fun formattedDate(date: String, fromFormatString: String, toFormatString: String, locale: Locale): String {
        val fromSimpleFormat = SimpleDateFormat(fromFormatString, locale)
        val toSimpleFormat = SimpleDateFormat(toFormatString, locale)
        val fromDate: Date = try {
            fromSimpleFormat.parse(date) ?: Date()
        } catch (e: ParseException) {
            Date()
        }
        return toSimpleFormat.format(fromDate)
    }

    fun formattedDate(date: Date, toFormatString: String): String {
        val toSimpleFormat = SimpleDateFormat(toFormatString)
        return toSimpleFormat.format(date)
    }

    fun formattedDate(date: Date, toFormatString: String, locale: Locale): String {
        val toSimpleFormat = SimpleDateFormat(toFormatString, locale)
        return toSimpleFormat.format(date)
    }

    /**
     * A time of zero or below returns an empty string. An invalid pattern also gives an empty
     * string, because the SimpleDateFormat constructor throws IllegalArgumentException inside the
     * try.
     */
    fun formattedMillisTime(time: Long, toFormatString: String): String {
        var timeStr = ""
        if (time > 0) {
            try {
                timeStr = SimpleDateFormat(toFormatString).format(time)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        return timeStr
    }

    fun formattedMillisTime(time: Long, toFormatString: String, timeZone: String): String {
        var timeStr = ""
        if (time > 0) {
            try {
                // An unknown zone ID yields GMT rather than an exception.
                val tz = TimeZone.getTimeZone(timeZone)
                val sdf = SimpleDateFormat(toFormatString)
                sdf.timeZone = tz
                timeStr = sdf.format(time)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        return timeStr
    }

    /**
     * 오늘 날짜를 지정한 문자열로 반환
     */
    fun getTodayDateString(format: String): String {
        val dateFormat = SimpleDateFormat(format)
        val date = Calendar.getInstance().time
        return dateFormat.format(date)
    }

    fun getCurrentTimeFormat(format: String): String {
        val dateFormatter = SimpleDateFormat(format)
        return dateFormatter.format(Date(System.currentTimeMillis()))
    }

    fun getCurrentTimeWithTimeZoneFormat(format: String, timeZone: String): String {
        val dateFormatter = SimpleDateFormat(format)
        dateFormatter.timeZone = TimeZone.getTimeZone(timeZone)

        return dateFormatter.format(Date())
    }

    /**
     * Shifts the time by hour, and a negative value moves it back. For example, pattern "HH:mm",
     * input "23:30" and hour 2 give "01:30", because the calendar rolls past midnight. A parse
     * failure returns "".
     */
    fun changeHour(date: String, fromFormatString: String, hour: Int): String {
        var dateStr = date
        val timezone = TimeZone.getTimeZone("UTC")
        val calendar = Calendar.getInstance(timezone)
        val fromSimpleFormat = SimpleDateFormat(fromFormatString)

        // An empty date means the current UTC time
        if (dateStr.isEmpty()) {
            // UTC is set only in this branch. For non-empty input, parsing and formatting both use
            // the default zone, so the shift stays consistent either way.
            fromSimpleFormat.timeZone = timezone
            dateStr = fromSimpleFormat.format(calendar.time)
        }

        try {
            val d = fromSimpleFormat.parse(dateStr) as Date
            calendar.time = d
            calendar.add(Calendar.HOUR_OF_DAY, hour)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }

        return fromSimpleFormat.format(calendar.time)
    }

    /**
     * Returns null when strDate does not parse, since date is still null when the catch returns.
     */
    fun addHour(strDate: String, formatString: String, hour: Int): Date? {
        var date: Date? = null
        try {
            val cal = Calendar.getInstance(Locale.ENGLISH)
            val dateFormatter = SimpleDateFormat(formatString)
            date = dateFormatter.parse(strDate)
            cal.time = date

            cal.add(Calendar.HOUR_OF_DAY, hour)
            date = cal.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date
    }

    fun getCurrentTimeZoneOffset(): String {
        val tz = TimeZone.getDefault()
        // rawOffset ignores daylight saving, and integer division truncates. So +5:30 (19800000
        // ms) yields "5", and -3:30 yields "-3".
        return (tz.rawOffset / DateUtils.HOUR_IN_MILLIS).toString()
    }
}
