package com.pelrorex.schedules.library.notification

import android.os.Handler
import android.os.Looper
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Game
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The app's event hub. A listener registers once and hears the events of each listener interface
 * it implements, on the main thread.
 */
class AppNotification {
    interface ScheduleListener {
        fun onScheduleRefresh()
        fun onDateReset()
    }

    interface ScoreUpdateListener {
        fun updateTable() {}
    }

    interface AppStateListener {
        fun onAppActive()
    }

    interface GameUpdateListener {
        fun onGameUpdated(game: Game)
    }

    interface TeamUpdateListener {
        fun onTeamUpdated()
    }

    interface GamesUpdatedListener {
        fun onGamesUpdated()
    }

    companion object Notifier {
        private val listeners = CopyOnWriteArraySet<Any>()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        fun register(listener: Any) {
            listeners.add(listener)
        }

        fun unregister(listener: Any) {
            listeners.remove(listener)
        }

        fun addListener(listener: Any) = register(listener)

        fun removeListener(listener: Any) = unregister(listener)

        private inline fun <reified T> notify(crossinline event: (T) -> Unit) {
            val run = Runnable { listeners.filterIsInstance<T>().forEach { if (it in listeners) event(it) } }
            if (Looper.myLooper() == Looper.getMainLooper()) run.run() else mainHandler.post(run)
        }

        /** The schedule changed: lists, tables and the widget reload. */
        fun refresh() {
            notify<ScheduleListener> { it.onScheduleRefresh() }
            notify<ScoreUpdateListener> { it.updateTable() }
            notify<GamesUpdatedListener> { it.onGamesUpdated() }
        }

        fun updateGame(game: Game) {
            notify<GameUpdateListener> { it.onGameUpdated(game) }
        }

        fun updateTeams() {
            notify<TeamUpdateListener> { it.onTeamUpdated() }
        }

        /** The app came back to the foreground; on a new day the lists go back to today. */
        fun appActive() {
            notify<AppStateListener> { it.onAppActive() }
            if (Sports.isNewDay()) notify<ScheduleListener> { it.onDateReset() }
        }
    }
}
