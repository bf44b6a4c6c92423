/*
 * Fetches the schedule over HTTP on the IO dispatcher and provides a main-thread coroutine scope
 * tied to a lifecycle. fetchSchedule reads the address from preferences on each call, so a changed
 * ScheduleUrl takes effect on the next fetch. Callers launch it from an ApiLifecycleScope, whose
 * children are cancelled when the owner is destroyed.
 */
package com.pelrorex.schedules.library.network

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.Schedule
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.withContext

object ApiDispatchers {
    /**
     * fetchSchedule switches to this dispatcher, which keeps the blocking connection and read off
     * the main thread.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
}

object ApiClient {
    /** The schedule's address: the ScheduleUrl setting, else the bundled one. */
    val scheduleUrl: String
        get() = Store.prefs.getString(Store.ScheduleUrl.name, null) ?: SportsApp.appContext.getString(R.string.schedule_url)

    /** GETs and parses the schedule; a failed or malformed response throws. */
    suspend fun fetchSchedule(): Schedule = withContext(ApiDispatchers.dispatcher) {
        val connection = URL(scheduleUrl).openConnection() as HttpURLConnection
        try {
            // Both timeouts are in milliseconds: 10 s to connect, and 10 s for a read to block
            // before it fails.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            // Reading responseCode sends the request. Any code other than 200 fails the fetch, so
            // an empty 204 does too.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("schedule: HTTP ${connection.responseCode}")
            }
            Schedule(connection.inputStream.bufferedReader().readText())
        } finally {
            // Runs on success and on failure alike, so the connection is released even when the
            // Schedule parse throws.
            connection.disconnect()
        }
    }
}

/** A main-thread scope whose jobs are cancelled when the observed lifecycle is destroyed. */
class ApiLifecycleScope : CoroutineScope, DefaultLifecycleObserver {
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope.
     * cancelChildren leaves the scope itself active, so a launch after onDestroy would still run.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main

    override fun onDestroy(owner: LifecycleOwner) {
        coroutineContext.cancelChildren()
    }
}
