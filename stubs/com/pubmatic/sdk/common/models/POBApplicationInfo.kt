// Stand-in for the PubMatic OpenBid SDK (an ad service, not rebuilt here): the app's details for ad requests.
package com.pubmatic.sdk.common.models

import java.net.URL

class POBApplicationInfo {
    var storeURL: URL? = null
        private set

    fun setStoreURL(url: URL) {
        storeURL = url
    }
}
