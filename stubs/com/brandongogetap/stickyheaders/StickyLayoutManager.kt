// Stand-in for the sticky-headers library (not served by any registry here): a plain vertical
// LinearLayoutManager; header rows scroll with the others.
package com.brandongogetap.stickyheaders

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

class StickyLayoutManager(context: Context?, val headerHandler: StickyHeaderHandler) : LinearLayoutManager(context)
