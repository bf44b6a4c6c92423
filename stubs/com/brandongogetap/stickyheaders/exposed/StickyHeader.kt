// Stand-in for the sticky-headers library (not served by any registry here): marks a row as a header.
package com.brandongogetap.stickyheaders.exposed

interface StickyHeader
