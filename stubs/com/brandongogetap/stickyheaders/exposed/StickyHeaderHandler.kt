// Stand-in for the sticky-headers library (not served by any registry here): hands the layout manager the adapter's rows.
package com.brandongogetap.stickyheaders.exposed

interface StickyHeaderHandler {
    fun getAdapterData(): List<*>
}
