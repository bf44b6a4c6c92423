package com.pelrorex.schedules.library.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.peristence.GameRepository
import kotlinx.coroutines.launch

/**
 * The launcher: makes sure the schedule is loaded (the cache, else the server), then opens the
 * game list, and the game of a `gid` extra over it.
 */
class SplashActivity : AppCompatActivity() {
    private val scope = ApiLifecycleScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Sports.isDatabaseLoaded) {
            open()
            return
        }
        lifecycle.addObserver(scope)
        scope.launch {
            Sports.fetchAndUpdateSchedule("SplashActivity")
            open()
        }
    }

    private fun open() {
        val main = Intent(this, MainActivity::class.java)
        val game = GameRepository.getGame(intent.getIntExtra("gid", 0))
        if (game != null) startActivities(arrayOf(main, GameActivity.intent(this, game))) else startActivity(main)
        finish()
    }
}
