/*
 * Builds the home-screen widget frame: a header with the date label and theme colour, a list
 * adapter backed by SportsWidgetService, and tap handling. It also keeps the list current. A
 * repeating alarm sends ACTION_UPDATE_WIDGET every 5 minutes, or every 30 seconds while
 * hasUpcomingGame holds. The current mode is stored under KEY_IN_PROGRESS, and the alarm is
 * rescheduled only when that mode flips. Each update broadcast, system update or tap rechecks the
 * mode, may fetch the schedule in the background, reloads the list, and rebuilds the frame when
 * the stored compound id no longer matches. Registering as a games-updated listener lets schedule
 * changes made elsewhere reload the list too.
 */
package com.pelrorex.schedules.library.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import android.widget.RemoteViews
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.format.formatMonthDayDOWLong
import com.pelrorex.schedules.library.format.todayTomorrowYesterday
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.network.ApiDispatchers
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.library.utils.AppLogger
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SportsWidgetProvider : AppWidgetProvider(), AppNotification.GamesUpdatedListener {
    /**
     * AppWidgetProvider receivers are created per broadcast, so this field only holds a job
     * launched by this same instance.
     */
    private var updateJob: Job? = null

    /**
     * Uses the application context because the listener is not tied to any broadcast's context.
     */
    override fun onGamesUpdated() {
        Log.w(TAG, "onGamesUpdated")
        notifyWidgetListChanged(SportsApp.appContext)
    }

    /**
     * Runs when the last widget is removed. It stops listening, stops this instance's fetch and
     * cancels the repeating alarm.
     */
    override fun onDisabled(context: Context?) {
        AppNotification.Notifier.removeListener(this)
        updateJob?.cancel()
        cancelAlarm()
        super.onDisabled(context)
    }

    /**
     * Runs when the first widget is placed. The mode is reset to false so the first update
     * compares against steady state, and the 5-minute alarm starts.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        AppNotification.Notifier.addListener(this)
        prefs.edit().putBoolean(KEY_IN_PROGRESS, false).apply()
        scheduleAlarm(STEADY_STATE_INTERVAL)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.w(TAG, "onReceive: " + intent?.action)
        context?:return
        // A tap is handled before super so the activity opens first. The gid is forwarded only
        // when positive, because 0 is the default when the extra is missing.
        // It is also the request code: flags 0 would reuse the header's PendingIntent, without the gid.
        if (intent?.action == ACTION_GAME_TAP) {
            val gid = intent.getIntExtra("gid", 0)
            val launchIntent = Intent(context, SplashActivity::class.java)
            if (gid > 0) {
                launchIntent.putExtra("gid", gid)
            }
            val pi =
                PendingIntent.getActivity(context, gid, launchIntent, 0)
            Log.e(TAG, "PENDING!!")
            pi.send()
            // Reloads the list and always reschedules the alarm from the current games, restarting
            // its interval.
            scheduleUpdate(context)
        }

        super.onReceive(context, intent)
        if (intent?.action == ACTION_UPDATE_WIDGET || intent?.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE || intent?.action == ACTION_GAME_TAP) {
            val hasUpcoming: Boolean = SportsRemoteViewFactory.hasUpcomingGame(SportsRemoteViewFactory.loadGames())
            // The alarm is rescheduled only on a flip, because scheduleAlarm restarts the
            // countdown. Example: the stored value is false and a game starts in 3 minutes, so the
            // alarm switches to 30 seconds and true is stored.
            if (hasUpcoming != prefs.getBoolean(KEY_IN_PROGRESS, false)) {
                scheduleAlarm(if (hasUpcoming) IN_PROGRESS_INTERVAL else STEADY_STATE_INTERVAL)
                prefs.edit().putBoolean(KEY_IN_PROGRESS, hasUpcoming).apply()
            }
            // The network fetch runs only while a game is upcoming and AppLogger is enabled.
            // Otherwise the list just reloads what is already stored.
            if (hasUpcoming && AppLogger.isEnabled()) {
                updateJob?.cancel()
                updateJob = CoroutineScope(ApiDispatchers.dispatcher).launch {
                    onReceiveLoad()
                }
            } else {
                Log.w(TAG, "not checking api")
                notifyWidgetListChanged(context)
            }
            // The mode was already written above, so a mode flip also changes the compound id and
            // forces a full rebuild, just as a new date label or theme does.
            if (prefs.getString(KEY_COMPOUND_ID, "") != buildCompoundId()) {
                refreshWidgets(context)
            }
        }
    }


    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        Log.d(
            TAG,
            "onUpdate ctx=" + context + ", pkg=" + SportsApp.appContext.packageName + ", ids=" + appWidgetIds?.size
        )
        AppNotification.Notifier.addListener(this)
        // Builds a frame for each id. A null array updates nothing.
        appWidgetIds?.forEach { id -> // Update all widgets
            // Process RemoteViewsFactory intent
            val intent: Intent = Intent(SportsApp.appContext, SportsWidgetService::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            // The data is set to the intent's own URI because intent equality ignores extras.
            // Without it, every widget id would share one adapter.
            intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
            val rv: RemoteViews = RemoteViews(SportsApp.appContext.packageName, R.layout.widget_list)
            rv.setRemoteAdapter(R.id.listView, intent)
            rv.setEmptyView(R.id.listView, R.id.emptyView)
            rv.setOnClickPendingIntent(
                R.id.headerView,
                PendingIntent.getActivity(context, 0, Intent(context, SplashActivity::class.java), 0)
            )
            rv.setOnClickPendingIntent(
                R.id.emptyView,
                PendingIntent.getActivity(context, 0, Intent(context, SplashActivity::class.java), 0)
            )

            // Template for list item
            val clickIntent = Intent(SportsApp.appContext, SportsWidgetProvider::class.java)
            clickIntent.action = ACTION_GAME_TAP
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            // The per-id data keeps each widget's broadcast PendingIntent distinct, even though
            // every one uses request code 0.
            clickIntent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
            rv.setPendingIntentTemplate(
                R.id.listView, PendingIntent.getBroadcast(
                    SportsApp.appContext, 0,
                    clickIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            // Storing the compound id here stops the check in onReceive from rebuilding again
            // until something changes. A failure is only logged, and the widget is still updated.
            try {
                rv.setTextViewText(R.id.headerView, headerText)
                rv.setInt(R.id.headerView, "setBackgroundColor", Settings.get.theme.color)
                prefs.edit().putString(KEY_COMPOUND_ID, buildCompoundId()).apply()
            } catch (e: Exception) {
                Log.w(TAG, "onUpdate")
            }
            val awm = AppWidgetManager.getInstance(context)
            awm.updateAppWidget(id, rv)
        }
        super.onUpdate(SportsApp.appContext, appWidgetManager, appWidgetIds)
    }


    /**
     * Fetches the schedule, hands it to Sports and has the list redraw; a failed fetch keeps the
     * schedule as it was.
     */
    private suspend fun onReceiveLoad() {
        Sports.fetchAndUpdateSchedule(TAG)
        notifyWidgetListChanged(SportsApp.appContext)
    }

    /**
     * Makes each widget's factory run onDataSetChanged and redraw its rows. Errors are only
     * logged.
     */
    private fun notifyWidgetListChanged(context: Context) {
        Log.w(TAG, "notifyUpdateWidgetList...")
        try {
            val awm = AppWidgetManager.getInstance(context)
            awm.notifyAppWidgetViewDataChanged(
                awm.getAppWidgetIds(ComponentName(context, this::class.java)),
                R.id.listView
            )
        } catch (e: Exception) {
            Log.w(TAG, "notifyUpdateWidgetList", e)
        }
    }

    /**
     * Calls onUpdate directly for every placed widget to rebuild the frames.
     */
    private fun refreshWidgets(context: Context) {
        Log.i(TAG, "notifyUpdateWidget")
        try {
            val awm = AppWidgetManager.getInstance(context)
            this.onUpdate(
                context,
                awm,
                awm.getAppWidgetIds(ComponentName(context, this::class.java))
            )
        } catch (e: Exception) {
            Log.w(TAG, "notifyUpdateWidgetList", e)
        }

    }

    /**
     * The action, class and request code 107 are the same on every call. This makes cancelAlarm's
     * PendingIntent match the one that was scheduled.
     */
    private fun buildUpdatePendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, SportsWidgetProvider::class.java)
        intent.action = ACTION_UPDATE_WIDGET
        return PendingIntent.getBroadcast(
            SportsApp.appContext, WIDGET_PI_ID,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private val alarmManager: AlarmManager
        private get() = SportsApp.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * The first broadcast fires one interval from now and then repeats. RTC does not wake a
     * sleeping device.
     */
    private fun scheduleAlarm(interval: Long) {
        cancelAlarm()
        alarmManager.setRepeating(
            AlarmManager.RTC,
            System.currentTimeMillis() + interval,
            interval,
            buildUpdatePendingIntent(SportsApp.appContext)
        )
    }

    private fun cancelAlarm() {
        alarmManager.cancel(buildUpdatePendingIntent(SportsApp.appContext))
    }

    /**
     * Shows a relative label for today when one exists, otherwise the long date. It is only as
     * fresh as the last loadGames call.
     */
    private val headerText: String?
        private get() = SportsRemoteViewFactory.today.todayTomorrowYesterday() ?:
        SportsRemoteViewFactory.today.formatMonthDayDOWLong()

    /**
     * Joins the header text, the theme and the stored mode with dashes, so a change in any of them
     * gives a different string.
     */
    private fun buildCompoundId(): String {
        return headerText + "-" + Settings.get.theme + "-" + prefs.getBoolean(KEY_IN_PROGRESS, false)
    }

    private fun scheduleUpdate(context: Context) {
        notifyWidgetListChanged(context)
        val hasUpcoming: Boolean = SportsRemoteViewFactory.hasUpcomingGame(SportsRemoteViewFactory.loadGames())
        scheduleAlarm(if (hasUpcoming) IN_PROGRESS_INTERVAL else STEADY_STATE_INTERVAL)
        prefs.edit().putBoolean(KEY_IN_PROGRESS, hasUpcoming).apply()
    }

    companion object {
        private const val TAG = "SportsWidgetProvider"
        private const val WIDGET_PI_ID = 107
        const val KEY_IN_PROGRESS = "widget_in_progress"
        const val ACTION_GAME_TAP = "com.pelrorex.schedules.intent.action.GAME_TAP"
        const val ACTION_UPDATE_WIDGET = "com.pelrorex.schedules.intent.action.UPDATE_WIDGET"
        private const val KEY_COMPOUND_ID = "widget_compound_id"
        private const val IN_PROGRESS_INTERVAL = 30000L
        /**
         * 5 × 60 × 1000 = 300,000 ms, or 5 minutes. IN_PROGRESS_INTERVAL is 30 seconds.
         */
        private const val STEADY_STATE_INTERVAL = 5L * 60 * 1000
        /**
         * The default shared preferences are looked up again on every access.
         */
        private val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(SportsApp.appContext)
    }
}
