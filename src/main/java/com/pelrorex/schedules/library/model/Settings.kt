package com.pelrorex.schedules.library.model

import android.graphics.Color
import com.pelrorex.schedules.library.peristence.Store

/**
 * The user's settings, read from [Store] at start and written back by [save].
 */
class Settings private constructor() {
    enum class Theme(val color: Int, val isDark: Boolean) {
        Light(Color.rgb(0, 92, 92), false),
        Dark(Color.rgb(12, 44, 86), true)
    }

    /** Ad network keys by network name; keys given here win over the bundled ones. */
    class AdKey(val appKey: String?, val bannerKey: String?, val bannerAltKey: String?)

    var theme = Theme.valueOf(Store.prefs.getString(Store.Theme.name, null) ?: Theme.Light.name)
    var alarmTime = Store.prefs.getInt(Store.AlarmTime.name, GamePushStart.Start15.minutes)
    var showLongTeamNames = Store.prefs.getBoolean(Store.ShowLongTeamNames.name, false)
    var showLogos = Store.prefs.getBoolean(Store.ShowLogos.name, true)
    var showTvInGameList = Store.prefs.getBoolean(Store.ShowTvInGameList.name, true)
    var showRadioInGameList = Store.prefs.getBoolean(Store.ShowRadioInGameList.name, true)
    var hideScores = Store.prefs.getBoolean(Store.HideScores.name, false)
    fun adKey(name: String): AdKey? = adKeys[name]

    companion object {
        /** Per-network ad keys handed in at run time; kept across [load]. */
        val adKeys = mutableMapOf<String, AdKey>()

        /** Set by [load], which the app calls at start. */
        lateinit var get: Settings
            private set

        fun load() {
            get = Settings()
        }

        fun save() {
            with(get) {
                Store.editor.putString(Store.Theme.name, theme.name)
                    .putInt(Store.AlarmTime.name, alarmTime)
                    .putBoolean(Store.ShowLongTeamNames.name, showLongTeamNames)
                    .putBoolean(Store.ShowLogos.name, showLogos)
                    .putBoolean(Store.ShowTvInGameList.name, showTvInGameList)
                    .putBoolean(Store.ShowRadioInGameList.name, showRadioInGameList)
                    .putBoolean(Store.HideScores.name, hideScores)
                    .apply()
            }
        }
    }
}
