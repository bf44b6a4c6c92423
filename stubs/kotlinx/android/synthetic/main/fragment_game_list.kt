// Stand-in for the Kotlin Android Extensions accessors of layout fragment_game_list (see ../Find.kt).
package kotlinx.android.synthetic.main.fragment_game_list

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import kotlinx.android.synthetic.find

val Fragment.gameList: RecyclerView get() = find(R.id.gameList)
val Fragment.emptyView: TextView get() = find(R.id.emptyView)
val Fragment.bannerAdView: BannerAdView get() = find(R.id.bannerAdView)
