/*
 * A base fragment that inflates its layout without attaching it and gives access to the host as a
 * MainActivity.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelrorex.schedules.library.ui.activities.MainActivity

/**
 * Inflates the layout a subclass names, whichever of `layoutRes`, `layoutId` or
 * `layoutResource()` it overrides.
 */
abstract class BaseFragment : Fragment() {
    open fun layoutResource() = 0
    /**
     * Each property falls back to the next: layoutRes to layoutId to layoutResource(). Overriding
     * any one is enough, and with none overridden the id is 0 and inflation fails.
     */
    open val layoutId: Int get() = layoutResource()
    open val layoutRes: Int get() = layoutId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)

    /**
     * Null when detached or hosted by any other activity.
     */
    fun mainActivity() = activity as? MainActivity
}
