/*
 * Shows a list of games, either one day's games or one team's month, in a RecyclerView with sticky
 * section headers, native ad slots and an optional banner row at the top. loadGames picks the data
 * from GameFilter.all, sets calendarInterval, selectedTeam and the toolbar title, then hands the
 * games to showGames or showTeamGames. Those build ListItem rows, and submitItems stores them in
 * `items`, the one list that the adapter, the sticky header handler and the scroll helpers all
 * read. A repeating timer and back stack changes call fetchGames, which refreshes the schedule
 * only around game time. AppNotification and ad manager callbacks reload the list or add and
 * remove its ad rows.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ads.Native
import com.pelrorex.schedules.library.ads.NativeAdListener
import com.pelrorex.schedules.library.ads.NativeAdManager
import com.pelrorex.schedules.library.format.todayTomorrowYesterdayMedium
import com.pelrorex.schedules.library.format.setDoubleClickListener
import com.pelrorex.schedules.library.format.setRelativeSize
import com.pelrorex.schedules.library.format.setRelativeSizeFrom
import com.pelrorex.schedules.library.model.CollegeDivision
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.Poll
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.ConferenceStore
import com.pelrorex.schedules.library.peristence.DivisionStore
import com.pelrorex.schedules.library.peristence.GameRepository
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.decoration.GameSpacingDecoration
import com.pelrorex.schedules.library.ui.global.TeamNotificationBannerView
import com.pelrorex.schedules.library.ui.views.ByeTeamsView
import com.pelrorex.schedules.library.ui.views.GameSectionView
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.schedules.library.ui.views.TeamByeView
import com.pelrorex.schedules.library.ui.views.ad.AdMobNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.FacebookNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.NativeAdView
import com.pelrorex.schedules.library.ui.views.ad.VerizonNativeAdView
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.AppLogger
import com.pelrorex.schedules.library.utils.DimensionUtils
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_game_list.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.joda.time.LocalDate

/**
 * Registers itself with AppNotification for schedule, score and app state events, and acts as the
 * NativeAdListener for its own NativeAdManager.
 */
class GameListFragment : BaseFragment(), AppNotification.ScheduleListener, AppNotification.ScoreUpdateListener, AppNotification.AppStateListener, NativeAdListener {
    override val layoutRes: Int = R.layout.fragment_game_list

    /**
     * The date being shown, starting from whatever Sports.nextAvailableDate returns for today; the
     * toolbar buttons, onDateReset and loadGames move it or read it.
     */
    private var currentDate: LocalDate = Sports.nextAvailableDate(LocalDate.now())
    /**
     * Day for the date and filter views, Month when a single team filter is active; adjustDate
     * uses it to decide whether to step by one day or one month.
     */
    private var calendarInterval = CalendarInterval.Day

    /**
     * Always replaced with a new list rather than edited in place, so the adapter,
     * StickyLayoutManager, hasGameSoon and scrollToCurrentGame all see the same snapshot.
     */
    private var items: List<ListItem> = emptyList()
    private var adManager: NativeAdManager? = null
    private lateinit var layoutManager: LinearLayoutManager
    private val lifecycleScope = ApiLifecycleScope()
    /**
     * Set only after a successful fetch; the back stack listener skips fetching within 5 seconds
     * of it.
     */
    private var lastSyncTime = 0L
    /**
     * Stamped by onAppActive so a onScheduleRefresh arriving within 500 ms does not load the list
     * a second time.
     */
    private var lastLoadRequestTime = 0L
    /**
     * Makes only the first loadInitialData call animate, which scrolls the list and sends an
     * analytics view.
     */
    private var initialLoad = true
    /**
     * Starts at -1, which submitItems never produces (it uses 0 or itemSpacing), so the first
     * submit always installs a decoration.
     */
    private var lastItemSpacing = -1
    private var itemDecoration: GameSpacingDecoration? = null
    private var refreshTimer: Timer? = null
    /**
     * Kept so a new fetch can cancel the previous one, leaving at most one schedule request in
     * flight.
     */
    private var fetchJob: Job? = null
    private var selectedTeam: Team? = null // when single team shown
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    init {
        // Runs on construction, so today's date is recorded with Sports before currentDate is
        // used.
        Sports.recordDate(LocalDate.now())
    }

    companion object {
        private val itemSpacing = DimensionUtils.dp(4)
        /**
         * Used as the top offset when scrolling a team's month, so the target row is not left
         * under the pinned header.
         */
        private val headerHeight = SportsApp.instance.resources.getDimension(R.dimen.stats_row_header_height).toInt()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(lifecycleScope)
        // The handler returns `items` each time it is called, so the sticky headers follow every
        // reassignment of the list without being rebound.
        layoutManager = StickyLayoutManager(activity, object : StickyHeaderHandler {
            override fun getAdapterData(): List<ListItem> {
                return items
            }
        })
        gameList.run {
            layoutManager = this@GameListFragment.layoutManager
            adapter = GameAdapter()
        }
        AppNotification.register(this)
        // Runs when the back stack changes; when the stack is back to zero entries this fragment
        // is on top again. A null fragmentManager counts as -1, so no fetch happens then.
        backStackListener = object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                activity?.run {
                    if (!isFinishing) {
                        if (this@GameListFragment.fragmentManager?.backStackEntryCount ?: -1 == 0) {
                            if (System.currentTimeMillis() - lastSyncTime > 5 * 1000) {
                                fetchGames()
                            }
                        }
                    }
                }
            }
        }.also { fragmentManager?.addOnBackStackChangedListener(it) }

        // These buttons live in the activity's toolbar, so onDestroyView clears them again.
        mainActivity()?.findViewById<View>(R.id.toolbarNavNext)?.setOnClickListener {
            adjustDate(true)
        }
        mainActivity()?.findViewById<View>(R.id.toolbarNavPrevious)?.setOnClickListener {
            adjustDate(false)
        }
    }


    /**
     * The ad manager needs the activity, so it is built here; it and the banner view follow the
     * fragment lifecycle as observers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mgr = NativeAdManager(this, activity!!)
        adManager = mgr
        lifecycle.addObserver(bannerAdView)
        lifecycle.addObserver(mgr)
        bannerAdView.mgr = mgr
        mgr.attachBannerView(bannerAdView)
    }

    /**
     * Nulling adManager after destroying it makes submitItems stop adding ad rows and the adapter
     * skip binding ads.
     */
    override fun onDestroy() {
        super.onDestroy()
        adManager?.run {
            onDestroy()
            lifecycle.removeObserver(this)
        }
        adManager = null
    }

    /**
     * The toolbar buttons and the back stack belong to the activity, which outlives this view, so
     * their listeners are cleared to stop them calling into a destroyed view.
     */
    override fun onDestroyView() {
        AppNotification.unregister(this)
        backStackListener?.let { fragmentManager?.removeOnBackStackChangedListener(it) }
        mainActivity()?.apply {
            findViewById<View>(R.id.toolbarNavNext)?.setOnClickListener(null)
            findViewById<View>(R.id.toolbarNavPrevious)?.setOnClickListener(null)
        }
        super.onDestroyView()
    }


    override fun onPause() {
        // Stops the periodic fetches while the fragment is not in the foreground; onResume creates
        // a new timer.
        refreshTimer?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from local data first; the timer below then handles network refreshes.
        loadInitialData()

        refreshTimer?.cancel()
        // A non-daemon Timer that runs fetchGames after 500 ms and then every 15 seconds; the old
        // timer is cancelled above so two never run together.
        val timer = Timer("game", false)
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                fetchGames()
            }
        }, 500, 15000)
        refreshTimer = timer
    }

    /**
     * True when any game that is not complete or cancelled has a start time less than five minutes
     * from now or already past. Example: a game starting at 19:05 checked at 19:01 gives 19:00,
     * which is before now, so true.
     */
    private fun hasGameSoon(): Boolean {
        return if (items.isEmpty()) {
            false
        } else items.any { item->
            if (item is Game) {
                if (!item.isCompleteOrCancelled()) {
                    item.start.minusMinutes(5).isBeforeNow
                } else false
            } else false
        }
    }

    /**
     * Only requests the schedule when AppLogger.enabled() passes and hasGameSoon is true. It
     * cancels any earlier job first. On success it records the sync time and then hands the
     * schedule to Sports. On failure it only logs, leaving lastSyncTime unchanged.
     */
    private fun fetchGames() {
        if (AppLogger.enabled() && hasGameSoon()) { // only when games within 5 minutes
            fetchJob?.cancel()
            fetchJob = lifecycleScope.launch {
                try {
                    val schedule = ApiClient.fetchSchedule()
                    lastSyncTime = System.currentTimeMillis()
                    Sports.updateSchedule(schedule)
                } catch (e: Throwable) {
                    AppLogger.error("GameListFragment", "games $currentDate", e)
                }
            }
        }
    }

    /**
     * For pager hosts: the list is reloaded each time the page becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            loadInitialData()
        }
    }

    /**
     * Orders by start time, then non-suspended before suspended games, then unfinished before
     * complete ones, since false sorts ahead of true.
     */
    private fun sortLiveGames(list: MutableList<Game>) {
        list.sortWith(
            compareBy<Game> { it.start }
                .thenBy { it.isSuspended() }
                .thenBy { it.isCompleteOrCancelled() })

    }

    /**
     * The timestamp is written after loading, so a schedule refresh fired by the same event is
     * ignored if it arrives within 500 ms.
     */
    override fun onAppActive() {
        loadGames()
        lastLoadRequestTime = System.currentTimeMillis()
    }

    /**
     * In Day mode it moves one day. In Month mode it jumps from any day to the 1st of the next or
     * previous month, so the 20th steps to the 1st. The result is then passed through Sports' next
     * or previous available date and shown with animation.
     */
    private fun adjustDate(increment: Boolean) {
        currentDate = when {
            increment -> Sports.nextAvailableDate(if (calendarInterval == CalendarInterval.Day) currentDate.plusDays(1) else currentDate.withDayOfMonth(1).plusMonths(1))
            else -> Sports.previousAvailableDate(if (calendarInterval == CalendarInterval.Day) currentDate.minusDays(1) else currentDate.withDayOfMonth(1).minusMonths(1))
        }
        loadGames(true)
    }

    private fun showDate(date: LocalDate) {
        showTitle(date.todayTomorrowYesterdayMedium())
    }

    private fun showMonthWithSubtitle(date: LocalDate, text: String) {
        // Joda's "MMMM" gives the full month name; the newline lets showTitle size the subtitle
        // smaller.
        showTitle(date.toString("MMMM") + "\n" + text)
    }

    private fun showDateWithSubtitle(date: LocalDate, text: String) {
        showTitle(date.todayTomorrowYesterdayMedium() + "\n" + text)
    }

    private fun loadInitialData() {
        loadGames(initialLoad)
        initialLoad = false
        // Lets the activity rebuild its toolbar after each visible reload.
        mainActivity()?.updateToolbar()
    }

    /**
     * It has three cases. With exactly one team filter it shows that team's month, sized by the
     * days in currentDate's month. With any other filters it shows the day's matching games with a
     * filter subtitle. With no filters it shows all games for the day. selectedTeam is reset first
     * and set again only in the team case, which then routes to showTeamGames.
     */
    fun loadGames(animate: Boolean = false) {
        val filters = GameFilter.all
            val list = when {
                filters.isNotEmpty() -> {
                    calendarInterval = CalendarInterval.Day
                    selectedTeam = null
                    if (filters.size == 1 && filters.first().isTeam) {
                        // If the team id is not in teamMap the whole load is abandoned, leaving
                        // the previous list and title on screen.
                        val team = Sports.teamMap.get(filters.first().value) ?: return
                        calendarInterval = CalendarInterval.Month
                        val month = currentDate.withDayOfMonth(1)
                        val maxDays = currentDate.dayOfMonth().maximumValue
                        val teamList = GameRepository.forTeamMonth(team, month, maxDays)
                        val subTitle = if (Settings.get.showLongTeamNames) team.fullName else team.name
                        showMonthWithSubtitle(currentDate, subTitle)
                        // Analytics views are sent only for animated loads, so timer and
                        // notification reloads are not counted.
                        if (animate) {
                            AnalyticsTracker.trackView(team.fullName)
                        }
                        selectedTeam = team
                        teamList
                    } else {
                        val games = GameRepository.forFilters(filters, null, currentDate)
                        showDateWithSubtitle(currentDate, describeFilters(filters))
                        games
                    }
                }
                else -> {
                    calendarInterval = CalendarInterval.Day
                    selectedTeam = null
                    val gamesForDate = GameRepository.forDate(currentDate)
                    showDate(currentDate)
                    if (animate) {
                        AnalyticsTracker.trackView(currentDate.todayTomorrowYesterdayMedium())
                    }
                    gamesForDate
                }
            }
        if (selectedTeam != null) {
            showTeamGames(list, selectedTeam!!, animate)
        } else {
            showGames(list, animate)
        }
    }

    private fun showTitle(text: String, animate: Boolean = false) {
        // Each title is logged to Crashlytics, so crash reports show which list was on screen.
        Crashlytics.log("Game List: $text")

        // Text before the first newline is drawn at 0.9 size and the rest, the subtitle, at 0.6;
        // text without a newline is set unchanged.
        val breakIndex = text.indexOf("\n")
        if (breakIndex == -1) {
            mainActivity()?.setActionBarTitle(text, animate)
        } else {
            val span = SpannableString(text)
            span.setRelativeSize(0.9f, 0, breakIndex)
            span.setRelativeSizeFrom(0.6f, breakIndex)
            mainActivity()?.setActionBarTitle(span, animate)
        }
    }

    /**
     * Turns each filter into a short label and joins them with ", ", so a team plus favourites
     * reads "Name, Favorites". A team missing from teamMap gives an empty label. The
     * collegeDivision value is used as an index into CollegeDivision.values().
     */
    private fun describeFilters(list: List<GameFilter>): String {
        return list.map {
            when (it.type) {
                GameFilterType.team -> Sports.teamMap.get(it.value)?.name?: ""
                GameFilterType.conference -> ConferenceStore.findById(it.value)?.shortName
                GameFilterType.division -> DivisionStore.findById(it.value)?.displayName
                GameFilterType.rankings -> (if (Sports.pollSettings.hasCFP) Poll.CFP else Poll.AP).label
                GameFilterType.collegeDivision -> CollegeDivision.values()[it.value].label
                GameFilterType.favorites -> "Favorites"
            }
        }.joinToString(", ")
    }

    /**
     * Splits the sorted games into three groups. A game counts as live only if it is live and not
     * suspended; every other game goes to scheduled or complete. Groups are shown in the order
     * live, complete, scheduled. A group gets a header only when it is live or when another group
     * is present, so a day of only scheduled games has no header.
     */
    private fun showGames(list: List<Game>, animate: Boolean) {
        selectedTeam = null
        val items = mutableListOf<ListItem>()

        val liveGames = mutableListOf<Game>()
        val completeGames = mutableListOf<Game>()
        val scheduledGames = mutableListOf<Game>()
        for (game in sortGames(list)) {
            when {
                !game.isLive() || game.isSuspended() -> when {
                    !game.isCompleteOrCancelled() -> {
                        scheduledGames.add(game)
                    }
                    else -> {
                        completeGames.add(game)
                    }
                }
                else -> liveGames.add(game)
            }
        }

        if (liveGames.isNotEmpty()) {
            items.add(HeaderItem(Util.stringOf(R.string.live_now)))
            sortLiveGames(liveGames)
            items.addAll(liveGames)
        }

        if (completeGames.isNotEmpty()) {
            if (liveGames.isNotEmpty() || scheduledGames.isNotEmpty()) {
                items.add(HeaderItem(Util.stringOf(R.string.earlier_today)))
            }
            items.addAll(completeGames)
        }

        if (scheduledGames.isNotEmpty()) {
            if (liveGames.isNotEmpty() || completeGames.isNotEmpty()) {
                items.add(HeaderItem(Util.stringOf(R.string.later_today)))
            }
            items.addAll(scheduledGames)
        }

        submitItems(items)
        if (animate) {
            // Animated loads jump to the top, because the new day's rows bear no relation to the
            // old scroll position.
            layoutManager.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Sorted by start time first, with the state flags only breaking ties between equal start
     * times.
     */
    private fun sortGames(list: List<Game>) =
        list.sortedWith(
            compareBy<Game> { it.start }
                .thenBy { it.isLive() }
                .thenBy { it.isSuspended() }
                .thenBy { it.isCompleteOrCancelled() }
        )

    /**
     * The team's games are shown in repository order with no headers, with condensed spacing
     * between rows.
     */
    private fun showTeamGames(list: List<Game>, team: Team, animate: Boolean) {
        selectedTeam = team

        val items = mutableListOf<ListItem>()
        items.addAll(list)

        submitItems(items, listCondensed = true)
        if (animate) {
            scrollToCurrentGame()
        }
    }

    /**
     * Finds the first game that is not complete or cancelled; banner and ad rows count in the
     * index. If that game is past position 3, the list scrolls to two rows above it, offset by the
     * header height. Example: index 6 scrolls to 4. Otherwise the list goes to the top.
     */
    private fun scrollToCurrentGame() {
        var index = 0
        for ((i, item) in items.withIndex()) {
            if (item is Game && !item.isCompleteOrCancelled()) {
                index = i
                break
            }
        }
        if (index > 3) {
            index -= 2 // first visible
            layoutManager.scrollToPositionWithOffset(index, headerHeight)
        } else {
            layoutManager.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Copies the list and inserts ad rows. Existing AdItems are copied but not counted, and i
     * counts every other row, banner included. Slots start once the second game is seen, at row
     * count i, and then come every 7 rows. With games only, the first ad follows the second game.
     * The next goes in at index 9 of the new list, just ahead of the ninth game, because earlier
     * ads already occupy positions.
     */
    private fun addAdSlots(list: List<ListItem>): MutableList<ListItem> {
        var adIndex = 0
        var games = 0
        var i = 0
        var start = 0
        val newList = ArrayList<ListItem>()
        for (item in list) {
            newList.add(item)
            if (item is AdItem) {
                continue
            }
            if (item is Game) {
                games++
            }
            i++
            if (games == 2 && start == 0) {
                start = i
            }
            if (start > 0) {
                val roughCount = i - start
                if (roughCount % 7 == 0) {
                    newList.add(i, AdItem(adIndex))
                    adIndex++
                }
            }
        }
        // Lists too short to reach a second game still get one ad, appended at the end.
        if (adIndex == 0 && list.isNotEmpty())
            newList.add(AdItem(0))

        return newList
    }

    private fun removeAdItems(list: List<ListItem>): MutableList<ListItem> {
        val updated = list.toMutableList()
        updated.removeAll { it is AdItem }
        return updated
    }

    /**
     * Condensed lists get itemSpacing between rows; other lists get none. The decoration is
     * swapped only when the spacing changes, and a failure there is logged rather than stopping
     * the update.
     */
    private fun submitItems(list: MutableList<ListItem>, listCondensed: Boolean = false) {
        val itemSpacing = if (listCondensed) GameListFragment.itemSpacing else 0
        if (itemSpacing != lastItemSpacing) {
            try {
                itemDecoration?.run { gameList?.removeItemDecoration(this) }
                itemDecoration = GameSpacingDecoration(itemSpacing,
                    GameListFragment.itemSpacing
                )
                itemDecoration?.run { gameList?.addItemDecoration(this) }
            } catch (e: Exception) {
                Log.w("GameListFragment", "", e)
            }

            lastItemSpacing = itemSpacing
        }
        // Ad rows are added only when the list has content and the manager reports ads; a null
        // manager counts as no ads.
        val isNativeAdReady = !list.isEmpty() && adManager?.hasAds() ?: false
        // The banner goes in before the ad slots are placed, so it is counted as a row by
        // addAdSlots. It is also added to the caller's list itself.
        if (list.isNotEmpty() && Store.prefs.getBoolean(Store.ShowTeamNotificationBanner.name, false)) {
           list.add(0, BannerItem())
        }

        this.items = if (isNativeAdReady) addAdSlots(list) else list
        // The whole dataset is replaced, so a full notify is used instead of item-level changes.
        gameList?.adapter?.notifyDataSetChanged()
        updateEmptyState()
    }

    /**
     * Exactly one of the empty text and the list is visible. The empty message differs when
     * filters are active, so the user can tell the filter is the reason.
     */
    private fun updateEmptyState() {
        emptyView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        gameList?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        if (items.isEmpty()) {
            emptyView?.text = if (GameFilter.all.isNotEmpty()) getString(R.string.game_list_empty_for_filter) else getString(R.string.game_list_empty)
        }
    }

    interface ListItem

    /**
     * Skips the reload when onAppActive has just loaded within the last 500 ms.
     */
    override fun onScheduleRefresh() {
        if (System.currentTimeMillis() > lastLoadRequestTime + 500) {
            loadGames()
        }
    }

    /**
     * Clamps today into the season, so before the season it opens on the start date and after it
     * on the end date, always in day view.
     */
    override fun onDateReset() {
        currentDate = when {
            LocalDate.now().isAfter(Sports.seasonEnd) -> Sports.seasonEnd
            LocalDate.now().isBefore(Sports.seasonStart) -> Sports.seasonStart
            else -> LocalDate.now()
        }
        calendarInterval = CalendarInterval.Day
        loadGames(true)
    }

    /**
     * Runs when ads are requested: any current ad rows are stripped, on the RecyclerView's message
     * queue, so the adapter is not changed mid-layout.
     */
    override fun onAdSlotsRequested() {
        if (items.any { it is AdItem }) {
            gameList?.post {
                items = removeAdItems(items)
                (gameList?.adapter)?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Adds ad slots only when none exist, avoiding duplicates, but always refreshes the adapter.
     */
    override fun onAdSlotsMissing() {
        gameList?.post {
            val hasAds = items.any { it is AdItem }
            if (!hasAds) {
                items = addAdSlots(items)
            }
            gameList?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * adIndex tells NativeAdManager.bindAd which loaded ad to show in this row.
     */
    class AdItem(val adIndex: Int): ListItem

    class ByeItem: ListItem {
        /**
         * Team ids passed as they are to ByeTeamsView.setTeams.
         */
        var teams: List<Int> = emptyList()
    }
    class TeamByeItem: ListItem {
        var teamId = 0
    }

    /**
     * Implementing StickyHeader is what makes StickyLayoutManager pin these rows.
     */
    class HeaderItem(val text: String): ListItem, StickyHeader
    class BannerItem: ListItem

    /**
     * Each constant's ordinal is used as the RecyclerView view type, so getItemViewType and
     * onCreateViewHolder must map through this same enum.
     */
    enum class Types {
        Header,
        Bye,
        TeamBye,
        Game,
        Banner,
        Ad,
        AdMob,
        Verizon,
        Facebook,
        Smaato
    }

    /**
     * An inner class so it reads the fragment's current `items`, selectedTeam and adManager on
     * every call.
     */
    inner class GameAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return when (item) {
                is AdItem -> {
                    // The ad layout follows whatever ad the manager holds when the row is typed,
                    // not when the slot was created.
                    when (adManager?.currentAd()?.getAdType()) {
                        Native.AdMob -> {
                            Types.AdMob.ordinal
                        }
                        Native.Facebook -> {
                            Types.Facebook.ordinal
                        }
                        else -> {
                            Types.Ad.ordinal
                        }
                    }
                }
                is HeaderItem -> {
                    Types.Header.ordinal
                }
                is ByeItem -> {
                    Types.Bye.ordinal
                }
                is TeamByeItem -> {
                    Types.TeamBye.ordinal
                }
                is BannerItem -> {
                    Types.Banner.ordinal
                }
                else -> {
                    Types.Game.ordinal
                }
            }
        }

        /**
         * Picks the binding by the inflated view's class and casts the row at the same position.
         * This relies on onCreateViewHolder having inflated the layout that getItemViewType chose
         * for that row.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val view = holder.itemView
            when (view) {
                is GameSectionView -> {
                    val item = items[i] as HeaderItem
                    view.setTitle(item.text)
                }
                is GameView -> {
                    val game = items[i] as Game
                    view.bind(game, forTeam = selectedTeam)
                    // Opening a game needs a double tap; the game is captured here, so the tap
                    // opens this row's game even after later rebinds.
                    view.setDoubleClickListener({ mainActivity()?.showGame(game) })
                }
                is ByeTeamsView -> {
                    val bye = items[i] as ByeItem
                    view.setTeams(bye.teams)
                }
                is TeamByeView -> {
                    // Team bye rows are bound only in single team mode.
                    if (selectedTeam != null) {
                        val bye = items[i] as TeamByeItem
                        view.bindTeamId(bye.teamId)
                    }
                }
                is TeamNotificationBannerView -> {
                    view.setListener(object: TeamNotificationBannerView.Listener {
                        // After either answer the preference is removed, so submitItems stops
                        // adding the banner. Row 0 is then dropped, because submitItems always
                        // puts the banner first.
                        override fun onResult(result: Boolean) {
                            if (result) {
                                activity?.startActivity(Intent(view.context, TeamListActivity::class.java))
                            }
                            Store.editor.remove(Store.ShowTeamNotificationBanner.name).commit()
                            val collection = items.toMutableList()
                            collection.removeAt(0)
                            items = collection
                            gameList.adapter?.notifyItemRemoved(0)
                        }
                    })
                }
                is NativeAdView, is AdMobNativeAdView, is FacebookNativeAdView, is VerizonNativeAdView, is FrameLayout -> {
                    adManager?.run {
                        val item = items[i] as AdItem
                        bindAd(view, item.adIndex)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
            // Inflates the layout for the view type; anything unrecognised falls back to the game
            // layout.
            val layoutRes = when (i) {
                Types.Header.ordinal -> R.layout.view_list_section
                Types.Ad.ordinal -> R.layout.view_ad_native
                Types.AdMob.ordinal -> R.layout.view_ad_native_admob
                Types.Facebook.ordinal -> R.layout.view_ad_native_facebook
                Types.Smaato.ordinal -> R.layout.view_ad_native_smaato
                Types.Bye.ordinal -> R.layout.view_bye_teams
                Types.TeamBye.ordinal -> R.layout.view_list_team_bye
                Types.Banner.ordinal -> R.layout.view_team_notification_banner
                else -> R.layout.view_game
            }
            // A bare anonymous ViewHolder is enough because binding works from the view's class
            // rather than from holder fields.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {}
        }
    }

}
