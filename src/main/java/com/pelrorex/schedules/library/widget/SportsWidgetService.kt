/*
 * Supplies the widget's list with a row factory built from the application context and the binding
 * intent.
 */
package com.pelrorex.schedules.library.widget

import android.content.Intent
import android.widget.RemoteViewsService

/** Hands the widget's list its rows. */
class SportsWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = SportsRemoteViewFactory(applicationContext, intent)
}
