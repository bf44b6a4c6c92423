// Stand-in for the Crashlytics crash reporter (not served by any registry here): writes to the Android log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    @JvmStatic
    fun log(message: String) {
        Log.i("Crashlytics", message)
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e("Crashlytics", "logged exception", throwable)
    }
}
