/*
 * Answers whether the device has a connected network, and reports errors to the log and, when a
 * throwable is given, to Crashlytics.
 */
package com.pelrorex.schedules.library.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.SportsApp

object AppLogger {
    @Suppress("DEPRECATION")
    fun isOnline(): Boolean {
        val manager = SportsApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the left side is null, which is not equal to true, so the result
        // is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Whether the app may call the server now. */
    fun enabled() = isOnline()

    fun isEnabled() = enabled()

    fun error(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
        throwable?.let { Crashlytics.logException(it) }
    }
}
