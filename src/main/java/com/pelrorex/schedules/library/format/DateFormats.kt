/*
 * Joda-Time helpers that turn dates into display text. They show a relative word (today, tomorrow,
 * yesterday) when one applies and otherwise fall back to a locale-aware weekday–month–day pattern,
 * optionally with the time. The three patterns come from Android's best pattern for the current
 * locale when available, converted to Joda letters with commas stripped, or from fixed
 * English-order patterns. "Relative" is judged against the device's current local date.
 */
package com.pelrorex.schedules.library.format

import android.text.format.DateFormat
import android.text.format.DateUtils
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Joda patterns use E and M for these fields, so "cccc, LLLL d" becomes "EEEE, LLLL d" → "EEEE,
 * MMMM d".
 */
fun String.formatFormatToJoda() = replace("c", "E").replace("L", "M")

/**
 * Continuing the example, "EEEE, MMMM d" becomes "EEEE MMMM d".
 */
fun String.formatFormatToJodaNoComma() = formatFormatToJoda().replace(",", "")

/**
 * Top-level values are computed once when this file's class loads, so they keep the locale in
 * effect at that moment.
 */
private val monthDayDOWLongFormat = if (Util.hasBestDateTimePattern()) DateFormat.getBestDateTimePattern(Util.locale(), "EEEE MMMM d").formatFormatToJodaNoComma() else "EEEE MMMM d"
private val monthDayDOWMediumFormat = if (Util.hasBestDateTimePattern()) DateFormat.getBestDateTimePattern(Util.locale(), "EEEE MMM d").formatFormatToJodaNoComma() else "EEEE MMM d"
private val monthDayDOWShortFormat = if (Util.hasBestDateTimePattern()) DateFormat.getBestDateTimePattern(Util.locale(), "EEE MMM d").formatFormatToJodaNoComma() else "EEE MMM d"

// Dates

fun LocalDate.todayTomorrowYesterday(): String? {
    // Returns null when no word applies, so callers can use ?: to fall back to a formatted date.
    return if (isToday()) SportsApp.instance().getString(R.string.today)
    else if (isTomorrow()) SportsApp.instance().getString(R.string.tomorrow)
    else if (isYesterday()) SportsApp.instance().getString(R.string.yesterday)
    else null
}

/**
 * LocalDate.now() uses Joda's default time zone.
 */
fun LocalDate.isToday() = this.isEqual(LocalDate.now())
fun LocalDate.isTomorrow() = isEqual(LocalDate.now().plusDays(1))
fun LocalDate.isYesterday() = isEqual(LocalDate.now().minusDays(1))
fun LocalDate.todayTomorrowYesterdayMedium(): String = todayTomorrowYesterday() ?: formatMonthDayDOWMedium()
fun LocalDate.formatMonthDayDOWLong(): String = toString(monthDayDOWLongFormat)
fun LocalDate.formatMonthDayDOWMedium(): String = toString(monthDayDOWMediumFormat)
/**
 * Inclusive comparisons: a date is both after-or-equal and before-or-equal to itself.
 */
fun LocalDate.isAfterOrEqual(other:LocalDate) = this.isAfter(other) || this.isEqual(other)
fun LocalDate.isBeforeOrEqual(other:LocalDate) = this.isBefore(other) || this.isEqual(other)

// DateTimes

fun DateTime.isToday() = toLocalDate().isToday()
/**
 * toLocalDate uses the DateTime's own zone, which can differ from the default zone used for "now".
 */
fun DateTime.todayTomorrowYesterday(): String? = toLocalDate().todayTomorrowYesterday()
fun DateTime.todayTomorrowYesterdayShort(): String = todayTomorrowYesterday() ?: formatMonthDayDOWShort()
fun DateTime.todayTomorrowYesterdayLong(): String = todayTomorrowYesterday() ?: formatMonthDayDOWLong()
/**
 * Two lines: the day label, then the time.
 */
fun DateTime.todayTomorrowYesterdayTimeLong(): String = todayTomorrowYesterdayLong() + "\n" + formatTime()
/**
 * DateUtils follows the device's 12/24-hour setting and shows the instant in the default time
 * zone.
 */
fun DateTime.formatTime(): String = DateUtils.formatDateTime(SportsApp.instance(), millis, DateUtils.FORMAT_SHOW_TIME)
fun DateTime.formatMonthDayDOWLong(): String = toString(monthDayDOWLongFormat)
fun DateTime.formatMonthDayDOWShort(): String = toString(monthDayDOWShortFormat)
/**
 * JvmOverloads lets Java callers omit the separator; the time comes first, then the short date.
 */
@JvmOverloads
fun DateTime.formatMonthDayDOWTimeShort(separator: String = "\n"): String = formatTime() + separator + toString(monthDayDOWShortFormat)
