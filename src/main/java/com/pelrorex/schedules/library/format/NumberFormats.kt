package com.pelrorex.schedules.library.format

import com.pelrorex.schedules.library.Sports
import java.text.DecimalFormat

private val decimalFormatOneDigit = DecimalFormat("0.#")

/**
 * No leading zero, e.g. 0.25 gives ".250".
 */
private val decimalFormatLeadingZero = DecimalFormat(".000")

private val decimalFormatTwoDecimals = DecimalFormat("0.00")

private val decimalFormatOneDecimal = DecimalFormat("0.0")

// Ordinal suffixes (1st, 2nd, 3rd,...)

fun Int.ordinalSuffix(): String {
    val value = toString()
    // The teens are checked first, e.g. 12 gives "12th", 112 gives "112th", but 22 gives "22nd".
    return if (value.endsWith("11") || value.endsWith("12") || value.endsWith("13")) "th"
    else when {
        value.endsWith("1") -> "st"
        value.endsWith("2") -> "nd"
        value.endsWith("3") -> "rd"
        else -> "th"
    }
}

fun Int.ordinalWithUnit(): String {
    Sports.numPeriods()
    return withOrdinalSuffix() + " " + Sports.periodName()
}

fun Int.ordinalSuffixed(): String {
    Sports.numPeriods()
    return withOrdinalSuffix()
}

fun Int.withOrdinalSuffix(): String = "$this${ordinalSuffix()}"

// Parsing
/**
 * Tries to parse a float resiliently. Removes percents and commas and turns colons into periods before trying.
 * Null if unable to parse.
 */
fun String.toFloatOrNullScrubbed(): Float? {
    // E.g. "1,234.5%" gives 1234.5 and "3:45" gives 3.45.
    return replace("%", "").replace(",", "").replace(":", ".").toFloatOrNull()
}
