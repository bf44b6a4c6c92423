package com.pelrorex.schedules.library

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.pelrorex.schedules.library.ads.pubmatic.PubMaticBannerAd
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.Store
import com.squareup.picasso.Picasso

/**
 * The application: one object reached as `instance`, `instance()`, `getInstance()` and `appContext`.
 */
class SportsApp : Application(), Application.ActivityLifecycleCallbacks {
    private var startedActivities = 0
    private var wasInBackground = false

    override fun onCreate() {
        super.onCreate()
        app = this
        Settings.load()
        // The first start shows the team notification banner in the game list until it is answered.
        if (!Store.prefs.getBoolean(Store.FirstStartDone.name, false)) {
            Store.editor.putBoolean(Store.FirstStartDone.name, true)
                .putBoolean(Store.ShowTeamNotificationBanner.name, true).apply()
        }
        Sports.load()
        // Library manifests are not merged, so Picasso's own provider never runs.
        try {
            Picasso.setSingletonInstance(Picasso.Builder(this).build())
        } catch (e: IllegalStateException) {
            // already set by an earlier start in this process
        }
        PubMaticBannerAd.SdkInitializer.initSdk()
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1 && wasInBackground) {
            wasInBackground = false
            AppNotification.appActive()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        if (startedActivities == 0) wasInBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private lateinit var app: SportsApp

        @get:JvmName("instanceProperty")
        val instance: SportsApp get() = app

        fun instance() = app
        fun getInstance() = app

        val appContext: Context get() = app
    }
}
