// Stand-in for the Kotlin Android Extensions accessors of layout fragment_game_matchup (see ../Find.kt).
package kotlinx.android.synthetic.main.fragment_game_matchup

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelrorex.schedules.library.ui.ToggleView
import com.pelrorex.schedules.library.ui.views.ToggleLayout
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import kotlinx.android.synthetic.find

/**
 * Each read looks the view up anew, whereas the plugin's accessors cache found views per fragment.
 */
val Fragment.channelView: TextView get() = find(R.id.channelView)
val Fragment.upperLeftTextView: TextView get() = find(R.id.upperLeftTextView)
val Fragment.upperRightTextView: TextView get() = find(R.id.upperRightTextView)
val Fragment.emptyView: TextView get() = find(R.id.emptyView)
val Fragment.statsLayout: View get() = find(R.id.statsLayout)
val Fragment.homeStatsTableIncl: View get() = find(R.id.homeStatsTableIncl)
val Fragment.awayStatsTableIncl: View get() = find(R.id.awayStatsTableIncl)
val Fragment.toggleLayout: ToggleLayout get() = find(R.id.toggleLayout)
val Fragment.homeToggle: ToggleView get() = find(R.id.homeToggle)
val Fragment.awayToggle: ToggleView get() = find(R.id.awayToggle)
