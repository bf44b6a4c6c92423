/*
 * Stacks one standings fragment per group. Each fragment gets its group's index, and all are added
 * in one transaction in index order. This happens only on a fresh start, since a recreation
 * restores them.
 */
package com.pelrorex.schedules.library.ui.activities

import android.os.Bundle
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ui.fragments.standings.StandingsFragment
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** Each standings group, one under the other. */
class StandingsActivity : SportsActivity() {
    override fun getLayoutId() = R.layout.activity_standings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            Sports.standings.indices.forEach { transaction.add(R.id.standingsContainer, StandingsFragment.newInstance(it)) }
            transaction.commit()
        }
    }
}
