/*
 * Shows toasts on the app context: a long one with an error text, or a short saved message when
 * the result text is blank.
 */
package com.pelrorex.schedules.library.utils

import android.widget.Toast
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

object NotificationMgr {
    fun showError(message: String) {
        Toast.makeText(SportsApp.appContext, message, Toast.LENGTH_LONG).show()
    }

    /** A blank error means the notifications were saved. */
    fun showResult(error: String) {
        if (error.isBlank()) Toast.makeText(SportsApp.appContext, R.string.notifications_saved, Toast.LENGTH_SHORT).show()
        else showError(error)
    }
}
