package com.pelrorex.schedules.library.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** The base of the app's activities: shows the layout the subclass names. */
abstract class SportsActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    open fun getCoordinatorLayout(): CoordinatorLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }
}
