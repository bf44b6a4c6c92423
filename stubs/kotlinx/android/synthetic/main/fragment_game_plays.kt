// Stand-in for the Kotlin Android Extensions accessors of layout fragment_game_plays (see ../Find.kt).
package kotlinx.android.synthetic.main.fragment_game_plays

import android.view.ViewStub
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import kotlinx.android.synthetic.find

val Fragment.list: RecyclerView get() = find(R.id.list)
val Fragment.emptyView: TextView get() = find(R.id.emptyView)
val Fragment.atBatStub: ViewStub get() = find(R.id.atBatStub)
