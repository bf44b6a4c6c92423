/*
 * Names the app's preference keys and opens the one private preferences file, "sports", that holds
 * them.
 */
package com.pelrorex.schedules.library.peristence

import android.content.Context
import android.content.SharedPreferences
import com.pelrorex.schedules.library.SportsApp

/**
 * The app's SharedPreferences: each constant's name is its key.
 */
enum class Store {
    FirstStartDone,
    ShowTeamNotificationBanner,
    GameFilters,
    Alarm,
    ScheduleUrl,
    Theme,
    AlarmTime,
    ShowLongTeamNames,
    ShowLogos,
    ShowTvInGameList,
    ShowRadioInGameList,
    HideScores,
    RecordDate;

    companion object {
        /**
         * The preferences are fetched from the context on each access. editor makes a new Editor
         * on every read, so changes must be applied on the same instance that made them;
         * Store.editor.putX followed by Store.editor.apply() saves nothing.
         */
        val prefs: SharedPreferences
            get() = SportsApp.appContext.getSharedPreferences("sports", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor get() = prefs.edit()
    }
}
