/*
 * Gathers app-wide helpers that read the application context: theme attribute and light or dark
 * resource lookup, strings, platform version checks, the store page address and notification
 * channel setup.
 */
package com.pelrorex.schedules.library.utils

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import java.util.Locale

object Util {
    const val NOTIFICATION_CHANNEL = "games"

    /**
     * API 18 is the first level with the platform's best date-time pattern lookup.
     */
    fun hasBestDateTimePattern() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2

    fun locale(): Locale = Locale.getDefault()

    /** The resource the app theme gives the attribute, else the default. */
    fun themedColorRes(@AttrRes attrId: Int, defaultId: Int) = themedResource(attrId, defaultId)

    fun themedDrawableRes(@AttrRes attrId: Int, defaultId: Int) = themedResource(attrId, defaultId)

    private fun themedResource(attrId: Int, defaultId: Int): Int {
        val value = TypedValue()
        // With references resolved, an attribute that holds a literal value instead of a resource
        // leaves resourceId at 0, so the default is returned, just as when the theme lacks the
        // attribute.
        return if (SportsApp.appContext.theme.resolveAttribute(attrId, value, true) && value.resourceId != 0) value.resourceId else defaultId
    }

    /** The dark or the light resource, after the app's theme. */
    fun themeResource(darkRes: Int, lightRes: Int) = if (Sports.isDarkTheme) darkRes else lightRes

    fun themeColor(darkRes: Int, lightRes: Int) = ContextCompat.getColor(SportsApp.appContext, themeResource(darkRes, lightRes))

    fun getString(@StringRes id: Int): String = SportsApp.appContext.getString(id)

    fun stringOf(@StringRes id: Int) = getString(id)

    /** The banner SDK needs Android 4.4 or later. */
    fun canUsePubMatic() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    fun storeUrl() = "https://play.google.com/store/apps/details?id=" + SportsApp.appContext.packageName

    /**
     * Kotlin's infix and binds tighter than !=, so this masks the debuggable bit and then compares
     * it with zero.
     */
    fun isDebug() = SportsApp.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** Creates the notification channel that the app's notifications are posted to. */
    fun checkPushSetup(activity: Activity) {
        // Notification channels exist only from Android 8.0; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A channel is created only while its id is not registered, so repeated calls leave an
            // existing channel untouched.
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL) == null) {
                manager.createNotificationChannel(NotificationChannel(NOTIFICATION_CHANNEL,
                    activity.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT))
            }
        }
    }
}
