/*
 * Robolectric tests of the formatting extensions: day labels relative to today, ordinal suffixes,
 * number parsing that strips symbols, a click listener that drops a fast repeat, a compound
 * drawable loaded from a file, and the rule for clearing the right drawable slot.
 */
package com.pelrorex.schedules.library

import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.pelrorex.schedules.library.format.loadCompoundDrawable
import com.pelrorex.schedules.library.format.ordinalWithUnit
import com.pelrorex.schedules.library.format.setDoubleClickListener
import com.pelrorex.schedules.library.format.toFloatOrNullScrubbed
import com.pelrorex.schedules.library.format.todayTomorrowYesterday
import com.pelrorex.schedules.library.format.todayTomorrowYesterdayMedium
import com.pelrorex.schedules.library.format.updateRightDrawable
import com.pelrorex.schedules.library.format.withOrdinalSuffix
import java.io.File
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FormatTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun dayLabels() {
        val today = LocalDate.now()
        assertEquals("Today", today.todayTomorrowYesterday())
        assertEquals("Tomorrow", today.plusDays(1).todayTomorrowYesterday())
        assertEquals("Yesterday", today.minusDays(1).todayTomorrowYesterday())
        assertNull(today.plusDays(2).todayTomorrowYesterday())
        // A fixed past date falls outside the relative labels, so it gets the weekday, the short
        // month and the day.
        assertEquals("Sunday Sep 27", LocalDate(2020, 9, 27).todayTomorrowYesterdayMedium())
    }

    @Test
    fun ordinalsAndScrubbedNumbers() {
        // 11, 12, 13 and 111 take th even though they end in 1, 2 or 3, while 21 takes st.
        mapOf(1 to "1st", 2 to "2nd", 3 to "3rd", 4 to "4th", 11 to "11th", 12 to "12th", 13 to "13th", 21 to "21st", 111 to "111th")
            .forEach { (n, expected) -> assertEquals(expected, n.withOrdinalSuffix()) }
        assertEquals("5th Inning", 5.ordinalWithUnit())
        // Commas and the percent sign are dropped, and in 3:45 the colon acts as a decimal point;
        // text with no number gives null.
        assertEquals(1234.5f, "1,234.5%".toFloatOrNullScrubbed())
        assertEquals(3.45f, "3:45".toFloatOrNullScrubbed())
        assertNull("n/a".toFloatOrNullScrubbed())
    }

    @Test
    fun doubleClickListenerDropsASecondClickInsideTheInterval() {
        val view = View(context)
        var clicks = 0
        view.setDoubleClickListener({ clicks++ })
        // Both clicks happen at the same clock time, so the second falls inside the interval and
        // only one counts.
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun compoundDrawableArrivesAfterAGarbageCollection() {
        val text = TextView(context)
        text.loadCompoundDrawable(File("src/main/res/drawable/team_logo.png").toURI().toString(), 20, 20)
        // A collection between the request and its delivery must not lose the pending load.
        System.gc()
        // The loader delivers after a 200 ms batch on Robolectric's clock.
        TestData.idleUntil { SystemClock.sleep(250); text.compoundDrawables[0] != null }
        // The drawable's bounds use the requested width of 20.
        assertEquals(20, text.compoundDrawables[0].bounds.width())
    }

    @Test
    fun updateDrawableClearsASlotOnlyWhenForced() {
        val text = TextView(context)
        val drawable = ColorDrawable()
        text.updateRightDrawable(drawable, false)
        // Index 2 of compoundDrawables is the right slot; a null without force leaves the earlier
        // drawable in place.
        text.updateRightDrawable(null, false)
        assertSame(drawable, text.compoundDrawables[2])
        text.updateRightDrawable(null, true)
        assertNull(text.compoundDrawables[2])
    }
}
