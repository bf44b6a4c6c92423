package com.pelrorex.schedules.library

import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** The view ids that the shared views look up. */
object ResourceIds {
    const val fieldImage = R.id.fieldImage
    const val firstBase = R.id.firstBase
    const val secondBase = R.id.secondBase
    const val thirdBase = R.id.thirdBase
    const val fieldTopStatus = R.id.fieldTopStatus
    const val fieldBottomStatus = R.id.fieldBottomStatus
    const val titleView = R.id.titleView
    const val descriptionView = R.id.descriptionView
    const val teamView = R.id.teamView
    const val textView = R.id.textView
    const val resultView = R.id.resultView
    const val emptyView = R.id.emptyView
    const val list = R.id.list
    const val standingsTable = R.id.standingsTable
}
