/*
 * Fills a football drive header with the team's logo or short name, a summary line and the drive
 * result. The summary joins play count, yards and time with bullets and is empty when the drive
 * has no plays.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.utils.DimensionUtils
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

class DriveHeaderView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bindDrive(drive: Drive, game: Game, isLatest: Boolean) {
        var hasLogo = false
        // A logo is used only when logos are enabled and the team returns a drawable.
        // setCompoundDrawables uses the drawable's own bounds, so they are set to a 22dp square
        // first.
        if (Settings.get.showLogos && drive.team != null) {
            val drawable = drive.team?.logoDrawable(true)
            if (drawable != null) {
                drawable.setBounds(0, 0, DimensionUtils.dpToPx(22), DimensionUtils.dpToPx(22))
                findViewById<AppCompatTextView>(R.id.teamView).setCompoundDrawables(drawable, null, null, null)
                hasLogo = true
            }
        }
        // Clears any logo left from an earlier drive bound to this view.
        if (!hasLogo) findViewById<AppCompatTextView>(R.id.teamView).setCompoundDrawables(null, null, null, null)
        // The short name shows only when there is no logo, and the text is empty when the drive
        // has no team.
        findViewById<AppCompatTextView>(R.id.teamView).text = if (hasLogo) "" else drive.team?.shortName ?: ""

        val sb = StringBuilder()
        // For example, 5 plays, 1 yard and "3:12" give "5 plays • 1 yd • 3:12". Zero plays leaves
        // the line empty, whatever the yards and time are.
        if (drive.numPlays > 0) {
            sb.append(drive.numPlays)
            sb.append(" play")
            if (drive.numPlays > 1)
                sb.append("s")
            if (drive.yardsGained != null) {
                val yds = drive.yardsGained
                sb.append(" \u2022 ")
                sb.append(yds)
                sb.append(" yd")
                if (yds != 1)
                    sb.append("s")
            }
            // A time that is null, blank or exactly "0:00" is left out.
            if (drive.time != null && !drive.time.isBlank() && "0:00" != drive.time)
                sb.append(" \u2022 ").append(drive.time)
        }
        findViewById<AppCompatTextView>(R.id.textView).text = sb
        findViewById<AppCompatTextView>(R.id.resultView).text = drive.result ?: ""
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }
}
