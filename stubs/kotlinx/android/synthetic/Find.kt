// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated (the plugin
// refuses Kotlin 1.8 and later): the view with the id in the fragment's view, or null once it is gone.
package kotlinx.android.synthetic

import android.view.View
import androidx.fragment.app.Fragment

@Suppress("UNCHECKED_CAST")
fun <T> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T
