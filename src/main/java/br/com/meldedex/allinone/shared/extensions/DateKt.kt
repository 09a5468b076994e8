/*
 * Converts between date strings, Date, Long milliseconds and formatted text with SimpleDateFormat,
 * and defines millisecond duration constants. The formatting functions chain: formatStringDate
 * parses with stringDateToDate and formats with dateToStringDate. A null, blank or unparseable
 * input yields null or an empty string rather than an exception.
 */
package br.com.meldedex.allinone.shared.extensions

import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

const val SECOND_IN_MILLIS = 1000
const val MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60
const val HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60
const val DAY_IN_MILLIS = HOUR_IN_MILLIS * 24
const val WEEK_IN_MILLIS = DAY_IN_MILLIS * 7
/**
 * The 30L makes this a Long: 30 days is 2,592,000,000 ms, which is above Int.MAX_VALUE
 * (2,147,483,647).
 */
const val MONTH_IN_MILLIS = DAY_IN_MILLIS * 30L


fun String.isValidStringDate(format: String): Boolean {
    // With leniency off, out-of-range fields such as month 13 fail. The ParsePosition overload
    // returns null instead of throwing.
    val simpleDateFormat = SimpleDateFormat(format).apply { isLenient = false }
    return simpleDateFormat.parse(this, ParsePosition(0)) != null
}

fun Date?.isFutureDate(): Boolean {
    if(this == null) return false
    val now = Calendar.getInstance()
    val calendarDate = Calendar.getInstance().apply { time = this@isFutureDate }
    return calendarDate.after(now)
}

fun String.stringDateToDate(pattern: String): Date? {
    return try {
        // The default format is lenient, so out-of-range fields roll over instead of failing.
        SimpleDateFormat(pattern).parse(this)
    } catch (exception: ParseException){
        null
    }
}

fun Date?.dateToStringDate(pattern: String): String {
    if(this == null) return ""
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this.time
    return SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)
}

fun String?.formatStringDate(fromPattern: String, toPattern: String): String {
    if(this == null || this.isBlank()) return ""
    return this.stringDateToDate(fromPattern)?.dateToStringDate(toPattern) ?: ""
}

fun Long?.longToStringDate(pattern: String): String {
    if(this == null) return ""
    val cal = Calendar.getInstance().apply { timeInMillis = this@longToStringDate }
    return cal.time.dateToStringDate(pattern)
}
